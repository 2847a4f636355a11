/*
 * Builds request URLs for the app's REST API and sends them through one AsyncHttpClient. Each verb
 * method first writes finalUrl from the given path plus a suffix carrying the current auth token,
 * language and platform. It then reads finalUrl back and hands it to the client with the caller's
 * response handler, so finalUrl is shared state rewritten on every request.
 */
package com.wellenix.http;

import android.content.Context;
import android.util.Log;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.wellenix.AppController;
import com.wellenix.R;

public class RestHelpers {
    private static String TAG = "REST Log Builder";
    private Context context;
    private AsyncHttpClient client;
    private String rootUrl;
    private String language;
    private String finalUrl;
    private String appendUrlSuffix;

    public RestHelpers(Context c) {
        context = c;

        client = new AsyncHttpClient();
        // The language text is later appended to every query string exactly as stored.
        setLanguage(this.context.getResources().getString(R.string.language));


        // set rootUrl with api version
        setRootUrl(this.context.getResources().getString(R.string.url_root) + this.context.getResources().getString(R.string.url_api_version));

    }

    public void get(String _arguments, RequestParams params, AsyncHttpResponseHandler responseHandler) {

        setFinalUrl(_arguments);

        client.get(getFinalUrl(), params, responseHandler);

    }

    public void post(String _arguments, RequestParams params, AsyncHttpResponseHandler responseHandler) {
        setFinalUrl(_arguments);

        client.post(getFinalUrl(), params, responseHandler);

    }

    public void put(String _arguments, RequestParams params, AsyncHttpResponseHandler responseHandler) {

        setFinalUrl(_arguments);

        client.put(getFinalUrl(), params, responseHandler);
    }

    public void delete(String _arguments, AsyncHttpResponseHandler responseHandler) {

        setFinalUrl(_arguments);

        client.delete(getFinalUrl(), responseHandler);
    }

    public String getRootUrl() {
        return rootUrl;
    }

    public void setRootUrl(String rootUrl) {
        this.rootUrl = rootUrl;
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public String getAppendUrlSuffix() {
        // The suffix is rebuilt on every read, so a token set or cleared since the last request is
        // picked up.
        setAppendUrlSuffix();

        return appendUrlSuffix;
    }

    public void setAppendUrlSuffix() {
        // Without a token, the suffix is just the language; with token "abc" it is
        // "auth_token=abc&" followed by the language, and "&os=android" is always added after
        // either.
        String suffix = AppController.getInstance().getCurrentUser().getUserAuthToken().isEmpty() ? getLanguage() : "auth_token=" + AppController.getInstance().getCurrentUser().getUserAuthToken() + "&" + getLanguage();

        appendUrlSuffix = suffix + "&os=android";
    }

    public String getFinalUrl() {
        // the auth token is masked in the log output
        Log.e(TAG, finalUrl.replaceAll("auth_token=[^&]*", "auth_token=***"));
        return finalUrl;
    }

    public void setFinalUrl(String _arguments) {
        // A path that already has a query continues it with "&", otherwise "?" starts one; e.g.
        // root "R", path "orders", no token and language "L" give "R/orders?L&os=android".
        if (_arguments.contains("?")) {
            finalUrl = getRootUrl() + "/" + _arguments + "&" + getAppendUrlSuffix();
        } else {
            finalUrl = getRootUrl() + "/" + _arguments + "?" + getAppendUrlSuffix();
        }
    }

}
