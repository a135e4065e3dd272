/*
 * Backs a RecyclerView of ImagePost items, each shown as a nine-image grid with a main text line
 * and an optional sub line. onCreateViewHolder picks the item layout from the show style. Each
 * PostViewHolder wires its grid to its own NineGridImageViewAdapter, which loads each image
 * through GlideAsyncTask, draws the checkbox and play icon, and handles taps. A tap flips the
 * image's flag in the grid's selection list when setSelectable(true) was called; otherwise it
 * starts the video player or the image viewer for a result, chosen by setmIsVideo. Both flags live
 * on the outer adapter and are read when each event happens, so every holder sees the latest
 * values.
 */
package com.teltenex.gardepro.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.github.ybq.android.spinkit.SpinKitView;
import com.teltenex.gardepro.R;
import com.teltenex.gardepro.activity.ExoPlayerActivity;
import com.teltenex.gardepro.activity.ImageViewerActivity;
import com.teltenex.gardepro.activity.MainTabActivity;
import com.teltenex.gardepro.gridview.ItemImageClickListener;
import com.teltenex.gardepro.gridview.ItemImageLongClickListener;
import com.teltenex.gardepro.gridview.NineGridImageView;
import com.teltenex.gardepro.gridview.NineGridImageViewAdapter;
import com.teltenex.gardepro.model.Gallery;
import com.teltenex.gardepro.model.ImagePost;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.simple.eventbus.EventBus;

import zuo.biao.library.util.GlideAsyncTask;
import zuo.biao.library.util.Log;
import zuo.biao.library.util.ToolUtil;

public class ImageGridAdapter extends RecyclerView.Adapter<ImageGridAdapter.PostViewHolder> {
    /**
     * Held by reference, not copied, so getItemCount and binding see later changes to this list;
     * callers must notify the adapter after changing it.
     */
    private List<ImagePost> mPostList;
    /**
     * Fixed at construction, so every holder this adapter creates uses the same item layout.
     */
    private int mShowStyle;
    private LayoutInflater mInflater;
    /**
     * Read on each tap made outside selection mode: true opens ExoPlayerActivity, false opens
     * ImageViewerActivity.
     */
    private boolean mIsVideo = false;
    /**
     * When true, onItemRefresh shows the checkbox and taps toggle selection instead of opening a
     * viewer; cells already drawn keep their checkbox visibility until onItemRefresh runs for them
     * again.
     */
    private boolean mSelectable = false;

    public ImageGridAdapter(Context context, List<ImagePost> postList, int showStyle) {
        mPostList = postList;
        mInflater = LayoutInflater.from(context);
        mShowStyle = showStyle;
    }

    @Override
    public void onBindViewHolder(PostViewHolder vh, final int position) {
        // The adapter position indexes mPostList directly, with no offset for headers or footers.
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

    public void setmIsVideo(boolean mIsVideo) {
        this.mIsVideo = mIsVideo;
    }

    public void setSelectable(boolean selectable) {
        mSelectable = selectable;
    }

    public class PostViewHolder extends RecyclerView.ViewHolder {
        private NineGridImageView<String> mNglContent;
        private TextView mTvContent, mTvContentSub;
        private ImageView ivVideo;

        public PostViewHolder(View itemView) {
            super(itemView);
            mTvContent = itemView.findViewById(R.id.tv_content);
            mTvContentSub = itemView.findViewById(R.id.tv_content_sub);
            mNglContent = itemView.findViewById(R.id.ngl_images);
            // mAdapter is a field initializer, and Java runs those right after super() and before
            // this body, so it is already set here although it is declared further down.
            mNglContent.setAdapter(mAdapter);
            // These grid listeners only write the URL at the tapped index to the log.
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
            // Returning true marks the long press as handled.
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
                // Remembers the most recently loaded image view, which is the view mHandler draws
                // a received bitmap into.
                ivVideo = imageView;
                // Every call creates its own single-thread pool, so each image loads on a separate
                // thread in parallel with the others. The pool is shut down at once, so its thread
                // ends when the load is done.
                ExecutorService threadPool = Executors.newFixedThreadPool(1);
                GlideAsyncTask gat = new GlideAsyncTask(context, imageView);
                gat.executeOnExecutor(threadPool, source);
                threadPool.shutdown();
            }

            @Override
            protected void onDisplayImage(Context context, ImageView imageView, SpinKitView spinKitView, String source) {
                // The spinner view is not handed to GlideAsyncTask, so this overload loads exactly
                // as the one above.
                ivVideo = imageView;
                ExecutorService threadPool = Executors.newFixedThreadPool(1);
                GlideAsyncTask gat = new GlideAsyncTask(context, imageView);
                gat.executeOnExecutor(threadPool, source);
                threadPool.shutdown();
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
                // The cell's tag must hold a ViewHolder, otherwise this cast throws
                // ClassCastException.
                ViewHolder holder = (ViewHolder) itemView.getTag();
                // INVISIBLE keeps the checkbox's layout space, so the cell does not shift when
                // selection mode is switched.
                if (mSelectable) {
                    holder.ivCBox.setVisibility(View.VISIBLE);
                } else {
                    holder.ivCBox.setVisibility(View.INVISIBLE);
                }
                // mImageCBoxs and mImageItem are indexed by the same position as the image list,
                // so each must have an entry for every shown cell.
                if (mImageCBoxs.get(position)) {
                    // item 处于选择状态
                    holder.ivCBox.setImageDrawable(context.getResources().getDrawable(R.drawable.checkbox_secondary_checked, null));
                } else {
                    // item 处于非选择状态
                    holder.ivCBox.setImageDrawable(context.getResources().getDrawable(R.drawable.checkbox_secondary_unchecked, null));

                }
                // Only the exact, case-sensitive media type "video" shows the play icon; a null
                // media type throws NullPointerException.
                if (mImageItem.get(position).getMediaType().equals("video")) {
                    holder.ivPlay.setVisibility(View.VISIBLE);
                } else {
                    holder.ivPlay.setVisibility(View.GONE);
                }
            }

            @Override
            protected void onItemClick(Context context, View itemView, int position, List<String> imageUrlList, final List<Boolean> mImageCBoxs, List<Gallery> mImageItem) {
                // When avoidRepeatClick returns true for this view, the tap is dropped.
                if (ToolUtil.avoidRepeatClick(itemView)) {
                    return;
                }
                // The flag in mImageCBoxs and the drawable are both changed here, so the cell
                // shows the new state without waiting for onItemRefresh.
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
                } else {
                    // context is cast to Activity to start a screen for a result; a non-Activity
                    // context throws ClassCastException.
                    Activity activity = (Activity) context;
                    // Both branches pass the tapped URL together with the gallery item's id and
                    // name at the same position.
                    if (mIsVideo) {
                        // These request codes are the ones the activity's onActivityResult checks
                        // to tell the player's result from the viewer's.
                        activity.startActivityForResult(ExoPlayerActivity.createIntent(context, imageUrlList.get(position), mImageItem.get(position).getId(), mImageItem.get(position).getName()), MainTabActivity.REQUEST_TO_VIDEO_DELETE);
                    } else {
                        activity.startActivityForResult(ImageViewerActivity.createIntent(context, imageUrlList.get(position), mImageItem.get(position).getId(),  mImageItem.get(position).getName()), MainTabActivity.REQUEST_TO_PHOTO_DELETE);
                    }
                }
            }

            @Override
            protected boolean onItemLongClick(Context context, View itemView, int position, List<String> list, List<Boolean> mImageCBoxs, List<Gallery> mImageItem) {
                // Subscribers registered for the tag "GALLERY_ITEM_LONG_CLICK" receive the gallery
                // item's id; the selection state is left untouched.
                EventBus.getDefault().post(mImageItem.get(position).getId(), "GALLERY_ITEM_LONG_CLICK");
                return true;
            }
        };

        /**
         * Built without an explicit Looper, so the callback runs on the thread that constructed
         * this holder.
         */
        private Handler mHandler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                // A message with what 1 carries a Bitmap under the key "msg" in its data Bundle;
                // other messages are ignored.
                if (msg.what == 1) {
                    Bundle b = msg.getData();
                    Bitmap bitmap = b.getParcelable("msg");
                    ivVideo.setImageBitmap(bitmap);
                }
                // Returning false lets the Handler's own handleMessage run after this callback.
                return false;
            }
        });

        public void bind(ImagePost post) {
            // The whole post is handed to the grid, which builds its cells from it.
            mNglContent.setImagesData(post);
            mTvContent.setText(post.getContent());
            // Only null hides the sub line; an empty string still shows it, blank.
            if (post.getContentSub() != null) {
                mTvContentSub.setVisibility(ViewGroup.VISIBLE);
                mTvContentSub.setText(post.getContentSub());
            } else {
                mTvContentSub.setVisibility(ViewGroup.GONE);
            }
            // Log打印高度信息
            Log.d("gridlog", "九宫格高度: " + mNglContent.getMeasuredHeight());
            // On a freshly inflated item these heights are 0 until a measure pass runs; a recycled
            // item reports the sizes from its previous layout.
            Log.d("gridlog", "item 高度: " + itemView.getMeasuredHeight());
        }
    }
}
