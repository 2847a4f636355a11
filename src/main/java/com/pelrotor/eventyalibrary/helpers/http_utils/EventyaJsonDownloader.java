/*
 * Downloads one JSON object per call through a Volley GET and shows progress and outcome either
 * with the app-wide loading dialog or by switching caller-supplied views. The Builder collects the
 * context, screen name, url, content labels and the views to drive. Its build() copies them into
 * the downloader, which also takes the shared UrlBuilder for the Authorization header. makeCall
 * derives the page url, shows the loading state, checks connectivity and queues a request tagged
 * with that url. The reply goes to onNoItemFound, onSuccess or onError of the ResponseListener,
 * which must be set before makeCall because the callbacks use it directly. refreshNoInternet
 * repeats the last page after a failure.
 */
package com.pelrotor.eventyalibrary.helpers.http_utils;

import android.content.Context;
import android.util.Log;
import android.view.View;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.pelrotor.eventyalibrary.activities.AppController;
import com.pelrotor.eventyalibrary.helpers.ContentTypeHelpers;
import com.pelrotor.eventyalibrary.helpers.GoogleTrack;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class EventyaJsonDownloader {

    /**
     * When true, progress uses AppController's loading dialog, and makeCall and the success path
     * skip the layout switching.
     */
    private Boolean hasLoadingCircle;

    //layout with loading spinning circle
    private Boolean hasLayouts;
    private View nowLoading;
    private View noInternet;
    private View pageWrapper;

    //layout with no item found
    private Boolean hasNoItemFound;
    private View noItemFound;

    //other parameters
    private String url = null;
    private int pageNr;
    private int contentType;
    private String itemId;
    /**
     * Null until the first makeCall or showNoInternet, set true at the start of each call and
     * cleared only once a request is queued; refreshNoInternet retries only while it is true.
     */
    private Boolean noInternetFlag;
    private Context context;
    private final String SCREEN_NAME;

    /**
     * Url of the most recent call, also used as the request tag, so onCancelDownload reaches only
     * requests queued with that same url.
     */
    private String callUrl;
    private UrlBuilder urlBuilder;


    /**
     * Each reply reaches exactly one method: onNoItemFound for a null or empty object or a
     * "total_pages" of "0", onSuccess otherwise, and onError on a Volley error; nothing is called
     * when the device is offline.
     */
    public interface ResponseListener {
        void onNoItemFound(JSONObject response);
        void onError();
        void onSuccess(JSONObject response);
    }

    private ResponseListener responseListener = null;

    public void setResponseListener(ResponseListener observer) {
        this.responseListener = observer;
    }

    /**
     * Defaults are no dialog, no layouts and no no-item view; both setHasLoadingCircle and
     * setHasLayouts assign noInternet, so the later call decides which view is used.
     */
    public static class Builder {
        private Boolean hasLoadingCircle = false;

        private Boolean hasLayouts = false;
        private View nowLoading;
        private View noInternet = null;
        private View pageWrapper;

        private Boolean hasNoItemFound = false;
        private View noItemfound;

        private Context context;
        private String SCREEN_NAME;

        private String url;
        private int contentType;
        private String itemId;

        public Builder(Context context, String SCREEN_NAME) {
            this.context = context;
            this.SCREEN_NAME = SCREEN_NAME;
        }

        /**
         * Passing null switches the no-item view off, so showNoItemFound then does nothing.
         */
        public Builder setNoItemFound(View noItemFound) {
            if (noItemFound != null)
                this.hasNoItemFound = true;
            else {
                this.hasNoItemFound = false;
            }
            this.noItemfound = noItemFound;
            return this;
        }

        /**
         * The given view is shown by showNoInternet after a failed call in dialog mode.
         */
        public Builder setHasLoadingCircle(View noInternet) {
            this.hasLoadingCircle = true;
            this.noInternet = noInternet;
            return this;
        }

        /**
         * In layouts mode all three views must be non-null, since makeCall, showNoInternet and
         * showNoItemFound call setVisibility on them directly.
         */
        public Builder setHasLayouts(View nowLoading, View noInternet, View pageWrapper) {
            this.hasLayouts = true;
            this.nowLoading = nowLoading;
            this.noInternet = noInternet;
            this.pageWrapper = pageWrapper;
            return this;
        }

        public Builder setUrl(String url) {
            this.url = url;
            return this;
        }

        /**
         * contentType and itemId only label tracker reports, through ContentTypeHelpers.
         */
        public Builder contentToGet(int contentType, String itemId) {
            this.contentType = contentType;
            this.itemId = itemId;
            return this;
        }

        public EventyaJsonDownloader build() {
            return new EventyaJsonDownloader(this);
        }
    }

    /**
     * AppController.getInstance() must already be usable when build() runs, because the UrlBuilder
     * is fetched here.
     */
    private EventyaJsonDownloader(Builder builder) {
        this.context = builder.context;
        this.SCREEN_NAME = builder.SCREEN_NAME;

        this.hasLayouts = builder.hasLayouts;
        this.nowLoading = builder.nowLoading;
        this.noInternet = builder.noInternet;

        this.url = builder.url;
        this.contentType = builder.contentType;
        this.itemId = builder.itemId;

        this.hasNoItemFound = builder.hasNoItemFound;
        this.noItemFound = builder.noItemfound;

        this.pageWrapper = builder.pageWrapper;

        this.hasLoadingCircle = builder.hasLoadingCircle;

        this.urlBuilder = AppController.getInstance().getUrlBuilder();
    }

    /**
     * Acts when a noInternet view exists in layouts mode, or whenever dialog mode is on. It sets
     * the flag and makes a tap on the view call refreshNoInternet, so the retry guard passes.
     */
    private void showNoInternet() {
        if ((noInternet != null && hasLayouts) || hasLoadingCircle) {
            noInternetFlag = true;

            if (hasLayouts) {
                pageWrapper.setVisibility(View.GONE);
                nowLoading.setVisibility(View.GONE);
            }

            noInternet.setVisibility(View.VISIBLE);
            noInternet.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    refreshNoInternet();
                }
            });
        }
    }

    /**
     * Example: url "…?q=a" with page 3 gives "…?q=a&page=3", while page 0 uses the url unchanged.
     * The "&" therefore assumes the url already has a query string.
     */
    public void makeCall(int pageNr) {
        this.pageNr = pageNr;
        noInternetFlag = true;

        if (pageNr != 0) {
            callUrl = this.url + "&page=" + pageNr;
        } else {
            callUrl = this.url;
        }

        if (noInternet != null)
            noInternet.setVisibility(View.GONE);

        if (hasLoadingCircle) {
            AppController.getInstance().showLoadingDialog(context);
        } else {
            if (hasLayouts) {
                // Only page 1 swaps the page for the loading view, so later pages load without
                // hiding content already shown.
                if (pageNr == 1) {
                    pageWrapper.setVisibility(View.GONE);
                    nowLoading.setVisibility(View.VISIBLE);
                }
            }
        }

        Log.e("call url", callUrl);

        if (AppController.getInstance().isNetworkConnected()) {
            noInternetFlag = false;

            JsonObjectRequest jsObjRequest = new JsonObjectRequest(
                    Request.Method.GET,
                    callUrl,
                    null,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {

                            // optString returns "" for a missing key, so only an explicit
                            // "total_pages" of "0" (any case) counts as empty, as does an object
                            // with no keys.
                            if (response == null || response.optString("total_pages").compareToIgnoreCase("0") == 0 || response.length() == 0) {

                                responseListener.onNoItemFound(response);

                                // In dialog mode the no-item view is never shown; the dialog is
                                // only closed.
                                if (hasLoadingCircle) {
                                    AppController.getInstance().cancelLoadingDialog();
                                } else {
                                    if (hasNoItemFound)
                                        showNoItemFound();
                                }

                                // An empty result is reported to the tracker as an error with the
                                // message "http response null".
                                GoogleTrack tracker = new GoogleTrack(context, AppController.getInstance().getEventyaResources().getGaTrackingId());
                                tracker.volleyError(SCREEN_NAME, ContentTypeHelpers.getContentTypeName(contentType) + " " + itemId, "http response null");
                            } else {
                                if (hasLoadingCircle) {
                                    AppController.getInstance().cancelLoadingDialog();
                                } else {
                                    if (hasLayouts) {
                                        nowLoading.setVisibility(View.GONE);
                                        pageWrapper.setVisibility(View.VISIBLE);
                                    }
                                }
                                // The listener runs after the views are restored, so it can change
                                // them again.
                                responseListener.onSuccess(response);
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            responseListener.onError();

                            if (hasLoadingCircle)
                                AppController.getInstance().cancelLoadingDialog();

                            if (hasLayouts || hasLoadingCircle)
                                showNoInternet();

                            GoogleTrack tracker = new GoogleTrack(context, AppController.getInstance().getEventyaResources().getGaTrackingId());
                            tracker.volleyError(SCREEN_NAME, ContentTypeHelpers.getContentTypeName(contentType) + " " + itemId, error.getMessage());
                        }
                    }
            ) {
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    HashMap<String, String> headers = new HashMap<String, String>();
                    headers.put("Authorization", urlBuilder.getHeaderAuth());
                    return headers;
                }
            };
            AppController.getInstance().addToRequestQueue(jsObjRequest, callUrl);
        } else {
            // Offline, only layouts mode shows the no-connection view, and the listener is not
            // called. A loading dialog opened above is closed again.
            if (hasLoadingCircle) {
                AppController.getInstance().cancelLoadingDialog();
            }
            if (hasLayouts) {
                showNoInternet();
            }
        }
    }

    /**
     * Reuses the stored pageNr, so a retry repeats exactly the failed page.
     */
    public void refreshNoInternet() {
        if (noInternetFlag != null && noInternetFlag && url != null) {
            makeCall(pageNr);
        }
    }

    public void showNoItemFound() {
        if (hasNoItemFound) {
            if (hasLayouts) {
                nowLoading.setVisibility(View.GONE);
                pageWrapper.setVisibility(View.GONE);
            }

            noItemFound.setVisibility(View.VISIBLE);
        }
    }

    /**
     * callUrl is null until makeCall runs, and Volley's cancelAll rejects a null tag, so call this
     * only after makeCall.
     */
    public void onCancelDownload() {
        AppController.getInstance().getRequestQueue().cancelAll(callUrl);
    }
}
