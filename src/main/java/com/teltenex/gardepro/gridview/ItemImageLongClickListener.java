/*
 * Long-press counterpart of the tap callbacks, for a bare grid image or a full item with selection
 * flags and gallery records; each method returns a boolean.
 */
package com.teltenex.gardepro.gridview;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.teltenex.gardepro.model.Gallery;

import java.util.List;

/**
 * 图片长按回调接口
 */
public interface ItemImageLongClickListener<T> {


    boolean onItemImageLongClick(Context context, ImageView imageView, int index, List<T> list);


    boolean onItemLongClick(Context context, View view, int index, List<T> list, List<Boolean> listCBox, List<Gallery> listGallery);
}
