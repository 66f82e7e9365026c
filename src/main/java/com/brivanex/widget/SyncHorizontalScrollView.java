/*
 * Keeps two arrow images in step with a horizontal scroll position. The left arrow shows while the
 * offset is above zero, and the right arrow shows while the offset is below the largest reachable
 * offset. setSomeParam hands in the arrows, the content view and the activity. Layout and scroll
 * callbacks then recompute visibility through showArrows.
 */
package com.brivanex.widget;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;

/**
 * 横向滚动的标签栏：左边还能滚时显示左箭头，右边还有内容时显示右箭头。
 */
public class SyncHorizontalScrollView extends HorizontalScrollView {
	private View mContent;
	private ImageView mLeftArrow;
	private ImageView mRightArrow;
	private Activity mActivity;

	public SyncHorizontalScrollView(Context context) {
		super(context);
	}

	public SyncHorizontalScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * rl_scroll：滚动的内容；leftArrow、rightArrow：两边的箭头
	 */
	public void setSomeParam(View rl_scroll, ImageView leftArrow, ImageView rightArrow, Activity activity) {
		mContent = rl_scroll;
		mLeftArrow = leftArrow;
		mRightArrow = rightArrow;
		mActivity = activity;
		// Applies the current offset at once, so the arrows are correct before the first scroll or
		// layout pass.
		showArrows(getScrollX());
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		showArrows(getScrollX());
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		showArrows(l);
	}

	private void showArrows(int scrollX) {
		// Does nothing until both arrows are set, and stops updating once the activity is
		// finishing.
		if (mLeftArrow == null || mRightArrow == null || (mActivity != null && mActivity.isFinishing())) {
			return;
		}
		View content = mContent != null ? mContent : getChildAt(0);
		int iContentWidth = content != null ? content.getWidth() : 0;
		int iVisibleWidth = getWidth() - getPaddingLeft() - getPaddingRight();
		// Example: content 900 px wide and view 400 px with 20 px padding on each side gives
		// visible 360 and max scroll 540. At scrollX 540 only the left arrow shows.
		int iMaxScroll = Math.max(0, iContentWidth - iVisibleWidth);
		mLeftArrow.setVisibility(scrollX > 0 ? View.VISIBLE : View.INVISIBLE);
		mRightArrow.setVisibility(scrollX < iMaxScroll ? View.VISIBLE : View.INVISIBLE);
	}
}
