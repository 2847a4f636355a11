/*
 * Downloads the app settings in two stages. A general request returns a channel_settings list. One
 * request per listed setting then fetches that setting's data. Each answer is stored on the
 * current user by its pkey, and an open menu or root fragment is refreshed. The loaded and
 * toBeLoaded counters and callTimestamp are shared across the asynchronous callbacks. When every
 * setting of a round is in, the timestamp is saved for the next general call and the listener
 * hears onLoadedSettings. The listener must be set before downloadAppSettings, because the
 * empty-answer and failure paths call it directly.
 */
package com.pelrotor.eventyalibrary.helpers;

import android.app.Activity;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.pelrotor.eventyalibrary.activities.AppController;
import com.pelrotor.eventyalibrary.fragments.DynamicFragmentRoot;
import com.pelrotor.eventyalibrary.menus.DynamicMenuLeftFragment;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class AppSettingsHelper {

    private String TAG = AppSettingsHelper.class.getName();

    private ResponseListener responseListener = null;

    /**
     * loaded counts the setting answers received in the current round; toBeLoaded is how many the
     * general answer listed. A new general answer with settings resets both.
     */
    private int loaded;
    private int toBeLoaded;
    /**
     * Set on the first general-request failure and not cleared in this class, so after one retry
     * any later general failure goes straight to onNoInternet.
     */
    private Boolean retried = false;
    /**
     * The time of the last general answer, stored as the call timestamp once all its settings are in.
     */
    private String callTimestamp;

    public void setResponseListener(ResponseListener observer) {
        responseListener = observer;
    }

    public void downloadAppSettings(final Activity activity) {

        // The base URL comes from a string resource whose id the app's resources object supplies.
        String url = activity.getResources().getString(AppController.getInstance().getEventyaResources().getAppSettingsGeneral());

        // If some data is stored on this device
        if (AppController.getInstance().getCurrentUser().getAppSettingsCallTimestamp() != null) {

            // Appends the stored timestamp as a query parameter: a URL already holding "?a=1" gets
            // "&timestamp=..." added, one without a query gets "?timestamp=...".
            if (url.contains("?")) {
                url = url + "&";
            } else {
                url = url + "?";
            }

            url = url + "timestamp=" + AppController.getInstance().getCurrentUser().getAppSettingsCallTimestamp();
        }

        // The URL logged here is the same transformed URL the request uses.
        Utils.printLongLog(TAG, "Starting settings download: " + AppController.getInstance().getUrlBuilder().getUrlForBody(url));

        final JsonObjectRequest jsonObjRequest = new JsonObjectRequest(
                Request.Method.GET, AppController.getInstance().getUrlBuilder().getUrlForBody(url),
                null,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {

                        if (response == null) responseListener.onLoadedSettings();

                        Utils.printLongLog(TAG, response.toString());

                        // Only a non-empty channel_settings array starts per-setting downloads; a
                        // missing or empty array reports loading done at once through the else
                        // branch.
                        if (response != null && response.optJSONArray("channel_settings") != null && response.optJSONArray("channel_settings").length() > 0) {

                            // The timestamp is stored only when at least one channel setting came
                            // back, and only once every one of them is in, so an empty answer or a
                            // failed setting keeps the earlier timestamp for the next call.
                            callTimestamp = DateTimeHelpers.getUnixTimepstamp();

                                if (response.optJSONArray("channel_settings") == null) {
                                    toBeLoaded = 0;
                                } else {
                                    toBeLoaded = response.optJSONArray("channel_settings").length();
                                }
                                loaded = 0;

                                if (loaded >= toBeLoaded) {
                                    if (responseListener != null) responseListener.onLoadedSettings();
                                }

                                // Each entry's channel_setting object is fetched separately; the
                                // requests run in parallel and can answer in any order, so
                                // completion rests on the counter, not on which setting answers
                                // last.
                                for (int i = 0; i < toBeLoaded; i++) {

                                    downloadAppSetting(response.optJSONArray("channel_settings").optJSONObject(i).optJSONObject("channel_setting"));
                                }

                        } else {
                            responseListener.onLoadedSettings();
                        }
                    }
                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError arg0) {

                        // The first failure re-runs the whole download once with the same
                        // activity; the second failure reports no internet.
                        if (retried == true) {
                            responseListener.onNoInternet();
                        } else {
                            retried = true;
                            downloadAppSettings(activity);
                        }
                    }
                }) {

            /**
             * Passing some request headers
             */
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // Headers are built for each request as it is sent, so the current authorization
                // value from the URL builder is used.
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Authorization", AppController.getInstance().getUrlBuilder().getHeaderAuth());
                return headers;
            }
        };

        // Queued under this class's name as tag.
        AppController.getInstance().addToRequestQueue(jsonObjRequest, TAG);

    }

    /**
     * Fetches one setting's URL, stores the answer by its pkey and counts it toward the current
     * round; a null setting queues nothing.
     */
    protected void downloadAppSetting(final JSONObject setting) {
        final JsonObjectRequest jsonObjRequest;

        if (setting != null) {

            // The setting's url field passes through the URL builder before it is requested.
            String url = AppController.getInstance().getUrlBuilder().getUrlWithLangUserIds(setting.optString("url"));
            Utils.printLongLog(TAG, "Starting setting download: " + url);

            jsonObjRequest = new JsonObjectRequest(
                    Request.Method.GET, url,
                    null,
                    new Response.Listener<JSONObject>() {

                        @Override
                        public void onResponse(JSONObject response) {

                            Utils.printLongLog(TAG, response.toString());

                            // compareToIgnoreCase returning 0 is a case-insensitive match;
                            // app_menu feeds the left menu and app_homepage the root page, and an
                            // answer with any other pkey is only counted.
                            if (setting.optString("pkey").compareToIgnoreCase("app_menu") == 0) {

                                AppController.getInstance().getCurrentUser().setLeftMenuResources(response);

                                if (DynamicMenuLeftFragment.getInstance() != null && DynamicMenuLeftFragment.getInstance().isAdded() == true) {
                                    DynamicMenuLeftFragment.getInstance().refreshContentView();
                                }

                            } else if (setting.optString("pkey").compareToIgnoreCase("app_homepage") == 0) {

                                AppController.getInstance().getCurrentUser().setRootPageResources(response);

                                if (DynamicFragmentRoot.getInstance() != null && DynamicFragmentRoot.getInstance().isAdded() == true) {
                                    DynamicFragmentRoot.getInstance().refreshContentView();
                                }

                            }

                            loaded++;

                            // With two settings, the first answer makes loaded 1 and nothing
                            // happens; the second makes it 2, which saves the timestamp and then
                            // notifies the listener.
                            if (loaded >= toBeLoaded) {
                                AppController.getInstance().getCurrentUser().setAppSettingsCallTimestamp(callTimestamp);
                            }

                            if (loaded >= toBeLoaded && responseListener != null) {
                                responseListener.onLoadedSettings();
                            }
                        }
                    }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError arg0) {

                    // A failed setting is not counted, so loaded stays below toBeLoaded and
                    // neither the timestamp nor onLoadedSettings follows in this round; a retry
                    // restarts the whole download.
                    responseListener.onNoInternet();
                }
            }) {

                /**
                 * Passing some request headers
                 */
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    HashMap<String, String> headers = new HashMap<String, String>();
                    headers.put("Authorization", AppController.getInstance().getUrlBuilder().getHeaderAuth());
                    return headers;
                }
            };

            AppController.getInstance().addToRequestQueue(jsonObjRequest, TAG);
        }
    }

    public interface ResponseListener {
        public void onLoadedSettings();
        public void onNoInternet();
    }

}
