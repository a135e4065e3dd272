/* Stand-in for the zuo.biao library (ZBLibrary), written from this app's calls; not the published source. */
package zuo.biao.library.ui;

import android.content.Context;
import android.content.DialogInterface;

/**
 * A dialog with an optional title, a message, an OK button and, if asked for, a Cancel button.
 * A tap on either closes it and tells the listener the request code and which button it was.
 */
public class AlertDialog extends android.app.AlertDialog {

	public interface OnDialogButtonClickListener {
		void onDialogButtonClick(int requestCode, boolean isPositive);
	}

	public AlertDialog(Context context, String title, String message, boolean showNegativeButton,
					   final int requestCode, final OnDialogButtonClickListener listener) {
		super(context);
		if (title != null) {
			setTitle(title);
		}
		setMessage(message);
		setButton(BUTTON_POSITIVE, context.getString(android.R.string.ok), new OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (listener != null) {
					listener.onDialogButtonClick(requestCode, true);
				}
			}
		});
		if (showNegativeButton) {
			setButton(BUTTON_NEGATIVE, context.getString(android.R.string.cancel), new OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					if (listener != null) {
						listener.onDialogButtonClick(requestCode, false);
					}
				}
			});
		}
	}
}
