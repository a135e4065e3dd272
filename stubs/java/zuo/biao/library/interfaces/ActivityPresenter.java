/* Stand-in for the zuo.biao library (ZBLibrary), written from this app's calls; not the published source. */
package zuo.biao.library.interfaces;

import android.app.Activity;
import android.view.View;

/** What every screen offers: its Activity, the three init steps and the top bar's return/forward clicks. */
public interface ActivityPresenter {
	Activity getActivity();

	void initView();

	void initData();

	void initEvent();

	void onReturnClick(View v);

	void onForwardClick(View v);
}
