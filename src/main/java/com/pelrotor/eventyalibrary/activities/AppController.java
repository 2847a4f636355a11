package com.pelrotor.eventyalibrary.activities;

import android.app.Application;
import android.app.ProgressDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.pelrotor.eventyalibrary.R;
import com.pelrotor.eventyalibrary.helpers.AppSettingsHelper;
import com.pelrotor.eventyalibrary.helpers.User;
import com.pelrotor.eventyalibrary.helpers.images.LruBitmapCache;
import com.pelrotor.eventyalibrary.helpers.http_utils.UrlBuilder;
import com.pelrotor.eventyalibrary.objects.EventyaResources;

/**
 * The library's Application: builds the EventyaResources from the library's own resources and
 * holds the shared User, UrlBuilder, settings helper, Volley queue and image loader.
 */
public class AppController extends Application {

    public static final String TAG = AppController.class.getSimpleName();

    private static AppController mInstance;

    private EventyaResources eventyaResources;
    private User user;
    private UrlBuilder urlBuilder;
    private AppSettingsHelper appSettingsHelper;

    private RequestQueue mRequestQueue;
    private ImageLoader mImageLoader;

    private ProgressDialog loadingDialog = null;

    @Override
    public void onCreate() {
        super.onCreate();
        mInstance = this;

        eventyaResources = new EventyaResources.Builder()
                .basicSetup(R.string.crittercism_id, R.string.app_name, R.color.action_bar_background,
                        R.color.default_highlight_color, R.drawable.action_bar_menu_icon,
                        R.drawable.action_bar_back_icon, R.array.app_languages_array, R.string.ga_trackingId)
                .setStringResources(R.string.general_error_title, R.string.general_error, R.string.error_config,
                        R.string.loading_message, R.string.exit_app_title, R.string.exit_app_message,
                        R.string.exit_app_confirm, R.string.exit_app_cancel)
                .setMenuResources(true, R.layout.layout_left_menu, R.layout.layout_menu_child,
                        R.layout.layout_menu_settings, R.layout.layout_menu_separator,
                        R.layout.layout_menu_blank_space, R.layout.layout_menu_expand_collapse_item,
                        R.layout.layout_menu_group_item, R.color.text_color_normal, R.color.text_color_selected,
                        R.layout.layout_search_list_item, R.layout.layout_search_separator, R.string.text_log_in,
                        R.drawable.drawable_search_bar, R.drawable.drawable_search_bar_loading)
                .setUrlResources(R.string.app_secret, R.string.base_url_development, R.string.base_url_production,
                        R.string.app_settings_general, R.string.realm_key, R.string.app_id)
                .setRootPageResources(true, R.layout.layout_root, R.layout.layout_root_dynamic_box_small,
                        R.layout.layout_root_dynamic_box_large, R.layout.layout_root_page_event_cell,
                        R.layout.layout_root_title)
                .setSplashscreenResources(R.layout.layout_settings_splashscreen,
                        R.layout.layout_activity_splashscreen,
                        R.layout.layout_activity_splashscreen_indicator_fragment,
                        new int[]{R.drawable.intro_1, R.drawable.intro_2, R.drawable.intro_3},
                        new int[]{R.string.intro_title_1, R.string.intro_title_2, R.string.intro_title_3},
                        new int[]{R.string.intro_subtitle_1, R.string.intro_subtitle_2, R.string.intro_subtitle_3})
                .build();

        // User reads the languages array from the resources, and UrlBuilder reads both
        user = new User(this);
        urlBuilder = new UrlBuilder(this);
        appSettingsHelper = new AppSettingsHelper();
    }

    public static synchronized AppController getInstance() {
        return mInstance;
    }

    public EventyaResources getEventyaResources() {
        return eventyaResources;
    }

    public User getCurrentUser() {
        return user;
    }

    public UrlBuilder getUrlBuilder() {
        return urlBuilder;
    }

    public AppSettingsHelper getAppSettingsHelper() {
        return appSettingsHelper;
    }

    public RequestQueue getRequestQueue() {
        if (mRequestQueue == null) {
            mRequestQueue = Volley.newRequestQueue(getApplicationContext());
        }
        return mRequestQueue;
    }

    public ImageLoader getImageLoader() {
        if (mImageLoader == null) {
            mImageLoader = new ImageLoader(getRequestQueue(), new LruBitmapCache());
        }
        return mImageLoader;
    }

    public <T> void addToRequestQueue(Request<T> req, String tag) {
        // set the default tag if tag is empty
        req.setTag(TextUtils.isEmpty(tag) ? TAG : tag);
        getRequestQueue().add(req);
    }

    public boolean isNetworkConnected() {
        ConnectivityManager connMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }

    /**
     * One modal dialog at a time; a second call while one is showing does nothing.
     */
    public void showLoadingDialog(Context context) {
        if (loadingDialog == null) {
            loadingDialog = new ProgressDialog(context);
            loadingDialog.setMessage(getString(eventyaResources.getLoadingMessage()));
            loadingDialog.setIndeterminate(true);
            loadingDialog.setCancelable(false);
            loadingDialog.show();
        }
    }

    public void cancelLoadingDialog() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }
}
