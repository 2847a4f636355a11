/*
 * Holds the process-wide helpers on the Application, reachable anywhere through the static
 * getInstance. Each helper is created lazily on its first getter call and then reused, so every
 * caller shares one User, one RestHelpers, one request queue and one image loader. The image
 * loader is built on top of the request queue, and cancelPendingRequests works only on requests
 * added through addToRequestQueue.
 */
package com.wellenix;

import android.app.Application;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.pelrotor.eventyalibrary.helpers.images.LruBitmapCache;
import com.wellenix.helpers.User;
import com.wellenix.http.RestHelpers;
import com.wellenix.models.objects.CustomLoadingIndicator;

import org.json.JSONObject;

/**
 * The application object. It holds the one instance of each shared helper: the stored user, the
 * REST url builder, the loading indicator, the Volley request queue and image loader, and the
 * dynamic app resources loaded at start.
 */
public class AppController extends Application {

    public static final String TAG = AppController.class.getSimpleName();

    /**
     * Set in onCreate; getInstance returns null before the Application has been created.
     */
    private static AppController mInstance;

    /** Null until MainActivity copies the stored resources in. */
    private JSONObject appResources;
    private User user;
    private RestHelpers restHelpers;
    private CustomLoadingIndicator customLoadingIndicator;
    private RequestQueue mRequestQueue;
    private ImageLoader mImageLoader;

    @Override
    public void onCreate() {
        super.onCreate();
        // Android creates the Application before any activity, service or receiver of the process,
        // so getInstance is set before their code runs.
        mInstance = this;
    }

    /**
     * synchronized only guards this read; mInstance is written once, in onCreate.
     */
    public static synchronized AppController getInstance() {
        return mInstance;
    }

    public JSONObject getAppResources() {
        return appResources;
    }

    public void setAppResources(JSONObject appResources) {
        this.appResources = appResources;
    }

    public User getCurrentUser() {
        // Built on first call with the Application as context and then reused, so every screen
        // shares the same stored user.
        if (user == null) {
            user = new User(this);
        }
        return user;
    }

    /**
     * One shared instance: callers set the final url and read it back from this same object.
     */
    public RestHelpers getRestHelpers() {
        if (restHelpers == null) {
            restHelpers = new RestHelpers(this);
        }
        return restHelpers;
    }

    public CustomLoadingIndicator getCustomLoadingIndicator() {
        if (customLoadingIndicator == null) {
            customLoadingIndicator = new CustomLoadingIndicator();
        }
        return customLoadingIndicator;
    }

    public RequestQueue getRequestQueue() {
        if (mRequestQueue == null) {
            // The queue is built with the application context, which lives as long as the process,
            // so it keeps no activity alive.
            mRequestQueue = Volley.newRequestQueue(getApplicationContext());
        }
        return mRequestQueue;
    }

    /**
     * Tags the request so cancelPendingRequests can find it.
     */
    public <T> void addToRequestQueue(Request<T> req, String tag) {
        // Any object works as a tag; cancelPendingRequests with the same tag cancels every request
        // added under it.
        req.setTag(tag);
        getRequestQueue().add(req);
    }

    /**
     * Requests added without a tag share TAG.
     */
    public <T> void addToRequestQueue(Request<T> req) {
        // Because all untagged requests share TAG, cancelPendingRequests(TAG) cancels them
        // together.
        req.setTag(TAG);
        getRequestQueue().add(req);
    }

    public void cancelPendingRequests(Object tag) {
        // Before the first request the queue does not exist and there is nothing to cancel; the
        // check also avoids creating a queue just to cancel in it.
        if (mRequestQueue != null) {
            mRequestQueue.cancelAll(tag);
        }
    }

    /**
     * Creates the image loader on first use, so callers run this before getmImageLoader().
     */
    public ImageLoader getImageLoader() {
        if (mImageLoader == null) {
            // The cache budget is computed once here, from maxMemory at that moment, and the
            // loader shares the common request queue.
            mImageLoader = new ImageLoader(getRequestQueue(), new LruBitmapCache());
        }
        return mImageLoader;
    }

    /**
     * Null until getImageLoader() has run once.
     */
    public ImageLoader getmImageLoader() {
        return mImageLoader;
    }
}
