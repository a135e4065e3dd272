// Stand-in for SpinKit's com.github.ybq.android.spinkit.SpinKitView, written from this app's calls: a
// spinning progress view placed in layouts and only shown or hidden, here the platform's indeterminate
// ProgressBar.
package com.github.ybq.android.spinkit;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

public class SpinKitView extends ProgressBar {

    public SpinKitView(Context context, AttributeSet attrs) {
        super(context, attrs, android.R.attr.progressBarStyle);
        setIndeterminate(true);
    }
}
