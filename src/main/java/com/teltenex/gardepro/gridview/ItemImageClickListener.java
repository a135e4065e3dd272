/*
 * Callback contract for taps in the image grid: one method for a tap on a bare image, one for a
 * tap on a full item with its selection flags and gallery records.
 */
package com.teltenex.gardepro.gridview;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.teltenex.gardepro.model.Gallery;

import java.util.List;

/**
 * 图片点击回调接口
 */
public interface ItemImageClickListener<T> {


    void onItemImageClick(Context context, ImageView imageView, int index, List<T> list);


    void onItemClick(Context context, View view, int index, List<T> list, List<Boolean> listCBox, List<Gallery> listGallery);
}
