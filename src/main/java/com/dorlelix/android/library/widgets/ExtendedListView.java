package com.dorlelix.android.library.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.dorlelix.android.library.R;

/**
 * A ListView that shows a panel (the layout given by the scrollBarPanel attribute) beside the
 * scrollbar thumb while the list scrolls. The panel fades in when scrolling starts and out when it
 * stops (scrollBarPanelInAnimation / scrollBarPanelOutAnimation, by default R.anim.in_animation and
 * R.anim.out_animation). Whenever the first visible position changes, the listener is given the
 * panel to fill in. The panel is not a child of the list; it is laid out and drawn by the list.
 */
public class ExtendedListView extends ListView {

	public interface OnPositionChangedListener {
		public void onPositionChanged(ExtendedListView listView, int firstVisiblePosition, View scrollBarPanel);
	}

	private View scrollBarPanel = null;
	private Animation inAnimation = null;
	private Animation outAnimation = null;
	private int lastPosition = -1;
	private boolean scrolling = false;
	private OnPositionChangedListener positionChangedListener = null;
	// The caller's own scroll listener; the list keeps its own and forwards every call to this one.
	private AbsListView.OnScrollListener onScrollListener = null;

	public ExtendedListView(Context context, AttributeSet attrs) {
		super(context, attrs);

		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ExtendedListView);
		int panelLayoutId = a.getResourceId(R.styleable.ExtendedListView_scrollBarPanel, 0);
		int inAnimationId = a.getResourceId(R.styleable.ExtendedListView_scrollBarPanelInAnimation, R.anim.in_animation);
		int outAnimationId = a.getResourceId(R.styleable.ExtendedListView_scrollBarPanelOutAnimation, R.anim.out_animation);
		a.recycle();

		if (panelLayoutId != 0) {
			scrollBarPanel = LayoutInflater.from(context).inflate(panelLayoutId, this, false);
			scrollBarPanel.setVisibility(View.GONE);
		}
		inAnimation = AnimationUtils.loadAnimation(context, inAnimationId);
		outAnimation = AnimationUtils.loadAnimation(context, outAnimationId);
		outAnimation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {}
			@Override
			public void onAnimationRepeat(Animation animation) {}
			@Override
			public void onAnimationEnd(Animation animation) {
				// A scroll that started again during the fade keeps the panel.
				if (scrollBarPanel != null && !scrolling) {
					scrollBarPanel.setVisibility(View.GONE);
				}
			}
		});

		super.setOnScrollListener(scrollListener);
	}

	public void setOnPositionChangedListener(OnPositionChangedListener listener) {
		positionChangedListener = listener;
	}

	@Override
	public void setOnScrollListener(AbsListView.OnScrollListener listener) {
		onScrollListener = listener;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// New items: the panel is filled again for whatever position comes first.
		lastPosition = -1;
		super.setAdapter(adapter);
	}

	private final AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			if (scrollBarPanel != null) {
				if (scrollState == SCROLL_STATE_IDLE) {
					scrolling = false;
					scrollBarPanel.startAnimation(outAnimation);
				} else if (!scrolling) {
					scrolling = true;
					scrollBarPanel.setVisibility(View.VISIBLE);
					scrollBarPanel.startAnimation(inAnimation);
				}
				invalidate();
			}
			if (onScrollListener != null) {
				onScrollListener.onScrollStateChanged(view, scrollState);
			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			if (scrollBarPanel != null && totalItemCount > 0) {
				if (firstVisibleItem != lastPosition && positionChangedListener != null) {
					lastPosition = firstVisibleItem;
					positionChangedListener.onPositionChanged(ExtendedListView.this, firstVisibleItem, scrollBarPanel);
				}
				layoutScrollBarPanel();
			}
			if (onScrollListener != null) {
				onScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
			}
		}
	};

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		if (scrollBarPanel != null) {
			layoutScrollBarPanel();
		}
	}

	/**
	 * Measures the panel (its text may have changed) and centres it on the scrollbar thumb, kept
	 * inside the list, left of the scrollbar.
	 */
	private void layoutScrollBarPanel() {
		scrollBarPanel.measure(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(getHeight(), MeasureSpec.AT_MOST));
		int panelWidth = scrollBarPanel.getMeasuredWidth();
		int panelHeight = scrollBarPanel.getMeasuredHeight();
		int range = computeVerticalScrollRange();
		int top = 0;
		if (range > 0) {
			int thumbTop = getHeight() * computeVerticalScrollOffset() / range;
			int thumbHeight = getHeight() * computeVerticalScrollExtent() / range;
			top = thumbTop + (thumbHeight - panelHeight) / 2;
		}
		top = Math.max(0, Math.min(top, getHeight() - panelHeight));
		int left = getWidth() - getVerticalScrollbarWidth() - panelWidth;
		scrollBarPanel.layout(left, top, left + panelWidth, top + panelHeight);
		invalidate();
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (scrollBarPanel != null && scrollBarPanel.getVisibility() == View.VISIBLE) {
			drawChild(canvas, scrollBarPanel, getDrawingTime());
		}
	}
}
