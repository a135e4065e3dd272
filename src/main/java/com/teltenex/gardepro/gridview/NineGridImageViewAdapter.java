package com.teltenex.gardepro.gridview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.github.ybq.android.spinkit.SpinKitView;
import com.teltenex.gardepro.R;
import com.teltenex.gardepro.model.Gallery;

import java.util.List;

/**
 * 六宫格、九宫格显示图片的容器适配器
 */
public abstract class NineGridImageViewAdapter<T> {

    /**
     * 展示图片
     *
     * @param context     上下文
     * @param imageView   图片,这里是{@link GridImageView}对象
     * @param spinKitView 加载圈
     * @param t           资源
     */
    protected abstract void onDisplayImage(Context context, ImageView imageView, SpinKitView spinKitView, T t);

    /**
     * 展示图片
     *
     * @param context   上下文
     * @param imageView 图片
     * @param t         资源
     */
    protected abstract void onDisplayImage(Context context, ImageView imageView, T t);

    /**
     * 图片点击回调
     *
     * @param context  上下文对象
     * @param iv       图片容器，这里是{@link GridImageView}对象
     * @param position 图片点击号
     * @param list     资源list
     */
    protected void onItemImageClick(Context context, ImageView iv, int position, List<T> list) {
    }

    /**
     * 图片长按回调
     *
     * @param context  上下文对象
     * @param iv       图片容器，这里是{@link GridImageView}对象
     * @param position 图片点击号
     * @param list     资源list
     */
    protected boolean onItemImageLongClick(Context context, ImageView iv, int position, List<T> list) {
        // By default a long press on an image is reported as not handled.
        return false;
    }


    /**
     * 点击回调
     *
     * @param context     上下文对象
     * @param itemView    图片项视图，由 generateItemView 生成，tag 中是 ViewHolder
     * @param position    图片点击号
     * @param list        资源list
     * @param listCBox    选择标志list
     * @param listGallery 相册对象
     */
    protected void onItemClick(Context context, View itemView, int position, List<T> list, List<Boolean> listCBox, List<Gallery> listGallery) {
    }


    /**
     * 长按回调
     *
     * @param context     上下文对象
     * @param itemView    图片项视图，由 generateItemView 生成，tag 中是 ViewHolder
     * @param position    图片点击号
     * @param list        资源list
     * @param listCBox    选择标志list
     * @param listGallery 相册对象
     */
    protected boolean onItemLongClick(Context context, View itemView, int position, List<T> list, List<Boolean> listCBox, List<Gallery> listGallery) {
        // By default a long press on an item is reported as not handled.
        return false;
    }

    /**
     * 图片项刷新回调
     *
     * @param context     上下文对象
     * @param itemView    图片项视图，由 generateItemView 生成，tag 中是 ViewHolder
     * @param position    图片点击号
     * @param list        资源list
     * @param listCBox    选择标志list
     * @param listGallery 相册对象
     */
    protected void onItemRefresh(Context context, View itemView, int position, List<T> list, List<Boolean> listCBox, List<Gallery> listGallery) {
    }

    /**
     * 生成imageView
     *
     * @param context 上下文对象
     * @return 图片容器，这里是{@link GridImageView}对象
     */
    protected ImageView generateImageView(Context context) {
        // CENTER_CROP fills the whole cell and crops any overflow, so images of mixed aspect ratio
        // line up in the grid.
        GridImageView mImageView = new GridImageView(context);
        mImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        return mImageView;
    }


    /**
     * 生成图片项视图，ViewHolder 存放在 tag 中，选择框的 tag 为 galleryId
     */
    protected View generateItemView(Context context, NineGridImageView nineGridImageView, int singleWidth, int singleHeight, long galleryId) {
        ViewHolder holder = new ViewHolder();
        // Inflating against the grid with attachToRoot false gives parent-aware layout params, but
        // the caller still has to add the view.
        View view = LayoutInflater.from(context).inflate(R.layout.nine_grid_image_view, nineGridImageView, false);
        holder.ivPhoto = view.findViewById(R.id.iv_nine_grid);
        // These params must be RelativeLayout ones because iv_nine_grid sits in a RelativeLayout.
        // This fixes every photo to the single cell size.
        holder.ivPhoto.setLayoutParams(new RelativeLayout.LayoutParams(singleWidth, singleHeight));
        holder.ivCBox = view.findViewById(R.id.iv_nine_grid_checkbox);
        holder.ivPlay = view.findViewById(R.id.iv_nine_grid_play);
        holder.skv = view.findViewById(R.id.sk_sdp_loading);
        holder.ivCBox.setTag(galleryId);
        view.setTag(holder);
        return view;
    }

    /**
     * Caches the child views of one grid item so they are looked up once, at inflation.
     */
    public class ViewHolder {
        public ImageView ivPhoto;
        public ImageView ivCBox;
        public ImageView ivPlay;
        public SpinKitView skv;
    }
}
