package com.pelrotor.eventyalibrary.helpers;

import android.animation.ValueAnimator;
import android.view.View;
import android.view.ViewGroup;

/**
 * Grows a wrapper to the full height of its content, or shrinks it back to its collapsed height,
 * with a short height animation.
 */
public class ExpandCollapseAnimation {

	private static final int DURATION_MS = 300;

	/**
	 * A wrapper lower than its content expands to the content's measured height; otherwise it
	 * collapses to collapsedHeight.
	 *
	 * @return true when the wrapper is being expanded, false when it is being collapsed
	 */
	public static Boolean expandOrCollapse(final View wrapper, View content, int collapsedHeight) {
		int from = wrapper.getHeight();
		Boolean expand = from < content.getMeasuredHeight();

		ValueAnimator animator = ValueAnimator.ofInt(from, expand ? content.getMeasuredHeight() : collapsedHeight);
		animator.setDuration(DURATION_MS);
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				ViewGroup.LayoutParams params = wrapper.getLayoutParams();
				params.height = (Integer) animation.getAnimatedValue();
				wrapper.setLayoutParams(params);
			}
		});
		animator.start();
		return expand;
	}
}
