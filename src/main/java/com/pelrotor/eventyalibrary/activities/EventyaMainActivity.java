/*
 * Hosts the app's screens in one content frame beside a sliding left menu. Navigation goes through
 * newFragment, which builds the fragment for a content type and may first clear the back stack or
 * show or hide the menu, and then through switchContent, which swaps that fragment in under a
 * back-stack entry tagged with its class name. onCreate loads shared typefaces, the action bar
 * helper and the image loader, decides whether the menu can slide, restores or creates the menu
 * fragment, and starts at the load-settings screen. Back and home presses pop the back stack, and
 * fall back to toggling the menu or showing an exit dialog. onStop and onResume measure time spent
 * in the background and reload settings after a long absence.
 */
package com.pelrotor.eventyalibrary.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.format.Time;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.crittercism.app.Crittercism;
import com.pelrotor.eventyalibrary.R;
import com.pelrotor.eventyalibrary.fragments.DynamicFragmentRoot;
import com.pelrotor.eventyalibrary.fragments.FragmentSettings;
import com.pelrotor.eventyalibrary.fragments.LoadSettingsFragment;
import com.pelrotor.eventyalibrary.fragments.SplashscreenFragment;
import com.pelrotor.eventyalibrary.helpers.ActionBarHelper;
import com.pelrotor.eventyalibrary.helpers.ContentTypeHelpers;
import com.pelrotor.eventyalibrary.helpers.images.ImagesHelper;
import com.pelrotor.eventyalibrary.menus.DynamicMenuLeftFragment;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity;
import com.nostra13.universalimageloader.core.ImageLoader;

public class EventyaMainActivity extends SlidingFragmentActivity {
    private final String SCREEN_NAME = "Main Activity";
    /**
     * this interface is used as a delegate to propagate onActivityResult down
     * the fragment chain
     */
    public static onActivityResultInterface onActivityResultDelegate = null;
    /**
     * Last fragment handed to switchContent; saved and restored across recreation so onCreate does
     * not start over.
     */
    private Fragment mContent = null;
    /**
     * Left menu fragment created in setMenu; showLeftMenu and hideLeftMenu need it to be non-null.
     */
    private Fragment mMenu = null;
    private Boolean isMenuVisible = true;
    /**
     * Static typefaces shared with other classes; they are rebuilt from assets on every onCreate.
     */
    public static Typeface typefaceRoboto;
    public static Typeface typefaceRobotoBold;
    /**
     * Set to true on the first ROOT request that is handled while rootOpened is false, and never
     * set back to false here.
     */
    private Boolean hasPassedSplashscreen = false;

    /**
     * True once a non-dynamic root has been shown; it makes later ROOT requests trim the back
     * stack instead of starting fresh. LOAD_SETTINGS clears it.
     */
    private Boolean rootOpened = false;

    private ActionBarHelper actionBarController;

    /**
     * Time of the last onStop; onResume compares against it to decide whether to reload settings.
     */
    private Time appStopTime = null;

    /**
     * True between onResume and onStop.
     */
    private Boolean isActive = false;

    public Boolean isActive() {
        return isActive;
    }

    private void showLeftMenu() {
        // The isMenuVisible guard keeps repeated calls from committing duplicate show
        // transactions; hideLeftMenu mirrors it.
        if (!isMenuVisible) {
            getSlidingMenu().setSlidingEnabled(true);
            getSlidingMenu().setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.show(mMenu);
            ft.commit();
            isMenuVisible = true;
        }
    }

    private void hideLeftMenu() {
        if (isMenuVisible) {
            getSlidingMenu().setSlidingEnabled(false);
            getSlidingMenu().setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.hide(mMenu);
            ft.commit();
            isMenuVisible = false;
        }
    }

    public void switchNewFragment(int type, String itemFilter, String itemId, Object object, String name) {

        Log.e("switch new fragment",
                ContentTypeHelpers.getContentTypeName(type) + " ,filter = " + itemFilter + " , id = " + itemId);
        // newFragment may pop the back stack or change menu visibility before it returns, so those
        // effects happen before the new fragment is pushed.
        Fragment fragment = newFragment(type, itemFilter, itemId, object, name);

        switchContent(fragment);
    }

    public Boolean hasPassedSplashscreen() {
        return hasPassedSplashscreen;
    }

    public void hideTitleBar() {
        actionBarController.hide();
    }

    public void setCustomTitle(int layoutTitle, Boolean backEnabled) {
        Log.e("Title = custom", "" + this.getSupportFragmentManager().getBackStackEntryCount());
        actionBarController.setCustomTitle(layoutTitle, backEnabled);
    }

    public void setTitle(String title, Boolean backEnabled) {
        Log.e("Title = " + title, "" + this.getSupportFragmentManager().getBackStackEntryCount());

        actionBarController.setNormalTitle(title, backEnabled);

    }

    /**
     * Types ROOT, LEFT_MENU, SPLASHSCREEN, LOAD_SETTINGS and SETTINGS are handled here; all others,
     * and ROOT or LEFT_MENU when they do not return early, go to newEventyaFragment.
     */
    public Fragment newFragment(int type, String itemFilter, String itemId, Object object, String name) {

        // Here the back stack is emptied before switchContent pushes the new entry, so that
        // fragment ends up as the only entry.
        if (type == ContentTypeHelpers.ROOT) {
            if (rootOpened) {
                // Pops until one entry remains (four entries become one), then falls through so
                // newEventyaFragment supplies the root fragment.
                emptyBackstackUpToRoot();
            } else {

                hasPassedSplashscreen = true;
                showLeftMenu();

                // A dynamic root leaves rootOpened false, so every later ROOT request takes this
                // path again and empties the whole back stack.
                if (AppController.getInstance().getEventyaResources().isHasDynamicRootPage()) {
                    emptyBackstack();
                    return new DynamicFragmentRoot();
                } else {
                    rootOpened = true;
                }

            }

        } else if (type == ContentTypeHelpers.LEFT_MENU) {
            // Without a dynamic menu this falls through, and newEventyaFragment supplies the menu
            // fragment.
            if (AppController.getInstance().getEventyaResources().isHasDynamicMenu()) {
                return new DynamicMenuLeftFragment();
            }
        } else if (type == ContentTypeHelpers.SPLASHSCREEN) {
            hideLeftMenu();
            emptyBackstack();
            return new SplashscreenFragment();

        } else if (type == ContentTypeHelpers.LOAD_SETTINGS) {

            hideLeftMenu();
            emptyBackstack();
            // Resetting this makes the next ROOT request show the menu and start fresh, as on the
            // first launch.
            rootOpened = false;
            return new LoadSettingsFragment();

        } else if (type == ContentTypeHelpers.SETTINGS) {
            return new FragmentSettings();
        }
        return newEventyaFragment(type, itemFilter, itemId, object, name);
    }

    /**
     * In this class it returns null, so newFragment yields null for any type not handled there
     * unless a subclass overrides this protected method.
     */
    protected Fragment newEventyaFragment(int type, String itemFilter, String itemId, Object object, String name) {
        return null;
    }

    public void setAndRefreshContentView() {
        setContentView(R.layout.responsive_content_frame);

    }

    public void refreshFragment(Fragment fragmentSettings) {
        // Finds the live instance by its class-name tag, which matches the tag switchContent gives
        // when it replaces content. Detaching and then attaching it in one transaction makes the
        // fragment rebuild its view.
        Fragment currentFragment = getSupportFragmentManager().findFragmentByTag(fragmentSettings.getClass().getName());

        FragmentTransaction fragTransaction = getSupportFragmentManager().beginTransaction();
        fragTransaction.detach(currentFragment);
        fragTransaction.attach(currentFragment);
        fragTransaction.commit();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Reads the crash-reporting id from the app's resource provider, so AppController must
        // already be set up when this activity is created.
        Crittercism
                .initialize(getApplicationContext(), getString(AppController.getInstance().getEventyaResources()
                        .getCrittercismId()));

        setAndRefreshContentView();

        typefaceRoboto = Typeface.createFromAsset(getAssets(), "fonts/roboto_condensed_regular.ttf");
        typefaceRobotoBold = Typeface.createFromAsset(getAssets(), "fonts/roboto_condensed_bold.ttf");

        actionBarController = new ActionBarHelper(getSupportActionBar(), false, getApplicationContext(), getResources()
                .getString(AppController.getInstance().getEventyaResources().getAppName()), AppController.getInstance()
                .getEventyaResources().getActionBarBackgroundColor(), AppController.getInstance().getEventyaResources()
                .getActionBarMenuIcon(), AppController.getInstance().getEventyaResources().getActionBarBackIcon());
        // The bar starts hidden; setTitle and setCustomTitle update it later.
        actionBarController.hide();

        ImagesHelper.initImageLoader(getApplicationContext());
        ImageLoader.getInstance().handleSlowNetwork(true);

        /* left side menu */
        if (findViewById(R.id.menu_frame) == null) {
            // The content layout has no menu_frame, so the menu layout goes behind the content and
            // can slide open.
            setBehindContentView(R.layout.menu_frame);
            getSlidingMenu().setSlidingEnabled(true);
        } else {
            // The content layout already holds menu_frame, so an empty view goes behind it and
            // sliding is turned off.
            View v = new View(this);
            setBehindContentView(v);
            getSlidingMenu().setSlidingEnabled(false);
            getSlidingMenu().setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);
        }

        if (savedInstanceState != null) {
            mContent = getSupportFragmentManager().getFragment(savedInstanceState, "mContent");
            mMenu = getSupportFragmentManager().getFragment(savedInstanceState, "mMenu");
            // The restored menu fragment goes behind a new sliding menu, which is set up again.
            setMenu();
        }
        if (mContent == null && getSupportFragmentManager().getBackStackEntryCount() == 0) {
            // setMenu must run before newFragment(LOAD_SETTINGS), because hideLeftMenu shows or
            // hides mMenu.
            setMenu();
            // start with the load settings screen
            Fragment fragment = newFragment(ContentTypeHelpers.LOAD_SETTINGS, null, null, null, null);

            // newFragment returns a non-null LoadSettingsFragment for LOAD_SETTINGS, so this call
            // is safe to make without a check.
            fragment.setRetainInstance(true);

            switchContent(fragment);
        }

    }

    private void setMenu() {
        // Only creates and adds the menu when none exists; after a restore the saved fragment is
        // reused. The sliding menu is configured again on every call because onCreate builds a new
        // one each time.
        if (mMenu == null) {

            mMenu = newFragment(ContentTypeHelpers.LEFT_MENU, null, null, null, null);

            // Added under the tag "mMenu" in menu_frame. The commit allows state loss, so it does
            // not throw if state has already been saved.
            this.getSupportFragmentManager().beginTransaction()
                    .add(R.id.menu_frame, mMenu, "mMenu").commitAllowingStateLoss();
        }

        SlidingMenu sm = getSlidingMenu();
        sm.setBehindOffsetRes(R.dimen.slidingmenu_offset);
        sm.setShadowWidthRes(R.dimen.shadow_width);
        sm.setShadowDrawable(R.drawable.shadow);
        sm.setBehindScrollScale(0.25f);
        sm.setFadeDegree(0.25f);

        setMenuChangeListeners();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putString("WORKAROUND_FOR_BUG_19917_KEY", "WORKAROUND_FOR_BUG_19917_VALUE");
        super.onSaveInstanceState(outState);
        // Read back in onCreate. A content fragment popped off the back stack is no longer in the
        // manager and is not written; the restored back stack still keeps onCreate from starting
        // over.
        if (mContent != null && mContent.isAdded()) {
            getSupportFragmentManager().putFragment(outState, "mContent", mContent);
        }
        if (mMenu != null) {
            getSupportFragmentManager().putFragment(outState, "mMenu", mMenu);
        }
    }

    private void setMenuChangeListeners() {
        // Hides the map while the menu is open and shows it again once the menu closes; both calls
        // only act below API 16 and when map_wrapper exists.
        getSlidingMenu().setOnOpenListener(new SlidingMenu.OnOpenListener() {
            @Override
            public void onOpen() {

                hideMapIfOldAndroid();
            }
        });

        getSlidingMenu().setOnClosedListener(new SlidingMenu.OnClosedListener() {

            @Override
            public void onClosed() {
                showMapIfOldAndroid();
            }
        });

    }

    public void hideMapIfOldAndroid() {
        if (Build.VERSION.SDK_INT < 16 && findViewById(R.id.map_wrapper) != null) {

            findViewById(R.id.map_wrapper).setVisibility(View.GONE);
        }
    }

    public void showMapIfOldAndroid() {
        if (Build.VERSION.SDK_INT < 16 && findViewById(R.id.map_wrapper) != null) {
            findViewById(R.id.map_wrapper).setVisibility(View.VISIBLE);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:

                // Passing null marks this as the home button, so at the bottom of the stack the
                // menu toggles instead of the exit dialog appearing.
                goToPreviousPage(null);
        }

        return super.onOptionsItemSelected(item);
    }

    public void goToPreviousPage(final Boolean isBackPressed) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        // With two or more entries the top one is popped. One entry counts as the bottom, so the
        // first screen is never popped by back or home.
        if (fragmentManager != null && fragmentManager.getBackStackEntryCount() > 1) {
            try {
                // Any exception from the pop is caught and ignored, leaving the stack as it was.
                fragmentManager.popBackStackImmediate();
            } catch (Exception e) {
            }
        } else {
            if (isBackPressed == null) {
                EventyaMainActivity.this.toggle();
            } else {

                new AlertDialog.Builder(this)
                        .setTitle(
                                AppController.getInstance().getEventyaResources()
                                        .getExitAppTitle())
                        .setMessage(
                                AppController.getInstance().getEventyaResources()
                                        .getExitAppMessage())
                        .setNegativeButton(
                                AppController.getInstance().getEventyaResources()
                                        .getExitAppCancel(),
                                null)
                        .setPositiveButton(
                                AppController.getInstance().getEventyaResources()
                                        .getExitAppConfirm(),
                                new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface arg0, int arg1) {
                                        EventyaMainActivity.this.finish();

                                    }
                                }).create().show();
            }

        }
        // The fade is applied on every call, including when the dialog is shown or the menu
        // toggles.
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    public void emptyBackstack() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        // The loop also stops when popBackStackImmediate returns false, so it cannot spin when
        // nothing can be popped.
        while (fragmentManager.getBackStackEntryCount() > 0 && fragmentManager.popBackStackImmediate()) {
        }
    }

    public void emptyBackstackUpToRoot() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        // Same as emptyBackstack but keeps the bottom entry: three entries become one.
        while (fragmentManager.getBackStackEntryCount() > 1 && fragmentManager.popBackStackImmediate()) {
        }
    }

    public void switchContent(final Fragment fragment) {
        // mContent is set before the commit, so onSaveInstanceState sees the new fragment even
        // while its transaction is still pending.
        mContent = fragment;
        // Both the back-stack name and the tag are the class name, which refreshFragment relies
        // on; two instances of one class share a tag.
        getSupportFragmentManager().beginTransaction().addToBackStack(fragment.getClass().getName())
                .replace(R.id.content_frame, fragment, fragment.getClass().getName()).commitAllowingStateLoss();

        final Handler h = new Handler();
        // Closes the sliding menu 50 ms after the replace is queued, so picking an item from the
        // open menu reveals the new content.
        h.postDelayed(new Runnable() {
            @Override
            public void run() {
                getSlidingMenu().showContent();
            }
        }, 50);

    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (onActivityResultDelegate != null) {
            onActivityResultDelegate.mainActivity_OnActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onBackPressed() {
        // Passing true turns the bottom-of-stack case into the exit confirmation dialog instead of
        // a menu toggle.
        goToPreviousPage(true);
    }

    @Override
    public boolean onKeyUp(final int keyCode, final KeyEvent event) {
        // The hardware menu key opens or closes the sliding menu and consumes the event.
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            this.toggle();
            return true;
        } else {
            return super.onKeyUp(keyCode, event);
        }
    }

    @Override
    protected void onStop() {
        isActive = false;
        appStopTime = new Time();
        appStopTime.setToNow();
        super.onStop();
    }

    @Override
    protected void onResume() {
        super.onResume();
        isActive = true;
        if (appStopTime != null) {
            Time openTime = new Time();
            openTime.setToNow();
            // Example: stopped at 10:00:00 and resumed at 10:03:01 gives 181000 ms, which is above
            // 180000, so settings reload. Resuming at 10:02:59 does not trigger a reload.
            long diff = openTime.toMillis(false) - appStopTime.toMillis(false);
            // reload settings after more than three minutes in the background
            if (diff > 60L * 1000L * 3L) {
                // Goes through switchNewFragment, so the menu is hidden, the back stack is emptied
                // and rootOpened is reset before the load-settings screen is pushed.
                switchNewFragment(ContentTypeHelpers.LOAD_SETTINGS, null, null, null, null);
            }
        }

    }

    /**
     * interface used as a delegate to propragate the onActivityResult down the
     * fragment chain
     *
     */
    public interface onActivityResultInterface {
        /**
         * Called from onActivityResult after the activity's own handling, with the same three
         * arguments unchanged.
         */
        public void mainActivity_OnActivityResult(final int requestCode, final int resultCode, final Intent data);
    }
}
