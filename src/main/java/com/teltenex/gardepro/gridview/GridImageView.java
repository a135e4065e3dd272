/*
 * A plain ImageView subclass with only the code-built constructor; it adds no behavior of its own.
 */
package com.teltenex.gardepro.gridview;

import android.content.Context;
import android.widget.ImageView;

/**
 * 九宫格里的一张图片
 */
public class GridImageView extends ImageView {

    public GridImageView(Context context) {
        super(context);
    }
}
