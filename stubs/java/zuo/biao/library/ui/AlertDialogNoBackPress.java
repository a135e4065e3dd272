/* Stand-in for the zuo.biao library (ZBLibrary), written from this app's calls; not the published source. */
package zuo.biao.library.ui;

import android.content.Context;
import android.widget.TextView;

/** An AlertDialog the back key does not close. */
public class AlertDialogNoBackPress extends AlertDialog {

	public AlertDialogNoBackPress(Context context, String title, String message, boolean showNegativeButton,
								  int requestCode, OnDialogButtonClickListener listener) {
		super(context, title, message, showNegativeButton, requestCode, listener);
	}

	@Override
	public void onBackPressed() {
	}

	/** Sets the message's text size in sp; call it after show(). */
	public void setMessageFontSize(float size) {
		TextView message = findViewById(android.R.id.message);
		if (message != null) {
			message.setTextSize(size);
		}
	}
}
