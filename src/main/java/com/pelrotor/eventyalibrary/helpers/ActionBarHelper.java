package com.pelrotor.eventyalibrary.helpers;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;

import com.actionbarsherlock.app.ActionBar;

/**
 * Wraps the ActionBar and tracks its visibility and current title layout, so repeated calls only
 * touch what changed.
 */
public class ActionBarHelper {
    /**
     * layoutType holds one of these; its starting value -1 matches none, so the first title call
     * applies every setting.
     */
    private final int   NORMAL_MENU = 1, NORMAL_BACK = 2, CUSTOM_MENU = 3, CUSTOM_BACK = 4;

    String titleText;
    ActionBar           actionBar;
    Boolean             showBack;
    Context             context;
    /**
     * Starts true to match the initially visible bar; hide and show call the ActionBar only on a
     * real change.
     */
    Boolean             isActionBarVisible = true;
    int                 layoutType = -1;
    int menuIcon;
    int backIcon;

    public ActionBarHelper(
            ActionBar receivedActionBar,
            Boolean receivedShowBack,
            Context receivedContext,
            String receivedTitleText,
            int backgroundColor,
            int menuIcon,
            int backIcon) {

        this.menuIcon = menuIcon;
        this.backIcon = backIcon;

        actionBar = receivedActionBar;
        showBack = receivedShowBack;
        context = receivedContext;
        titleText = receivedTitleText;

        // backgroundColor is a color resource id, resolved through the context's resources.
        actionBar.setBackgroundDrawable(new ColorDrawable(context.getResources().getColor(backgroundColor)));

        actionBar.setDisplayUseLogoEnabled(true);
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
        actionBar.setSubtitle(null);
        actionBar.setDisplayHomeAsUpEnabled(false);
        actionBar.setHomeButtonEnabled(true);
    }

    public void hide() {
        if (isActionBarVisible == true) {
            isActionBarVisible = false;
            actionBar.hide();
        }
    }

    // Show action bar if was hidden, else do not do anything
    private void showActionBarIfNeeded() {
        if (isActionBarVisible == false) {
            isActionBarVisible = true;
            actionBar.show();
        }
    }

    /**
     * layoutTitle is a layout resource id; it is applied only when coming from a normal title or
     * the initial state.
     */
    public void setCustomTitle(int layoutTitle, Boolean backEnabled) {

        showActionBarIfNeeded();

        // Set onl when the type is not changed - the type can change from normal to back or
        // viceversa, everything else stays the same
        if (layoutType != CUSTOM_MENU && layoutType != CUSTOM_BACK) {
            actionBar.setTitle(null);
            actionBar.setDisplayShowCustomEnabled(true);
            actionBar.setCustomView(layoutTitle);
        }

        if (backEnabled == true) {
            // If this type is not set, set it
            if (layoutType != CUSTOM_BACK) {
                // The logo serves as the navigation icon: backIcon when back is enabled, menuIcon
                // otherwise.
                actionBar.setLogo(backIcon);
                layoutType = CUSTOM_BACK;
            }
        } else {
            if (layoutType != CUSTOM_MENU) {
                actionBar.setLogo(menuIcon);
                layoutType = CUSTOM_MENU;
            }

        }
    }

    public void setNormalTitle(String title, Boolean backEnabled) {

        showActionBarIfNeeded();

        // Set onl when the type is not changed - the type can change from normal to back or
        // viceversa, everything else stays the same
        if (layoutType != NORMAL_BACK && layoutType != NORMAL_MENU) {
            actionBar.setDisplayShowCustomEnabled(false);
        }

        // The title text is reapplied on every call, unlike the logo and the custom view setting.
        setTitle(title);

        if (backEnabled == true) {
            // If this type is not set, set it
            if (layoutType != NORMAL_BACK) {
                actionBar.setLogo(backIcon);
                layoutType = NORMAL_BACK;
            }
        } else {
            if (layoutType != NORMAL_MENU) {
                actionBar.setLogo(menuIcon);
                layoutType = NORMAL_MENU;
            }

        }
    }

    public String getTitleText() {
        return titleText;
    }

    private void setTitle(String titleText) {
        actionBar.setTitle(titleText);
        this.titleText = titleText;
    }
}
