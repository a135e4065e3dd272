// Stand-in for com.classichu.lineseditview.LinesEditView, written from this app's calls: a multi-line text
// box in a layout, read with getContentText() and cleared with setContentText(String).
package com.classichu.lineseditview;

import android.content.Context;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.EditText;

public class LinesEditView extends EditText {

    public LinesEditView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
        setGravity(Gravity.TOP | Gravity.START);
        setMinLines(4);
    }

    public String getContentText() {
        return getText().toString();
    }

    public void setContentText(String text) {
        setText(text);
    }
}
