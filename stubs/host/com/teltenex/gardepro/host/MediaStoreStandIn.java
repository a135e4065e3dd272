// Stands in for the phone's media provider (authority "media", android.provider.MediaStore) and its media scanner, for
// what the app asks of them: rows of external images and videos (_id, _display_name, relative_path, _data = the file
// under shared storage, mime_type by the name's extension) inserted, queried with "<column> like ?" or
// "<column> IN (?,..)", their files opened, deleted with their files; the Android 11+ consent
// requests (create_write_request, create_delete_request, create_trash_request) answered with a PendingIntent for the
// system's consent screen and carried out when the user allows them (allow()); and ACTION_MEDIA_SCANNER_SCAN_FILE,
// which indexes a file under DCIM again. Robolectric keeps no provider between tests: install() once per test.
package com.teltenex.gardepro.host;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import org.robolectric.Robolectric;

import java.io.File;
import java.io.FileNotFoundException;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public final class MediaStoreStandIn extends ContentProvider {

    private static final String[] COLUMNS = {MediaStore.MediaColumns._ID, MediaStore.MediaColumns.DISPLAY_NAME,
            MediaStore.MediaColumns.RELATIVE_PATH, MediaStore.MediaColumns.DATA, MediaStore.MediaColumns.IS_TRASHED,
            MediaStore.MediaColumns.MIME_TYPE};

    /** Rows by collection ("images", "video"), then by _id. */
    private final Map<String, Map<Long, ContentValues>> rows = new TreeMap<>();
    private long nextId = 1;
    /** The consent request last asked for: its method and the items it names. */
    private String pendingMethod;
    private List<Uri> pendingUris;

    public static MediaStoreStandIn install() {
        return Robolectric.setupContentProvider(MediaStoreStandIn.class, MediaStore.AUTHORITY);
    }

    @Override
    public boolean onCreate() {
        rows.put("images", new TreeMap<>());
        rows.put("video", new TreeMap<>());
        IntentFilter scanFile = new IntentFilter(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        scanFile.addDataScheme("file");
        getContext().registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                scan(new File(intent.getData().getPath()));
            }
        }, scanFile);
        return true;
    }

    /** The files of a collection ("images", "video") that queries return, as their _data paths. */
    public synchronized List<String> files(String collection) {
        List<String> out = new ArrayList<>();
        for (ContentValues v : rows.get(collection).values()) {
            if (v.getAsInteger(MediaStore.MediaColumns.IS_TRASHED) == 0) {
                out.add(v.getAsString(MediaStore.MediaColumns.DATA));
            }
        }
        return out;
    }

    /** The user allows the last consent request: a delete removes the items and files, a trash request trashes them. */
    public synchronized void allow() {
        for (Uri uri : pendingUris) {
            ContentValues v = rows.get(collection(uri)).get(Long.parseLong(uri.getLastPathSegment()));
            if (pendingMethod.equals("create_delete_request")) {
                delete(uri, null, null);
            } else if (v != null && pendingMethod.equals("create_trash_request")) {
                v.put(MediaStore.MediaColumns.IS_TRASHED, 1);
            }
        }
    }

    private static String collection(Uri uri) {
        return uri.getPathSegments().get(1);
    }

    @Override
    public synchronized Uri insert(Uri uri, ContentValues values) {
        ContentValues v = new ContentValues(values);
        long id = nextId++;
        v.put(MediaStore.MediaColumns._ID, id);
        v.put(MediaStore.MediaColumns.IS_TRASHED, 0);
        v.put(MediaStore.MediaColumns.MIME_TYPE, URLConnection.guessContentTypeFromName(values.getAsString(MediaStore.MediaColumns.DISPLAY_NAME)));
        v.put(MediaStore.MediaColumns.DATA, new File(Environment.getExternalStorageDirectory(),
                values.getAsString(MediaStore.MediaColumns.RELATIVE_PATH) + values.getAsString(MediaStore.MediaColumns.DISPLAY_NAME))
                .getPath());
        rows.get(collection(uri)).put(id, v);
        return Uri.withAppendedPath(uri, String.valueOf(id));
    }

    /** A file written outside the provider is indexed (again) by the scanner, into images or video by its extension. */
    private synchronized void scan(File file) {
        String name = file.getName().toLowerCase();
        if (!file.isFile() || !(name.endsWith(".jpg") || name.endsWith(".mp4") || name.endsWith(".mov"))) {
            return;
        }
        for (Map<Long, ContentValues> collection : rows.values()) {
            for (ContentValues v : collection.values()) {
                if (file.getPath().equals(v.getAsString(MediaStore.MediaColumns.DATA))) {
                    return;
                }
            }
        }
        String root = Environment.getExternalStorageDirectory().getPath() + "/";
        ContentValues v = new ContentValues();
        v.put(MediaStore.MediaColumns.DISPLAY_NAME, file.getName());
        v.put(MediaStore.MediaColumns.RELATIVE_PATH, file.getParent().substring(root.length()) + "/");
        insert(name.endsWith(".jpg") ? MediaStore.Images.Media.EXTERNAL_CONTENT_URI : MediaStore.Video.Media.EXTERNAL_CONTENT_URI, v);
    }

    @Override
    public synchronized Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        String[] columns = projection != null ? projection : COLUMNS;
        MatrixCursor cursor = new MatrixCursor(columns);
        String column = null, pattern = null;
        if (selection != null) {
            // the selections made: "<column> like ?", % standing for any text, and "<column> IN (?,..)", any of them
            column = selection.split(" ")[0];
            List<String> any = new ArrayList<>();
            for (String arg : selectionArgs) {
                any.add(arg.toLowerCase().replace(".", "\\.").replace("%", ".*"));
            }
            pattern = String.join("|", any);
        }
        for (ContentValues v : rows.get(collection(uri)).values()) {
            boolean one = uri.getPathSegments().size() > 3;
            if ((one && !uri.getLastPathSegment().equals(v.getAsString(MediaStore.MediaColumns._ID)))
                    || (!one && v.getAsInteger(MediaStore.MediaColumns.IS_TRASHED) == 1)
                    || (column != null && !String.valueOf(v.getAsString(column)).toLowerCase().matches(pattern))) {
                continue;
            }
            Object[] row = new Object[columns.length];
            for (int i = 0; i < columns.length; i++) {
                row[i] = v.get(columns[i]);
            }
            cursor.addRow(row);
        }
        return cursor;
    }

    @Override
    public synchronized int delete(Uri uri, String selection, String[] selectionArgs) {
        ContentValues v = rows.get(collection(uri)).remove(Long.parseLong(uri.getLastPathSegment()));
        if (v == null) {
            return 0;
        }
        new File(v.getAsString(MediaStore.MediaColumns.DATA)).delete();
        return 1;
    }

    @Override
    public synchronized ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        ContentValues v = rows.get(collection(uri)).get(Long.parseLong(uri.getLastPathSegment()));
        if (v == null) {
            throw new FileNotFoundException(uri.toString());
        }
        return ParcelFileDescriptor.open(new File(v.getAsString(MediaStore.MediaColumns.DATA)), ParcelFileDescriptor.parseMode(mode));
    }

    @Override
    public synchronized Bundle call(String method, String arg, Bundle extras) {
        ClipData clip = extras.getParcelable("clip_data");
        pendingMethod = method;
        pendingUris = new ArrayList<>();
        for (int i = 0; i < clip.getItemCount(); i++) {
            pendingUris.add(clip.getItemAt(i).getUri());
        }
        Intent consent = new Intent(method);
        consent.setClipData(clip);
        Bundle result = new Bundle();
        result.putParcelable("result", PendingIntent.getActivity(getContext(), 0, consent, PendingIntent.FLAG_IMMUTABLE));
        return result;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
