/*
 * Stand-in for com.jeremyfeinstein.slidingmenu.lib.SlidingMenu of the SlidingMenu library, which no
 * package registry serves. Written from this project's calls only: it holds the behind view (the menu)
 * and the content, opens and closes the menu at once and tells the listeners. There is no dragging, so
 * the touch mode, the behind scroll scale and the fade degree, which only act during a drag, are taken
 * and left unused.
 */
package com.jeremyfeinstein.slidingmenu.lib;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.FrameLayout;

/**
 * A frame with the behind view under the content. While the menu shows, the behind view is visible and
 * the content is moved aside by the behind width (the frame's width minus the behind offset), to the
 * right in LEFT mode and to the left in RIGHT mode.
 */
public class SlidingMenu extends FrameLayout {

    /** The menu is on the left of the content. */
    public static final int LEFT = 0;
    /** The menu is on the right of the content. */
    public static final int RIGHT = 1;

    public static final int TOUCHMODE_MARGIN = 0;
    public static final int TOUCHMODE_FULLSCREEN = 1;
    public static final int TOUCHMODE_NONE = 2;

    public interface OnOpenListener {
        void onOpen();
    }

    public interface OnClosedListener {
        void onClosed();
    }

    private final FrameLayout mBehind;
    private final FrameLayout mAbove;
    private int mMode = LEFT;
    private int mBehindOffset;
    private int mShadowWidth;
    private Drawable mShadowDrawable;
    private boolean mSlidingEnabled = true;
    private boolean mMenuShowing;
    private OnOpenListener mOpenListener;
    private OnClosedListener mClosedListener;

    public SlidingMenu(Context context) {
        super(context);
        mBehind = new FrameLayout(context);
        mBehind.setVisibility(INVISIBLE);
        mAbove = new FrameLayout(context);
        addView(mBehind, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(mAbove, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /** Puts the view in the content area, in place of the one there before. */
    public void setContent(View view) {
        mAbove.removeAllViews();
        mAbove.addView(view);
    }

    /** Puts the view in the behind (menu) area, in place of the one there before. */
    public void setMenu(View view) {
        mBehind.removeAllViews();
        mBehind.addView(view);
    }

    public void setMode(int mode) {
        // The library's setMode throws an IllegalStateException for a value other than LEFT, RIGHT
        // or LEFT_RIGHT, and LEFT_RIGHT (2) has no constant here. This stub takes any int without
        // a check. An unknown mode then leaves both behind margins at 0, and the content moves to
        // the left as in RIGHT mode.
        mMode = mode;
        updateBehindMargins();
    }

    public void setSlidingEnabled(boolean enabled) {
        mSlidingEnabled = enabled;
    }

    public boolean isSlidingEnabled() {
        return mSlidingEnabled;
    }

    public void setTouchModeAbove(int touchMode) {
    }

    public void setBehindScrollScale(float scale) {
    }

    public void setFadeDegree(float degree) {
    }

    public void setBehindOffsetRes(int resId) {
        mBehindOffset = getResources().getDimensionPixelSize(resId);
        updateBehindMargins();
    }

    public void setShadowWidthRes(int resId) {
        mShadowWidth = getResources().getDimensionPixelSize(resId);
        invalidate();
    }

    public void setShadowDrawable(int resId) {
        mShadowDrawable = getResources().getDrawable(resId);
        invalidate();
    }

    public void setOnOpenListener(OnOpenListener listener) {
        mOpenListener = listener;
    }

    public void setOnClosedListener(OnClosedListener listener) {
        mClosedListener = listener;
    }

    public boolean isMenuShowing() {
        return mMenuShowing;
    }

    /** Opens the menu; does nothing while sliding is disabled or the menu already shows. */
    public void showMenu() {
        if (!mSlidingEnabled || mMenuShowing) {
            return;
        }
        mMenuShowing = true;
        mBehind.setVisibility(VISIBLE);
        updateContentOffset();
        if (mOpenListener != null) {
            mOpenListener.onOpen();
        }
    }

    /** Closes the menu and shows the whole content. */
    public void showContent() {
        if (!mMenuShowing) {
            return;
        }
        mMenuShowing = false;
        mBehind.setVisibility(INVISIBLE);
        updateContentOffset();
        if (mClosedListener != null) {
            mClosedListener.onClosed();
        }
    }

    public void toggle() {
        if (mMenuShowing) {
            showContent();
        } else {
            showMenu();
        }
    }

    /** The behind view spans the frame less the offset, on the side of the mode. */
    private void updateBehindMargins() {
        LayoutParams params = (LayoutParams) mBehind.getLayoutParams();
        params.leftMargin = mMode == RIGHT ? mBehindOffset : 0;
        params.rightMargin = mMode == LEFT ? mBehindOffset : 0;
        mBehind.setLayoutParams(params);
    }

    private void updateContentOffset() {
        int behindWidth = mMenuShowing ? getWidth() - mBehindOffset : 0;
        mAbove.setTranslationX(mMode == LEFT ? behindWidth : -behindWidth);
        invalidate();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // The width is known only now, so the content's offset is set again after each layout.
        updateContentOffset();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        // The shadow lies on the menu along the content's edge.
        if (mMenuShowing && mShadowDrawable != null && mShadowWidth > 0) {
            int edge = (int) (mMode == LEFT ? mAbove.getLeft() + mAbove.getTranslationX()
                    : mAbove.getRight() + mAbove.getTranslationX());
            int left = mMode == LEFT ? edge - mShadowWidth : edge;
            mShadowDrawable.setBounds(left, 0, left + mShadowWidth, getHeight());
            mShadowDrawable.draw(canvas);
        }
    }
}
