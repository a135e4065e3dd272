/*
 * Backs a RecyclerView of ImagePost items shown as nine-image grids with a main text line and an
 * optional sub line, reporting taps through EventBus instead of opening screens. Each
 * PostViewHolder's NineGridImageViewAdapter loads images with GlideUtil. When setmIsLocal(true)
 * was called it loads local thumbnails; otherwise it loads remotely. In selection mode a tap flips
 * the image's flag and posts its position under "GALLERY_ITEM_SELECT". Outside selection mode a
 * tap posts the gallery id under "GALLERY_ITEM_CLICK", and a long tap posts the id under
 * "GALLERY_ITEM_LONG_CLICK".
 */
package com.teltenex.gardepro.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.github.ybq.android.spinkit.SpinKitView;
import com.teltenex.gardepro.R;
import com.teltenex.gardepro.gridview.ItemImageClickListener;
import com.teltenex.gardepro.gridview.ItemImageLongClickListener;
import com.teltenex.gardepro.gridview.NineGridImageView;
import com.teltenex.gardepro.gridview.NineGridImageViewAdapter;
import com.teltenex.gardepro.model.Gallery;
import com.teltenex.gardepro.model.ImagePost;

import java.util.List;

import org.simple.eventbus.EventBus;

import zuo.biao.library.util.GlideUtil;
import zuo.biao.library.util.Log;
import zuo.biao.library.util.ToolUtil;

public class WifiImageGridAdapter extends RecyclerView.Adapter<WifiImageGridAdapter.PostViewHolder> {
    /**
     * Held by reference, so callers must notify the adapter after changing this list.
     */
    private List<ImagePost> mPostList;
    private int mShowStyle;
    private LayoutInflater mInflater;
    /**
     * Read on every image load, so changing it affects only cells loaded afterwards.
     */
    private boolean mIsLocal = false;
    /**
     * Read on each refresh and tap: it decides checkbox visibility and whether a tap selects the
     * image or posts a click event.
     */
    private boolean mSelectable = false;

    public WifiImageGridAdapter(Context context, List<ImagePost> postList, int showStyle) {
        mPostList = postList;
        mInflater = LayoutInflater.from(context);
        mShowStyle = showStyle;
    }

    @Override
    public void onBindViewHolder(PostViewHolder vh, final int position) {
        vh.bind(mPostList.get(position));
    }

    @Override
    public int getItemCount() {
        return mPostList.size();
    }

    @Override
    public PostViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // style 1 fills the item, any other value shows the grid layout
        if (mShowStyle == 1) {
            return new PostViewHolder(mInflater.inflate(R.layout.item_post_fill_style, parent, false));
        } else {
            return new PostViewHolder(mInflater.inflate(R.layout.item_post_grid_style, parent, false));
        }
    }

    public void setmIsLocal(boolean mIsLocal) {
        this.mIsLocal = mIsLocal;
    }

    public void setSelectable(boolean selectable) {
        mSelectable = selectable;
    }

    public class PostViewHolder extends RecyclerView.ViewHolder {
        private NineGridImageView<String> mNglContent;
        private TextView mTvContent, mTvContentSub;

        public PostViewHolder(View itemView) {
            super(itemView);
            mTvContent = itemView.findViewById(R.id.tv_content);
            mTvContentSub = itemView.findViewById(R.id.tv_content_sub);
            mNglContent = itemView.findViewById(R.id.ngl_images);
            // mAdapter is already set here because field initializers run before the constructor
            // body.
            mNglContent.setAdapter(mAdapter);
            // These grid listeners only log the tapped URL, and their long-press methods report
            // the press as handled.
            mNglContent.setItemImageClickListener(new ItemImageClickListener<String>() {

                @Override
                public void onItemImageClick(Context context, ImageView imageView, int index, List<String> list) {
                    Log.d("onItemImageClick", list.get(index));
                }

                @Override
                public void onItemClick(Context context, View itemView, int index, List<String> list, List<Boolean> mImageCBoxs, List<Gallery> mImageItem) {
                    Log.d("onItemImageClick", list.get(index));
                }
            });
            mNglContent.setItemImageLongClickListener(new ItemImageLongClickListener<String>() {
                @Override
                public boolean onItemImageLongClick(Context context, ImageView imageView, int index, List<String> list) {
                    Log.d("onItemImageLongClick", list.get(index));
                    return true;
                }

                @Override
                public boolean onItemLongClick(Context context, View itemView, int index, List<String> list, List<Boolean> mImageCBoxs, List<Gallery> mImageItem) {
                    Log.d("onItemImageLongClick", list.get(index));
                    return true;
                }
            });
        }

        private NineGridImageViewAdapter<String> mAdapter = new NineGridImageViewAdapter<String>() {
            @Override
            protected void onDisplayImage(Context context, ImageView imageView, String source) {
                // Local sources get a thumbnail load and remote ones a plain load; the spinner
                // overload below splits the same way.
                if (mIsLocal) {
                    GlideUtil.loadLocalThumb(context, source, 0, imageView, null);
                } else {
                    GlideUtil.load(context, source, imageView);
                }
            }

            @Override
            protected void onDisplayImage(Context context, ImageView imageView, SpinKitView spinKitView, String source) {
                if (mIsLocal) {
                    GlideUtil.loadLocalThumb(context, source, 0, imageView, null);
                } else {
                    // Only remote loads receive the spinner view; a local thumbnail load does not
                    // touch it.
                    GlideUtil.loadWithLoading(context, source, imageView, spinKitView, false);
                }
            }

            // Both generate methods only delegate to the base adapter.
            @Override
            protected ImageView generateImageView(Context context) {
                return super.generateImageView(context);
            }

            @Override
            protected View generateItemView(Context context, NineGridImageView nineGridImageView, int singleWidth, int singleHeight, long galleryId) {
                return super.generateItemView(context, nineGridImageView, singleWidth, singleHeight, galleryId);
            }

            @Override
            protected void onItemRefresh(Context context, View itemView, int position, List<String> list, List<Boolean> mImageCBoxs, List<Gallery> mImageItem) {
                // The cell's tag must hold a ViewHolder, or this cast throws ClassCastException.
                ViewHolder holder = (ViewHolder) itemView.getTag();
                if (mSelectable) {
                    holder.ivCBox.setVisibility(View.VISIBLE);
                } else {
                    holder.ivCBox.setVisibility(View.INVISIBLE);
                }
                // mImageCBoxs and mImageItem share the image list's positions, so each needs an
                // entry for every cell.
                if (mImageCBoxs.get(position)) {
                    // item 处于选择状态
                    holder.ivCBox.setImageDrawable(context.getResources().getDrawable(R.drawable.checkbox_secondary_checked, null));
                } else {
                    // item 处于非选择状态
                    holder.ivCBox.setImageDrawable(context.getResources().getDrawable(R.drawable.checkbox_secondary_unchecked, null));

                }
                // The match is exact and case-sensitive: only "video" shows the play icon, and a
                // null media type throws NullPointerException.
                if (mImageItem.get(position).getMediaType().equals("video")) {
                    holder.ivPlay.setVisibility(View.VISIBLE);
                } else {
                    holder.ivPlay.setVisibility(View.GONE);
                }
                if (!mImageItem.get(position).getS3Url().contains("http://")) {
                    // 上传 loading, 不显示
                    holder.skv.setVisibility(View.GONE);
                }
            }

            @Override
            protected void onItemClick(Context context, View itemView, int position, List<String> imageUrlList, final List<Boolean> mImageCBoxs, List<Gallery> mImageItem) {
                // A tap is dropped when avoidRepeatClick returns true for this view.
                if (ToolUtil.avoidRepeatClick(itemView)) {
                    return;
                }
                // The flag and drawable are updated in place, so the cell shows its new state
                // without a refresh.
                if (mSelectable) {
                    ViewHolder holder = (ViewHolder) itemView.getTag();
                    if (!mImageCBoxs.get(position)) {
                        // 当前处于非选择状态，应该转为打勾状态
                        holder.ivCBox.setImageDrawable(context.getResources().getDrawable(R.drawable.checkbox_secondary_checked, null));
                        mImageCBoxs.set(position, true);
                    } else {
                        // 当前处于打勾状态，应该转为非选择状态
                        holder.ivCBox.setImageDrawable(context.getResources().getDrawable(R.drawable.checkbox_secondary_unchecked, null));
                        mImageCBoxs.set(position, false);
                    }
                    // Posted after the flag is set, so a subscriber that looks up this position
                    // finds the updated value.
                    EventBus.getDefault().post(position, "GALLERY_ITEM_SELECT");
                } else {
                    // Outside selection mode nothing is opened here; subscribers to
                    // "GALLERY_ITEM_CLICK" get the gallery item's id and decide what to do.
                    EventBus.getDefault().post(mImageItem.get(position).getId(), "GALLERY_ITEM_CLICK");
                }
            }

            @Override
            protected boolean onItemLongClick(Context context, View itemView, int position, List<String> list, List<Boolean> mImageCBoxs, List<Gallery> mImageItem) {
                // A long press posts the id in both modes and leaves the selection flags
                // unchanged; returning true marks it handled.
                EventBus.getDefault().post(mImageItem.get(position).getId(), "GALLERY_ITEM_LONG_CLICK");
                return true;
            }
        };

        public void bind(ImagePost post) {
            // The grid builds its cells from the whole post.
            mNglContent.setImagesData(post);
            mTvContent.setText(post.getContent());
            // Only null hides the sub line; an empty string leaves it visible and blank.
            if (post.getContentSub() != null) {
                mTvContentSub.setVisibility(ViewGroup.VISIBLE);
                mTvContentSub.setText(post.getContentSub());
            } else {
                mTvContentSub.setVisibility(ViewGroup.GONE);
            }
            // Log打印高度信息
            Log.d("gridlog", "九宫格高度: " + mNglContent.getMeasuredHeight());
            // These heights are 0 on a freshly inflated item until it is measured, and show the
            // previous layout's sizes on a recycled one.
            Log.d("gridlog", "item 高度: " + itemView.getMeasuredHeight());
        }
    }
}
