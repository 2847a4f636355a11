/*
 * Hosts a content frame and a right-hand sliding menu whose fragments sit on the support fragment
 * manager's back stack, each entry named and tagged with the fragment's class name. switchContent
 * pops back to an existing entry or adds a new one, goToPreviousPage pops one entry or clears back
 * to the base, and goBackSetup with updateActionBarButton then read the top entry to set the title
 * and the home button form. Visible labels are read from the JSON app resources held by
 * AppController. The cart indicator is driven by two Volley requests, one reading the cart and one
 * adding a product, and showBasketCase decides whether a cart reply may show it.
 */
package com.wellenix;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.JsonObjectRequest;
import com.facebook.Session;
import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.Tracker;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.pelrotor.eventyalibrary.helpers.Utils;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.wellenix.GCM.GCMUtils;
import com.wellenix.fragments.FragmentLogin;
import com.wellenix.fragments.FragmentMyBasket;
import com.wellenix.fragments.FragmentOrderSentSuccessfully;
import com.wellenix.fragments.FragmentRoot;
import com.wellenix.fragments.FragmentWebview;
import com.wellenix.fragments.MenuRightFragment;
import com.wellenix.helpers.ActionBarHelper;
import com.wellenix.helpers.DeviceUtils;
import com.wellenix.helpers.ImagesHelper;
import com.wellenix.helpers.Utils_Local;

import java.util.HashMap;

import org.json.JSONObject;

public final class MainActivity extends SlidingFragmentActivity {
  
  /**
   * Loaded from the bundled asset in onCreate; static, so it holds the font of the last activity
   * created.
   */
  public static Typeface tf;
  /**
   * Assigned here only when restoring saved state; when it stays null and the back stack is empty,
   * onCreate builds the root fragment.
   */
  public Fragment mContent = null;
  public Fragment mMenu = null;
  private ActionBarHelper actionBarController;
  private TextView cart_indicator;
  private View cart_indicator_placeholder;
  private Animation bounceCartIn;

  private Menu actionBarMenu;

  private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
  private AsyncTask<Void, Void, Void> mRegisterTask;
  private String TAG = MainActivity.class.getName();

  /**
   * Set at the start of onCreate and returned by getInstance, so it points at the most recently
   * created activity.
   */
  private static MainActivity mActivity;
  private String currentFragmentName;

  /**
   * Boxed, and set to true in onCreate before onResume unboxes it, so onResume depends on onCreate
   * having run first.
   */
  private Boolean getProductsInBasketFlag;

  public Session session;
  /**
   * Gate read by handleCartResponse: hideBasketButton clears it, while
   * updateBasketCaseButtonView(true) and a successful add set it.
   */
  private boolean showBasketCase = true;

  /**
   * Assigned only when the layout has no inline menu frame, so it stays unset on layouts that show
   * the menu in place.
   */
  public static SlidingMenu slidingMenu;



  @Override
  protected void onResume() {

    // The flag stays true unless set elsewhere, so the cart count is fetched again on every
    // resume.
    if (getGetProductsInBasketFlag()) {
      getProductsInBasket();
    }

    // Before onCreateOptionsMenu runs, actionBarMenu is null and this call changes nothing;
    // onCreateOptionsMenu repeats it once the menu exists.
    showRightActionItem();

    handleDeviceServerRegistration();

    super.onResume();
  }

  public synchronized static MainActivity getInstance() {
    return mActivity;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Set before any view or request work, because later steps such as addToCart pass
    // getInstance() to the loading indicator.
    mActivity = this;

    setGetProductsInBasketFlag(true);

    setTitle(R.string.app_name);

    setContentView(R.layout.responsive_content_frame);


    // Copies the user's dynamic resources in only when none are loaded yet. Later label lookups
    // chain optJSONObject on these resources and expect each named section to exist.
    if (AppController.getInstance().getAppResources() == null
        && AppController.getInstance().getCurrentUser().getDynamicAppResources() != null) {
      AppController.getInstance().setAppResources(
          AppController.getInstance().getCurrentUser().getDynamicAppResources());
    }


    // google analytics
    Tracker tracker =
        GoogleAnalytics.getInstance(MainActivity.this).getTracker(
            getResources().getString(R.string.ga_trackingId));
    HashMap<String, String> params = new HashMap<String, String>();
    // "&cd" is the Analytics screen-name field, so the app-view hit is recorded under that name.
    params.put("&cd", "Android: Campaigns");
    tracker.send(MapBuilder.createAppView().setAll(params).build());


    bounceCartIn = AnimationUtils.loadAnimation(this, R.anim.bounce_cart_in);

    setActionBarController(new ActionBarHelper(getSupportActionBar(), false,
        getApplicationContext(), getResources().getString(R.string.app_name)));

    tf = Typeface.createFromAsset(getAssets(), "fonts/pt_sans_regular.ttf");

    cart_indicator = (TextView) findViewById(R.id.cart_indicator);
    cart_indicator.setTypeface(tf);
    cart_indicator_placeholder = findViewById(R.id.cart_indicator_placeholder);
    // Tapping the cart bar opens the basket, titled from the cart section's layer options.
    cart_indicator_placeholder.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        Fragment fragment = new FragmentMyBasket();
        Bundle bundle = new Bundle();
        bundle.putString("itemName", AppController.getInstance()
            .getAppResources().optJSONObject("cart")
            .optJSONObject("layer_options")
            .optString("title"));
        fragment.setArguments(bundle);
        fragment.setRetainInstance(true);

        // switch the current fragment with this one
        switchContent(fragment);
      }
    });
    // initialize the image loader
    ImagesHelper.initImageLoader(getApplicationContext());
    ImageLoader.getInstance().handleSlowNetwork(true);

    // set the Behind View
    if (findViewById(R.id.menu_frame) == null) {
      setBehindContentView(R.layout.menu_frame);
      slidingMenu = getSlidingMenu();
      getSlidingMenu().setSlidingEnabled(true);
    } else {
      // add a dummy view
      View v = new View(this);
      setBehindContentView(v);
      getSlidingMenu().setSlidingEnabled(false);
    }

    // customize the SlidingMenu
    getSlidingMenu().setMode(SlidingMenu.RIGHT);
    getSlidingMenu().setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
    getSlidingMenu().setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);


    if (savedInstanceState != null) {
      mContent = getSupportFragmentManager().getFragment(savedInstanceState, "mContent");
      mMenu = getSupportFragmentManager().getFragment(savedInstanceState, "mMenu");
      setCurrentFragmentName(savedInstanceState.getString("actionBarTitle"));
    }

    // Builds the root fragment only on a fresh start, when nothing was restored and the back stack
    // is empty.
    if (mContent == null && getSupportFragmentManager().getBackStackEntryCount() == 0) {
      // initial setup

      Fragment fragment = new FragmentRoot();
      Bundle bundle = new Bundle();
      bundle.putString("itemName", getResources().getString(R.string.app_name));
      bundle.putInt("mPos", 0);
      // add bundle to fragment
      fragment.setArguments(bundle);
      fragment.setRetainInstance(true);

      // switch the current fragment with this one
      switchContent(fragment);
    }

    if (mMenu == null) {
      mMenu = new MenuRightFragment();
      mMenu.setRetainInstance(true);
      // The menu is also added with addToBackStack, so on a fresh start the base state holds two
      // entries, root and menu; the count of 2 tested in several methods relies on this.
      getSupportFragmentManager().beginTransaction().addToBackStack(mMenu.getClass().getName())
          .add(R.id.menu_frame, mMenu, mMenu.getClass().getName()).commitAllowingStateLoss();
    }

    // customize the SlidingMenu
    SlidingMenu sm = getSlidingMenu();
    sm.setBehindOffsetRes(R.dimen.slidingmenu_offset);
    sm.setShadowWidthRes(R.dimen.shadow_width);
    sm.setShadowDrawable(R.drawable.shadow);
    sm.setBehindScrollScale(0.25f);
    sm.setFadeDegree(0.25f);
    updateActionBarButton();

    // A restored title means state was recreated; the title then shows the daily campaigns label
    // rather than the restored name.
    if (getCurrentFragmentName() != null) {
      getActionBarController().showTitle(
          AppController.getInstance().getAppResources()
              .optJSONObject("sliding_menu")
              .optJSONObject("daily_campaigns")
              .optString("label"));
    }

  }

  @Override
  protected void onDestroy() {

    if (mRegisterTask != null) {
      mRegisterTask.cancel(true);
    }

    // Only requests queued with this TAG are cancelled; addToCart tags its request, while
    // getProductsInBasket queues without a tag.
    AppController.getInstance().cancelPendingRequests(TAG);
    super.onDestroy();
  }

  /**
   * Pops entries until only the two base entries remain. The loop reads the count again after each
   * pop; with 5 entries it pops 3 times. The basket indicator is then allowed again and the cart
   * is refetched.
   */
  public void goToRootFragment_ClearBackStack() {
    FragmentManager fragmentManager = getSupportFragmentManager();

    if (fragmentManager != null) {
      if (fragmentManager.getBackStackEntryCount() > 2) {
        for (int i = fragmentManager.getBackStackEntryCount(); i > 2; i = fragmentManager
            .getBackStackEntryCount()) {
          fragmentManager.popBackStackImmediate();
        }

      }
    }

    updateBasketCaseButtonView(true);
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {

    // State holder for bug 19917
    outState.putString("WORKAROUND_FOR_BUG_19917_KEY", "WORKAROUND_FOR_BUG_19917_VALUE");

    // save the actionBar title
    outState.putString("actionBarTitle", getCurrentFragmentName());

    super.onSaveInstanceState(outState);
  }


  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    super.onCreateOptionsMenu(menu);
    getSupportMenuInflater().inflate(R.menu.right_menu, menu);

    // The first item of the right menu gets the login label from resources; the menu is kept so
    // the show and hide methods below can toggle its items.
    menu.getItem(0).setTitle(
        AppController.getInstance().getAppResources()
            .optJSONObject("general")
            .optJSONObject("login_btn")
            .optString("label"));
    actionBarMenu = menu;

    showRightActionItem();

    return true;
  }

  /**
   * Logged-in users get the menu toggle and sliding; others get the login button with sliding
   * turned off.
   */
  public void showRightActionItem() {
    if (AppController.getInstance().getCurrentUser().getUserIsLoggedIn()) {
      showRightMenuActionButton();
    } else {
      showLoginActionButton();
    }
  }

  /**
   * Hides both action items and turns sliding off; like the two methods below it does nothing
   * before the options menu exists.
   */
  public void hideRightActionItem() {
    if (actionBarMenu != null) {
      actionBarMenu.findItem(R.id.right_menu).setVisible(false);
      actionBarMenu.findItem(R.id.button_right_login).setVisible(false);
      getSlidingMenu().setSlidingEnabled(false);
    }
  }

  public void showLoginActionButton() {
    if (actionBarMenu != null) {
      actionBarMenu.findItem(R.id.right_menu).setVisible(false);
      actionBarMenu.findItem(R.id.button_right_login).setVisible(true);
      getSlidingMenu().setSlidingEnabled(false);
    }
  }

  public void showRightMenuActionButton() {
    if (actionBarMenu != null) {
      actionBarMenu.findItem(R.id.right_menu).setVisible(true);
      actionBarMenu.findItem(R.id.button_right_login).setVisible(false);

      getSlidingMenu().setSlidingEnabled(true);

      // The menu fragment is found by its class-name tag, set when onCreate added it, and its top
      // email is refreshed if it is attached.
      Fragment _menuRightFragment =
          getSupportFragmentManager().findFragmentByTag(MenuRightFragment.class.getName());
      if (_menuRightFragment != null) {
        ((MenuRightFragment) _menuRightFragment).setRightMenuTopEmail();
      }
    }
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    switch (item.getItemId()) {
      case android.R.id.home:
        goToPreviousPage(null);
        break;

      case R.id.right_menu:
        toggle();
        break;

      case R.id.button_right_login:

        Fragment fragment = new FragmentLogin();

        Bundle bundle = new Bundle();
        bundle.putString("itemName", AppController.getInstance()
            .getAppResources().optJSONObject("login_register")
            .optJSONObject("login")
            .optJSONObject("layer_options")
            .optString("title"));
        fragment.setArguments(bundle);
        fragment.setRetainInstance(true);

        // switch the current fragment with this one
        switchContent(fragment);

        break;
    }

    // The base class result is returned for every item, including the three handled here.
    return super.onOptionsItemSelected(item);
  }

  /**
   * Reads the top back stack entry first, so the stack must not be empty. Leaving the basket turns
   * the basket indicator back on. With an order-sent or webview fragment present it clears back to
   * the base; otherwise it pops one entry above the base, or at the base asks whether to exit.
   * goBackSetup then refreshes the title and button from the new top entry.
   */
  public void goToPreviousPage(Boolean isBackPressed) {
    // check to see if you need to show the cart button or not
    if (getSupportFragmentManager()
        .getBackStackEntryAt(getSupportFragmentManager().getBackStackEntryCount() - 1).getName()
        .compareToIgnoreCase((FragmentMyBasket.class.getName())) == 0) {
      updateBasketCaseButtonView(true);
    }

    Utils.hideSoftKeyboard(this);

    FragmentManager fragmentManager = getSupportFragmentManager();
    if (fragmentManager.findFragmentByTag(FragmentOrderSentSuccessfully.class.getName()) == null
        && fragmentManager.findFragmentByTag(FragmentWebview.class.getName()) == null) {
      // More than the two base entries means there is a page to pop; any exception from the pop is
      // ignored and goBackSetup still runs.
      if (fragmentManager != null && fragmentManager.getBackStackEntryCount() > 2) {
        try {
          fragmentManager.popBackStackImmediate();
        } catch (Exception e) {}
      } else {
        // Exit is confirmed by a dialog built from the application_exit labels; only the positive
        // button finishes the activity, and cancel just closes the dialog.
        new AlertDialog.Builder(this)
            .setTitle(
                AppController.getInstance().getAppResources()
                    .optJSONObject("application_exit")
                    .optJSONObject("layer_options")
                    .optString("title"))
            .setMessage(
                AppController.getInstance().getAppResources()
                    .optJSONObject("application_exit")
                    .optJSONObject("message")
                    .optString("label"))
            .setNegativeButton(
                AppController.getInstance().getAppResources()
                    .optJSONObject("application_exit")
                    .optJSONObject("cancel_btn")
                    .optString("label"), null)
            .setPositiveButton(
                AppController.getInstance().getAppResources()
                    .optJSONObject("application_exit")
                    .optJSONObject("accept_btn")
                    .optString("label"), new DialogInterface.OnClickListener() {
              @Override
              public void onClick(DialogInterface dialog, int i) {
                finish();
              }
            }).create().show();
      }
    }
    else {
      goToRootFragment_ClearBackStack();
    }

    goBackSetup();

  }

  /**
   * The top entry name is the class name that switchContent and onCreate also used as the fragment
   * tag, so it finds the visible fragment. If no fragment has that tag the root fragment is used,
   * and without an itemName argument the title falls back to the app name.
   */
  public void goBackSetup() {
    // gives the title of the prev fragment
    String tag =
        getSupportFragmentManager()
            .getBackStackEntryAt(getSupportFragmentManager().getBackStackEntryCount() - 1)
            .getName();
    String tag_root = FragmentRoot.class.getName();

    Fragment currentFragment = null;
    if (getSupportFragmentManager().findFragmentByTag(tag) != null) {
      currentFragment = getSupportFragmentManager().findFragmentByTag(tag);
    } else {
      currentFragment = getSupportFragmentManager().findFragmentByTag(tag_root);
    }

    if (currentFragment != null && currentFragment.getArguments() != null
        && currentFragment.getArguments().getString("itemName") != null) {
      setCurrentFragmentName(currentFragment.getArguments().getString(
          "itemName"));
    } else {
      setCurrentFragmentName(getString(R.string.app_name));
    }
    getActionBarController().showTitle(getCurrentFragmentName());

    updateActionBarButton();
    overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
  }

  /**
   * turns the basket icon to visible or invisible
   * 
   * @param showBasket
   */
  public void updateBasketCaseButtonView(Boolean showBasket) {
    showBasketCase = showBasket;
    getProductsInBasket();
  }

  /**
   * Switch the Main Content View's content by adding the fragment in a transaction
   * 
   * @param fragment - fragment to be displayed
   */
  public void switchContent(Fragment fragment) {
    String fragmentClassName = fragment.getClass().getName();

    String fragmentUserReadableName =
            fragment.getArguments().getString("itemName");

    setCurrentFragmentName(fragmentUserReadableName);

    boolean fragmentPopped =
        getSupportFragmentManager().popBackStackImmediate(fragmentClassName, 0);

    if (!fragmentPopped && getSupportFragmentManager().findFragmentByTag(fragmentClassName) == null) {
      fragment.setRetainInstance(true);
      getSupportFragmentManager().beginTransaction().addToBackStack(fragmentClassName)
          .add(R.id.content_frame, fragment, fragmentClassName).commitAllowingStateLoss();
    }

    closeMenuUpdateTitleBar(null);

  }

  /**
   * The menu closes 50 ms later through a Handler; a null title means the current fragment name is
   * shown.
   */
  public void closeMenuUpdateTitleBar(String newTitle) {

    Handler h = new Handler();
    h.postDelayed(new Runnable() {
      @Override
      public void run() {
        getSlidingMenu().showContent();
      }
    }, 50);

    updateActionBarButton();
    getActionBarController().showTitle(newTitle == null ? getCurrentFragmentName() : newTitle);

  }

  private void updateActionBarButton() {
    // Runs queued commits first, since commitAllowingStateLoss does not apply at once and the
    // count below must include them.
    getSupportFragmentManager().executePendingTransactions();

    // Two entries is the base state, so the button acts as the menu; order-sent and webview pages
    // show a home button, all other pages a back button.
    if (getSupportFragmentManager().getBackStackEntryCount() == 2) {
      getActionBarController().showButtonAsMenu();
    } else {

      if (getSupportFragmentManager().findFragmentByTag(
          FragmentOrderSentSuccessfully.class.getName()) == null
          && getSupportFragmentManager().findFragmentByTag(FragmentWebview.class.getName()) == null) {
        getActionBarController().showButtonAsBack();
      } else {
        getActionBarController().showButtonAsHome();
      }

    }

  }

  public String getCurrentFragmentName() {
    return currentFragmentName;
  }

  public void setCurrentFragmentName(String fragmentName) {
    this.currentFragmentName = fragmentName;
  }

  @Override
  public void onBackPressed() {
    goToPreviousPage(true);
  }

  /**
   * the phone MENU key toggles the sliding menu
   */
  @Override
  public boolean onKeyUp(int keyCode, KeyEvent event) {
    boolean handled = false;

    // operations on special keys
    switch (keyCode) {
      case KeyEvent.KEYCODE_MENU:
        if (getSlidingMenu().isSlidingEnabled()) {
          toggle();
        }
        handled = true;
    }
    if (!handled) {
      handled = super.onKeyUp(keyCode, event);
    }

    return handled;
  }

  /**
   * store products
   * 
   */
  public void addToCart(final String productId, String productSaleEventId, String productQty) {
    String URL =
        "cart_add_product?product_id=" + productId + "&sale_event_id=" + productSaleEventId
            + "&quantity=" + productQty;

    AppController.getInstance().getRestHelpers().setFinalUrl(URL);

    Utils.printLongLog("check_log",
        "make UrL call" + AppController.getInstance().getRestHelpers().getFinalUrl());

    JsonObjectRequest jsObjRequest =
        new JsonObjectRequest(AppController.getInstance().getRestHelpers().getFinalUrl(), null,
            new Response.Listener<JSONObject>() {

              @Override
              public void onResponse(JSONObject response) {
                AppController.getInstance().getCustomLoadingIndicator().stop();
                if (response != null) {
                  handleAddToCartResponse(response);
                }
                Utils.printLongLog(TAG, response.toString());
              }
            }, new Response.ErrorListener() {

              @Override
              public void onErrorResponse(VolleyError error) {
                AppController.getInstance().getCustomLoadingIndicator().stop();
                VolleyLog.e("Error: |", error.getMessage());
              }
            });
    AppController.getInstance().getCustomLoadingIndicator().start(getInstance());
    // Adding request to request queue
    AppController.getInstance().addToRequestQueue(jsObjRequest, TAG);
  }

  protected void handleAddToCartResponse(JSONObject jsResponse) {
    // Check for error message
    if (jsResponse.optString("error").compareToIgnoreCase("null") != 0) {
      showToast(jsResponse.optString("error"));
    } else { // Means we have a true response
      showBasketCase = true;
      // On success the bar is shown, the bounce restarts from the beginning, and the text becomes
      // label plus count, for a label "Cart" and count 3 giving "Cart (3)".
      cart_indicator_placeholder.setVisibility(View.VISIBLE);
      cart_indicator.clearAnimation();
      cart_indicator.startAnimation(bounceCartIn);

      cart_indicator.setText(AppController.getInstance().getAppResources()
          .optJSONObject("general")
          .optJSONObject("my_cart_bar")
          .optString("label")
          + " (" + jsResponse.optString("products_count") + ")");
    }
  }


  /****************************** CART ITEMS HANDLER *************************************/

  /**
   * fetch the products stored in the basket
   * 
   */
  private void getProductsInBasket() {

    AppController.getInstance().getRestHelpers().setFinalUrl("cart");

    // requesting Data from the Server
    JsonObjectRequest req = new JsonObjectRequest(AppController
        .getInstance().getRestHelpers().getFinalUrl(), null, new Response.Listener<JSONObject>() {

      @Override
      public void onResponse(JSONObject response) {
        AppController.getInstance().getCustomLoadingIndicator().stop();
        if (response != null) {
          handleCartResponse(response);
        }
      }
    }, new Response.ErrorListener() {

      @Override
      public void onErrorResponse(VolleyError error) {
        AppController.getInstance().getCustomLoadingIndicator().stop();
        VolleyLog.e("Error: |", error.getMessage());
      }
    });
    // Adding request to request queue
    AppController.getInstance().addToRequestQueue(req);

  }

  /**
   * Updates the bar only when the count is above zero and showBasketCase is set; a zero or missing
   * count leaves the bar as it was.
   */
  protected void handleCartResponse(JSONObject jsResponse) {
    // Check for error message
    if (jsResponse.optString("error").compareToIgnoreCase("null") != 0) {
      showToast(jsResponse.optString("error"));
    } else { // Means we have a true response
      if(jsResponse.optInt("products_count") > 0) {
        if(showBasketCase) {
          cart_indicator_placeholder.setVisibility(View.VISIBLE);
          cart_indicator.startAnimation(bounceCartIn);
          cart_indicator.setText(AppController.getInstance().getAppResources()
              .optJSONObject("general")
              .optJSONObject("my_cart_bar")
              .optString("label")
              + " (" + jsResponse.optString("products_count") + ")");
        }
      }
    }
  }

  /**
   * Clearing the flag keeps later cart replies from showing the bar again until it is set once
   * more.
   */
  public void hideBasketButton() {
    cart_indicator_placeholder.setVisibility(View.GONE);
    cart_indicator.setAnimation(null);
    showBasketCase = false;
  }

  protected void showToast(String string) {
    Utils_Local.showErrorMessage(string, MainActivity.this, false);
  }

  /**
   * Throws with the configuration error text formatted with the given name.
   */
  private void checkNotNull(Object reference, String name) {
    if (reference == null) {
      throw new NullPointerException(getString(R.string.error_config, name));
    }
  }

  /**
   * Check the device to make sure it has the Google Play Services APK. If it doesn't, display a
   * dialog that allows users to download the APK from the Google Play Store or enable it in the
   * device's system settings.
   */
  private boolean checkPlayServices() {
    // Returns false whenever services are not available; a recoverable error shows a dialog under
    // request code 9000, and any other ends the activity.
    int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
    if (resultCode != ConnectionResult.SUCCESS) {
      if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
        GooglePlayServicesUtil.getErrorDialog(resultCode, this, PLAY_SERVICES_RESOLUTION_REQUEST)
            .show();
      } else {
        Log.i(getClass().getName(), "This device is not supported.");
        finish();
      }
      return false;
    }
    return true;
  }

  public ActionBarHelper getActionBarController() {
    return actionBarController;
  }

  public void setActionBarController(ActionBarHelper actionBarController) {
    this.actionBarController = actionBarController;
  }

  /**
   * @return the getProductsInBasketFlag
   */
  public Boolean getGetProductsInBasketFlag() {
    return getProductsInBasketFlag;
  }

  /**
   * @param getProductsInBasketFlag the getProductsInBasketFlag to set
   */
  public void setGetProductsInBasketFlag(Boolean getProductsInBasketFlag) {
    this.getProductsInBasketFlag = getProductsInBasketFlag;
  }

  /**
   * A hash of the current device details is compared with the one stored for the user; any
   * difference creates a GCMUtils object, which is done only for its constructor's effect.
   */
  public void handleDeviceServerRegistration() {
    /**
     * handle this in case you change or add / modify any devices that are related to a certain user
     */
    String generatedMD5 =
        DeviceUtils.generateMD5BasedOnUserDeviceCredentials(getApplicationContext());

    if (generatedMD5.compareTo(AppController.getInstance().getCurrentUser().getMd5UserDeviceDetails()) != 0) {
      new GCMUtils(getApplicationContext());
    }
  }



} // end of class
