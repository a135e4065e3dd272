/* Stand-in for the zuo.biao library (ZBLibrary), written from this app's calls; not the published source. */
package zuo.biao.library.interfaces;

/** Told of a horizontal fling on the screen that set it in BaseActivity.setContentView(int, OnBottomDragListener). */
public interface OnBottomDragListener {
	void onDragBottom(boolean rightToLeft);
}
