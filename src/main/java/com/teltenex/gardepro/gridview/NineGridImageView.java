/*
 * Lays out at most nine adapter-made cells in a square grid. setImagesData only stores the lists,
 * clears the children and asks for layout. onMeasure builds the cells once a positive cell size is
 * known, and rebuilds them whenever the width gives a different size. onLayout then places each
 * child in row-major order using the size recorded at build time.
 */
package com.teltenex.gardepro.gridview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.teltenex.gardepro.model.Gallery;
import com.teltenex.gardepro.model.ImagePost;

import java.util.List;

/**
 * 九宫格图片容器：最多显示九项，每行 ImagePost.getmSpanType() 项（未设时 3 项），正方形格子，间隔 4dp。
 * 每项由适配器的 generateItemView 生成，图片由 onDisplayImage 加载，选择框由 onItemRefresh 刷新；
 * 点击、长按先交给适配器，再交给监听器。格子大小随宽度而定，所以在测量时才生成各项。
 */
public class NineGridImageView<T> extends ViewGroup {
    private static final int MAX_SIZE = 9;

    private final int gap;
    private NineGridImageViewAdapter<T> adapter;
    private ItemImageClickListener<T> itemImageClickListener;
    private ItemImageLongClickListener<T> itemImageLongClickListener;

    private List<T> imageList;
    private List<Boolean> checkedList;
    private List<Gallery> galleryList;
    private int columns = 3;
    /**
     * 当前各项按此大小生成，0 表示尚未生成
     */
    private int cellSize;

    public NineGridImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        gap = (int) (4 * getResources().getDisplayMetrics().density);
    }

    public void setAdapter(NineGridImageViewAdapter<T> adapter) {
        this.adapter = adapter;
    }

    public void setItemImageClickListener(ItemImageClickListener<T> itemImageClickListener) {
        this.itemImageClickListener = itemImageClickListener;
    }

    public void setItemImageLongClickListener(ItemImageLongClickListener<T> itemImageLongClickListener) {
        this.itemImageLongClickListener = itemImageLongClickListener;
    }

    @SuppressWarnings("unchecked")
    public void setImagesData(ImagePost post) {
        // The cast is not checked here; nothing verifies that the URL list really holds T values.
        imageList = (List<T>) post.getImgUrlList();
        checkedList = post.getCheckedList();
        galleryList = post.getGalleryList();
        // A span of 0 or less falls back to three columns, so the divisions in onMeasure and
        // onLayout never divide by zero.
        columns = post.getmSpanType() > 0 ? post.getmSpanType() : 3;
        // Setting cellSize to 0 forces the next onMeasure to rebuild the cells for the new data
        // even when the width has not changed.
        cellSize = 0;
        // The old cells go at once; the new ones only appear in the layout pass requested next.
        removeAllViews();
        requestLayout();
    }

    private int getCount() {
        // Items past the ninth are ignored; a null list counts as empty.
        return imageList == null ? 0 : Math.min(imageList.size(), MAX_SIZE);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int count = getCount();
        // Example: width 1080 px, no padding, gap 4 dp at density 3 = 12 px, three columns gives
        // (1080 - 24) / 3 = 352; any remainder from the integer division is left unused on the
        // right.
        int cell = (width - getPaddingLeft() - getPaddingRight() - gap * (columns - 1)) / columns;
        // Cells are built during measure because the size handed to the adapter depends on the
        // measured width; an unchanged size keeps the existing children.
        if (count > 0 && cell > 0 && cell != cellSize) {
            buildItems(count, cell);
        }
        // Ceiling division: 5 items in 3 columns gives (5 + 2) / 3 = 2 rows.
        int rows = (count + columns - 1) / columns;
        // With 2 rows, cell 352 and gap 12, the height is 704 + 12 = 716 plus the vertical
        // padding; no items gives only the padding.
        int height = getPaddingTop() + getPaddingBottom() + (rows == 0 ? 0 : rows * cell + (rows - 1) * gap);
        // A negative cell, when padding and gaps are wider than the view, is clamped to 0 so the
        // spec stays valid.
        int cellSpec = MeasureSpec.makeMeasureSpec(Math.max(cell, 0), MeasureSpec.EXACTLY);
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).measure(cellSpec, cellSpec);
        }
        // The width is taken from the spec as given, whatever its mode.
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        for (int i = 0; i < getChildCount(); i++) {
            // Uses cellSize, the size the children were built with. Example: i = 4 with 3 columns
            // is column 1, row 1, so left = paddingLeft + 352 + 12.
            int left = getPaddingLeft() + (i % columns) * (cellSize + gap);
            int top = getPaddingTop() + (i / columns) * (cellSize + gap);
            getChildAt(i).layout(left, top, left + cellSize, top + cellSize);
        }
    }

    private void buildItems(int count, int cell) {
        // The in-layout variants add and remove children without requesting another layout while
        // measure is still running.
        removeAllViewsInLayout();
        cellSize = cell;
        for (int i = 0; i < count; i++) {
            final int position = i;
            // galleryList must hold at least count entries, because item i's gallery id goes to
            // the adapter along with the cell size for both width and height.
            View itemView = adapter.generateItemView(getContext(), this, cell, cell, galleryList.get(i).getId());
            itemView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    adapter.onItemClick(getContext(), v, position, imageList, checkedList, galleryList);
                    if (itemImageClickListener != null) {
                        itemImageClickListener.onItemClick(getContext(), v, position, imageList, checkedList, galleryList);
                    }
                }
            });
            itemView.setOnLongClickListener(new OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    boolean handled = adapter.onItemLongClick(getContext(), v, position, imageList, checkedList, galleryList);
                    if (itemImageLongClickListener != null) {
                        // The listener runs even when the adapter already handled the long click,
                        // since its call comes before the || and cannot be skipped; the result is
                        // true if either returned true.
                        handled = itemImageLongClickListener.onItemLongClick(getContext(), v, position, imageList, checkedList, galleryList) || handled;
                    }
                    return handled;
                }
            });
            addViewInLayout(itemView, i, generateDefaultLayoutParams(), true);
            // generateItemView must tag the returned view with its ViewHolder, or this cast or the
            // field access below fails.
            NineGridImageViewAdapter<T>.ViewHolder holder = (NineGridImageViewAdapter<T>.ViewHolder) itemView.getTag();
            adapter.onDisplayImage(getContext(), holder.ivPhoto, holder.skv, imageList.get(i));
            // Refresh runs after the image is set and gets the full lists, so the adapter can read
            // the checked state of position i.
            adapter.onItemRefresh(getContext(), itemView, i, imageList, checkedList, galleryList);
        }
    }
}
