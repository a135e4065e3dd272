/* Stand-in for the zuo.biao library (ZBLibrary), written from this app's calls; not the published source. */
package zuo.biao.library.base;

import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import java.util.HashSet;
import java.util.Set;

/**
 * A screen with bottom tabs, each showing one fragment in getFragmentContainerResId().
 * Each fragment is added once, then hidden and shown as tabs change. A tap on the view
 * getTabClickIds()[i] selects tab i; the views in each row of getTabSelectIds() are marked
 * selected for the current tab. initData shows the tab at currentPosition.
 */
public abstract class BaseBottomTabActivity extends BaseActivity {

	protected int currentPosition = 0;

	private View[] tabClickViews;
	private View[][] tabSelectViews;
	private Fragment currentFragment;
	private final Set<Fragment> addedFragments = new HashSet<>();

	public abstract int getFragmentContainerResId();

	protected abstract int[] getTabClickIds();

	protected abstract int[][] getTabSelectIds();

	protected abstract Fragment getFragment(int position);

	/** Updates the screen (title, top bar) for the tab just selected. */
	protected abstract void selectTab(int position);

	@Override
	public void initView() {
		int[] clickIds = getTabClickIds();
		tabClickViews = new View[clickIds.length];
		for (int i = 0; i < clickIds.length; i++) {
			tabClickViews[i] = findView(clickIds[i]);
		}
		int[][] selectIds = getTabSelectIds();
		tabSelectViews = new View[selectIds.length][];
		for (int i = 0; i < selectIds.length; i++) {
			tabSelectViews[i] = new View[selectIds[i].length];
			for (int j = 0; j < selectIds[i].length; j++) {
				tabSelectViews[i][j] = findView(selectIds[i][j]);
			}
		}
	}

	@Override
	public void initData() {
		selectFragment(currentPosition);
	}

	@Override
	public void initEvent() {
		for (int i = 0; i < tabClickViews.length; i++) {
			final int position = i;
			tabClickViews[i].setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					selectFragment(position);
				}
			});
		}
	}

	/** Marks the views of the given tab selected and the others not. */
	public void setTabSelection(int position) {
		for (View[] row : tabSelectViews) {
			for (int i = 0; i < row.length; i++) {
				if (row[i] != null) {
					row[i].setSelected(i == position);
				}
			}
		}
	}

	/** Shows the fragment of the given tab, hiding the one shown before. */
	public void selectFragment(int position) {
		Fragment fragment = getFragment(position);
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		if (currentFragment != null && currentFragment != fragment) {
			transaction.hide(currentFragment);
		}
		if (addedFragments.add(fragment)) {
			transaction.add(getFragmentContainerResId(), fragment);
		} else {
			transaction.show(fragment);
		}
		transaction.commitAllowingStateLoss();
		currentFragment = fragment;
		currentPosition = position;
		setTabSelection(position);
		selectTab(position);
	}
}
