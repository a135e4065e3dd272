// Stand-in for Matisse's picker screen, written from this app's calls through com.zhihu.matisse.Matisse:
// a grid of the phone's images from MediaStore (newest first, of the chosen MIME types), thumbnails through
// the image engine. Tapping an image selects it (numbered in order when countable) or deselects it, up to
// maxSelectable; the button returns the selected Uris with RESULT_OK. Views are built in code.
package com.zhihu.matisse.ui;

import android.app.Activity;
import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zhihu.matisse.Matisse;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * There is only one grid of all matching images; Matisse's screen also offers albums, a full-size
 * preview, an original-size toggle and camera capture.
 */
public class PickerActivity extends Activity {

    public static final String EXTRA_MIME_TYPES = "matisse.mime_types";
    public static final String EXTRA_COUNTABLE = "matisse.countable";
    public static final String EXTRA_MAX_SELECTABLE = "matisse.max_selectable";
    public static final String EXTRA_GRID_SIZE = "matisse.grid_size";
    public static final String EXTRA_ORIENTATION = "matisse.orientation";
    public static final String EXTRA_THUMBNAIL_SCALE = "matisse.thumbnail_scale";
    public static final String EXTRA_THEME = "matisse.theme";
    public static final String EXTRA_RESULT = "matisse.result";

    private final ArrayList<Uri> images = new ArrayList<>();
    private final ArrayList<Uri> selected = new ArrayList<>();
    private boolean countable;
    private int maxSelectable;
    private int cellSize;
    private int thumbnailSize;
    private BaseAdapter adapter;
    private Button btnApply;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Intent intent = getIntent();
        // When no theme is passed, this stub uses the platform's Material theme, while Matisse
        // falls back to its own theme.
        setTheme(intent.getIntExtra(EXTRA_THEME, android.R.style.Theme_Material));
        super.onCreate(savedInstanceState);
        setRequestedOrientation(intent.getIntExtra(EXTRA_ORIENTATION, getRequestedOrientation()));
        countable = intent.getBooleanExtra(EXTRA_COUNTABLE, false);
        maxSelectable = intent.getIntExtra(EXTRA_MAX_SELECTABLE, 1);
        int width = getResources().getDisplayMetrics().widthPixels;
        int columns = Math.max(1, width / intent.getIntExtra(EXTRA_GRID_SIZE, width / 3));
        cellSize = width / columns;
        thumbnailSize = (int) (cellSize * intent.getFloatExtra(EXTRA_THUMBNAIL_SCALE, 1f));
        loadImages(intent.getStringArrayExtra(EXTRA_MIME_TYPES));

        GridView grid = new GridView(this);
        grid.setNumColumns(columns);
        adapter = new BaseAdapter() {
            @Override
            public int getCount() {
                return images.size();
            }

            @Override
            public Object getItem(int position) {
                return images.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                FrameLayout cell = (FrameLayout) convertView;
                if (cell == null) {
                    cell = new FrameLayout(PickerActivity.this);
                    cell.setLayoutParams(new AbsListView.LayoutParams(cellSize, cellSize));
                    ImageView image = new ImageView(PickerActivity.this);
                    image.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    cell.addView(image, new FrameLayout.LayoutParams(cellSize, cellSize));
                    TextView mark = new TextView(PickerActivity.this);
                    mark.setBackgroundColor(0xFF03A9F4);
                    mark.setTextColor(0xFFFFFFFF);
                    mark.setGravity(Gravity.CENTER);
                    cell.addView(mark, new FrameLayout.LayoutParams(cellSize / 4, cellSize / 4, Gravity.TOP | Gravity.END));
                }
                Uri uri = images.get(position);
                Matisse.imageEngine.loadThumbnail(thumbnailSize, uri, (ImageView) cell.getChildAt(0));
                TextView mark = (TextView) cell.getChildAt(1);
                int order = selected.indexOf(uri);
                mark.setVisibility(order < 0 ? View.GONE : View.VISIBLE);
                mark.setText(countable ? String.valueOf(order + 1) : "\u2713");
                return cell;
            }
        };
        grid.setAdapter(adapter);
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Uri uri = images.get(position);
                // A tap past maxSelectable is dropped without notice; Matisse tells the user that
                // the limit is reached.
                if (!selected.remove(uri) && selected.size() < maxSelectable) {
                    selected.add(uri);
                }
                adapter.notifyDataSetChanged();
                updateApply();
            }
        });

        btnApply = new Button(this);
        btnApply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the Uris are returned; Matisse also offers the chosen files' paths through
                // obtainPathResult, which this stub has no counterpart for.
                setResult(RESULT_OK, new Intent().putParcelableArrayListExtra(EXTRA_RESULT, selected));
                finish();
            }
        });
        updateApply();

        LinearLayout content = new LinearLayout(this);
        content.setOrientation(LinearLayout.VERTICAL);
        content.addView(grid, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        content.addView(btnApply, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        setContentView(content);
    }

    /**
     * MediaStore is queried on the main thread while the screen is created; Matisse loads its
     * media through a background loader.
     */
    private void loadImages(String[] mimeTypes) {
        String[] marks = new String[mimeTypes.length];
        Arrays.fill(marks, "?");
        String selection = MediaStore.Images.Media.MIME_TYPE + " IN (" + String.join(",", marks) + ")";
        Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media._ID}, selection, mimeTypes,
                MediaStore.Images.Media.DATE_ADDED + " DESC");
        if (cursor == null) {
            return;
        }
        while (cursor.moveToNext()) {
            images.add(ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, cursor.getLong(0)));
        }
        cursor.close();
    }

    private void updateApply() {
        btnApply.setEnabled(!selected.isEmpty());
        btnApply.setText(getString(android.R.string.ok) + " (" + selected.size() + "/" + maxSelectable + ")");
    }
}
