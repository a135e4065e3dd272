/* Stand-in for the zuo.biao library (ZBLibrary), written from this app's calls; not the published source. */
package zuo.biao.library.base;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import zuo.biao.library.ui.AlertDialog;

/**
 * Base of the app's fragments, hosted by a BaseActivity. Subclasses call super.onCreateView, then
 * setContentView, initView, initData, initEvent, and return view. Activities started with a
 * request code report back to this fragment's onActivityResult. Toasts, progress dialog and
 * loading go through the host activity, from any thread.
 */
public abstract class BaseFragment extends Fragment {

	/** Lets subclasses name the dialog callback without the AlertDialog prefix. */
	public interface OnDialogButtonClickListener extends AlertDialog.OnDialogButtonClickListener {
	}

	protected BaseActivity context;
	/** The fragment's root view, set by setContentView. */
	protected View view;
	protected Intent intent;

	private LayoutInflater inflater;
	private ViewGroup container;
	private boolean isAlive;
	private boolean isRunning;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		context = (BaseActivity) getActivity();
		isAlive = true;
		this.inflater = inflater;
		this.container = container;
		return view;
	}

	public void setContentView(int layoutResID) {
		view = inflater.inflate(layoutResID, container, false);
	}

	@SuppressWarnings("unchecked")
	public <V extends View> V findView(int id) {
		return (V) view.findViewById(id);
	}

	public abstract void initView();

	public abstract void initData();

	public abstract void initEvent();

	public void toActivity(Intent intent) {
		toActivity(intent, -1);
	}

	public void toActivity(Intent intent, int requestCode) {
		toActivity(intent, requestCode, true);
	}

	/** Starts the intent from this fragment; a negative requestCode starts it without waiting for a result. */
	public void toActivity(Intent intent, int requestCode, boolean showAnimation) {
		if (intent == null || !isAdded()) {
			return;
		}
		if (requestCode < 0) {
			startActivity(intent);
		} else {
			startActivityForResult(intent, requestCode);
		}
		if (showAnimation) {
			context.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
		} else {
			context.overridePendingTransition(0, 0);
		}
	}

	public void showShortToast(int stringResId) {
		context.showShortToast(stringResId);
	}

	public void showShortToast(String text) {
		context.showShortToast(text);
	}

	public void showProgressDialog(String message) {
		context.showProgressDialog(message);
	}

	public void setProgressMessage(String message) {
		context.setProgressMessage(message);
	}

	public void dismissProgressDialog() {
		context.dismissProgressDialog();
	}

	public void showLoading() {
		context.showLoading();
	}

	public void hideLoading() {
		context.hideLoading();
	}

	public boolean isAlive() {
		return isAlive && context != null && context.isAlive();
	}

	public boolean isRunning() {
		return isRunning && isAlive();
	}

	@Override
	public void onResume() {
		super.onResume();
		isRunning = true;
	}

	@Override
	public void onPause() {
		isRunning = false;
		super.onPause();
	}

	@Override
	public void onDestroy() {
		isAlive = false;
		super.onDestroy();
	}
}
