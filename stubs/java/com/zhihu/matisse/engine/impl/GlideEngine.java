// Stand-in for Matisse's com.zhihu.matisse.engine.impl.GlideEngine, written from this app's calls
// (imageEngine(new GlideEngine())): the picker's grid loads its thumbnails through it, with Glide.
package com.zhihu.matisse.engine.impl;

import android.net.Uri;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

public class GlideEngine {

    public void loadThumbnail(int size, Uri uri, ImageView imageView) {
        Glide.with(imageView).load(uri).override(size, size).centerCrop().into(imageView);
    }
}
