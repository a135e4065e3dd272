/* Stand-in for the zuo.biao library (ZBLibrary), written from this app's calls; not the published source. */
package zuo.biao.library.base;

import android.view.View;
import android.view.animation.AnimationUtils;

import zuo.biao.library.R;

/**
 * A screen shown as a window rising from the bottom. The return button closes it; the forward
 * button calls setResult (which subclasses fill with their result) and closes it.
 * A view with id vBaseBottomWindowRoot in the layout, if any, slides in with enterAnimBottom;
 * the window leaves with exitAnimBottom.
 */
public abstract class BaseBottomWindow extends BaseActivity {

	protected int enterAnimBottom = R.anim.bottom_window_enter;
	protected int exitAnimBottom = R.anim.bottom_window_exit;
	protected View vBaseBottomWindowRoot;

	@Override
	public void initView() {
		vBaseBottomWindowRoot = findView(R.id.vBaseBottomWindowRoot);
		if (vBaseBottomWindowRoot != null && enterAnimBottom != 0) {
			vBaseBottomWindowRoot.startAnimation(AnimationUtils.loadAnimation(context, enterAnimBottom));
		}
	}

	@Override
	public void initData() {
	}

	@Override
	public void initEvent() {
	}

	/** Puts this window's result with setResult(int, Intent). */
	protected abstract void setResult();

	@Override
	public void onForwardClick(View v) {
		setResult();
		finish();
	}

	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(0, exitAnimBottom);
	}
}
