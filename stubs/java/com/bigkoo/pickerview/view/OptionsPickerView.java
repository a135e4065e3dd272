// Stand-in for Android-PickerView's com.bigkoo.pickerview.view.OptionsPickerView, written from this app's
// calls: setNPicker(list1, list2, list3) (null lists leave their wheel out), setSelectOptions(..), show(),
// show(View). It shows a bottom dialog with one NumberPicker per list; every wheel move goes to the change
// listener, and the confirm button gives the positions to the select listener.
package com.bigkoo.pickerview.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import com.bigkoo.pickerview.listener.OnOptionsSelectChangeListener;
import com.bigkoo.pickerview.listener.OnOptionsSelectListener;

import java.util.ArrayList;
import java.util.List;

public class OptionsPickerView<T> {

    private final Context context;
    private final OnOptionsSelectListener selectListener;
    private final OnOptionsSelectChangeListener changeListener;
    private final List<List<T>> lists = new ArrayList<>();
    private final int[] options = new int[3];
    private Dialog dialog;

    public OptionsPickerView(Context context, OnOptionsSelectListener selectListener,
                             OnOptionsSelectChangeListener changeListener) {
        this.context = context;
        this.selectListener = selectListener;
        this.changeListener = changeListener;
    }

    /**
     * The lists are read only when show() builds the wheels, so a picker already on screen keeps
     * its old wheels; the library updates the shown wheels at once.
     */
    public void setNPicker(List<T> options1Items, List<T> options2Items, List<T> options3Items) {
        lists.clear();
        for (List<T> items : new List[]{options1Items, options2Items, options3Items}) {
            if (items != null) {
                lists.add(items);
            }
        }
    }

    /**
     * The positions take effect only at the next show(); the library moves wheels that are already
     * shown to them straight away.
     */
    public void setSelectOptions(int option1, int option2) {
        options[0] = option1;
        options[1] = option2;
    }

    public void setSelectOptions(int option1, int option2, int option3) {
        setSelectOptions(option1, option2);
        options[2] = option3;
    }

    public void show() {
        show(null);
    }

    public void show(final View v) {
        if (dialog != null && dialog.isShowing()) {
            return;
        }
        LinearLayout wheels = new LinearLayout(context);
        for (int i = 0; i < lists.size(); i++) {
            List<T> items = lists.get(i);
            String[] labels = new String[items.size()];
            for (int j = 0; j < labels.length; j++) {
                labels[j] = String.valueOf(items.get(j));
            }
            NumberPicker picker = new NumberPicker(context);
            picker.setMinValue(0);
            picker.setMaxValue(labels.length - 1);
            picker.setDisplayedValues(labels);
            picker.setWrapSelectorWheel(false);
            picker.setValue(options[i]);
            options[i] = picker.getValue();
            final int wheel = i;
            picker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
                @Override
                public void onValueChange(NumberPicker p, int oldVal, int newVal) {
                    options[wheel] = newVal;
                    if (changeListener != null) {
                        changeListener.onOptionsSelectChanged(options[0], options[1], options[2]);
                    }
                }
            });
            wheels.addView(picker, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        }

        LinearLayout buttons = new LinearLayout(context);
        Button cancel = new Button(context);
        cancel.setText(android.R.string.cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View b) {
                dialog.dismiss();
            }
        });
        Button confirm = new Button(context);
        confirm.setText(android.R.string.ok);
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View b) {
                dialog.dismiss();
                if (selectListener != null) {
                    selectListener.onOptionsSelect(options[0], options[1], options[2], v);
                }
            }
        });
        buttons.addView(cancel, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        buttons.addView(confirm, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));

        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        content.addView(buttons);
        content.addView(wheels);

        // A plain Dialog is used here, while the library, unless set to dialog mode, adds its
        // picker view over the activity's own content.
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(content);
        Window window = dialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.show();
    }
}
