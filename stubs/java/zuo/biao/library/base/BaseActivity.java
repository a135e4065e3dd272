/* Stand-in for the zuo.biao library (ZBLibrary), written from this app's calls; not the published source. */
package zuo.biao.library.base;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import zuo.biao.library.R;
import zuo.biao.library.interfaces.ActivityPresenter;
import zuo.biao.library.interfaces.OnBottomDragListener;

/**
 * Base of the app's screens. Subclasses call setContentView and then initView, initData and
 * initEvent themselves. Toasts, the progress dialog and the loading spinner may be shown from
 * any thread.
 */
public abstract class BaseActivity extends FragmentActivity implements ActivityPresenter {

	protected BaseActivity context;
	/** The launch intent, then whatever intent the subclass builds next. */
	protected Intent intent;
	/** The root of the content view. */
	protected View view;
	/** The title view with id tvBaseTitle in the layout, if any. */
	protected TextView tvBaseTitle;
	/** Transition applied when this screen finishes (0 = the platform's default). */
	protected int enterAnim = 0;
	protected int exitAnim = 0;
	/** Set by screens that hide the system bars themselves (full-screen playback, landscape camera). */
	protected boolean canFullScreen = false;

	private ProgressDialog progressDialog;
	private ProgressBar loadingView;
	private GestureDetector gestureDetector;
	private boolean isAlive;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		isAlive = true;
		intent = getIntent();
	}

	@Override
	public void setContentView(int layoutResID) {
		super.setContentView(layoutResID);
		view = ((ViewGroup) findViewById(android.R.id.content)).getChildAt(0);
		tvBaseTitle = findViewById(R.id.tvBaseTitle);
	}

	/** Sets the layout; horizontal flings on the screen then reach the listener. */
	public void setContentView(int layoutResID, final OnBottomDragListener listener) {
		setContentView(layoutResID);
		gestureDetector = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				if (e1 == null || Math.abs(e2.getX() - e1.getX()) <= Math.abs(e2.getY() - e1.getY())) {
					return false;
				}
				listener.onDragBottom(e2.getX() < e1.getX());
				return true;
			}
		});
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (gestureDetector != null) {
			gestureDetector.onTouchEvent(ev);
		}
		return super.dispatchTouchEvent(ev);
	}

	@SuppressWarnings("unchecked")
	public <V extends View> V findView(int id) {
		return (V) findViewById(id);
	}

	@Override
	public Activity getActivity() {
		return this;
	}

	@Override
	public abstract void initView();

	@Override
	public abstract void initData();

	@Override
	public abstract void initEvent();

	/** Top bar's return button (android:onClick in the layouts): closes the screen. */
	@Override
	public void onReturnClick(View v) {
		finish();
	}

	/** Top bar's forward button (android:onClick in the layouts); screens override it. */
	@Override
	public void onForwardClick(View v) {
	}

	public void toActivity(Intent intent) {
		toActivity(intent, true);
	}

	public void toActivity(Intent intent, boolean showAnimation) {
		toActivity(intent, -1, showAnimation);
	}

	/** Starts the intent; a negative requestCode starts it without waiting for a result. */
	public void toActivity(Intent intent, int requestCode, boolean showAnimation) {
		if (intent == null) {
			return;
		}
		if (requestCode < 0) {
			startActivity(intent);
		} else {
			startActivityForResult(intent, requestCode);
		}
		if (showAnimation) {
			overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
		} else {
			overridePendingTransition(0, 0);
		}
	}

	public void showShortToast(int stringResId) {
		showShortToast(getString(stringResId));
	}

	public void showShortToast(final String text) {
		runUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
			}
		});
	}

	public void showProgressDialog(final String message) {
		runUiThread(new Runnable() {
			@Override
			public void run() {
				if (!isAlive) {
					return;
				}
				if (progressDialog == null) {
					progressDialog = new ProgressDialog(context);
					progressDialog.setCanceledOnTouchOutside(false);
				}
				progressDialog.setMessage(message);
				progressDialog.show();
			}
		});
	}

	public void setProgressMessage(final String message) {
		runUiThread(new Runnable() {
			@Override
			public void run() {
				if (progressDialog != null) {
					progressDialog.setMessage(message);
				}
			}
		});
	}

	public void dismissProgressDialog() {
		runUiThread(new Runnable() {
			@Override
			public void run() {
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
			}
		});
	}

	/** Shows a spinner in the middle of the screen, above the content. */
	public void showLoading() {
		runUiThread(new Runnable() {
			@Override
			public void run() {
				if (loadingView == null) {
					loadingView = new ProgressBar(context);
					((FrameLayout) findViewById(android.R.id.content)).addView(loadingView,
							new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
									FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
				}
				loadingView.setVisibility(View.VISIBLE);
				loadingView.bringToFront();
			}
		});
	}

	public void hideLoading() {
		runUiThread(new Runnable() {
			@Override
			public void run() {
				if (loadingView != null) {
					loadingView.setVisibility(View.GONE);
				}
			}
		});
	}

	/** Runs the action now when on the main thread, else posts it there. */
	public void runUiThread(Runnable action) {
		runOnUiThread(action);
	}

	public boolean isAlive() {
		return isAlive && !isFinishing();
	}

	@Override
	public void finish() {
		super.finish();
		if (enterAnim != 0 || exitAnim != 0) {
			overridePendingTransition(enterAnim, exitAnim);
		}
	}

	@Override
	protected void onDestroy() {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		isAlive = false;
		super.onDestroy();
	}
}
