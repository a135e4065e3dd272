// Stand-in for Android-PickerView's com.bigkoo.pickerview.listener.OnOptionsSelectListener, written from
// this app's calls: told the wheel positions when the picker is confirmed, with the view it was shown for.
package com.bigkoo.pickerview.listener;

import android.view.View;

public interface OnOptionsSelectListener {
    void onOptionsSelect(int options1, int options2, int options3, View v);
}
