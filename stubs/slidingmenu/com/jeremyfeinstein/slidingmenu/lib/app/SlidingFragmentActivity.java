/*
 * Stand-in for com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity of the SlidingMenu
 * library, which no package registry serves. Written from this project's calls only. As in the usual
 * ActionBarSherlock integration it extends SherlockFragmentActivity.
 */
package com.jeremyfeinstein.slidingmenu.lib.app;

import android.view.View;
import android.view.ViewGroup;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

/**
 * The window's content is one SlidingMenu: setContentView puts the activity's layout in its content
 * area and setBehindContentView puts the menu behind it. ActionBarSherlock still installs that
 * SlidingMenu, so its action bar is set up as usual.
 */
public class SlidingFragmentActivity extends SherlockFragmentActivity {

    private SlidingMenu mSlidingMenu;

    public SlidingMenu getSlidingMenu() {
        if (mSlidingMenu == null) {
            mSlidingMenu = new SlidingMenu(this);
        }
        return mSlidingMenu;
    }

    @Override
    public void setContentView(int layoutResID) {
        setContentView(getLayoutInflater().inflate(layoutResID, getSlidingMenu(), false));
    }

    @Override
    public void setContentView(View view) {
        getSlidingMenu().setContent(view);
        attachSlidingMenu();
    }

    public void setBehindContentView(int layoutResID) {
        setBehindContentView(getLayoutInflater().inflate(layoutResID, getSlidingMenu(), false));
    }

    public void setBehindContentView(View view) {
        getSlidingMenu().setMenu(view);
        attachSlidingMenu();
    }

    /** Opens the menu when closed and closes it when open. */
    public void toggle() {
        getSlidingMenu().toggle();
    }

    /** Makes the SlidingMenu the window's content, once. */
    private void attachSlidingMenu() {
        // The library attaches the menu in onPostCreate. It throws an IllegalStateException there
        // unless both setContentView and setBehindContentView were called in onCreate. This stub
        // attaches on the first of either call and checks neither.
        if (getSlidingMenu().getParent() == null) {
            super.setContentView(getSlidingMenu(), new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
    }
}
