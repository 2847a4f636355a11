/*
 * Drives a follow/unfollow toggle on a TextView for one item, given by id and type. The
 * constructor paints the button from the initial state and installs a click listener. When no
 * Facebook session is open, a click shows the connect dialog. Otherwise it sends a form POST whose
 * _method is put or delete, and it logs an analytics hit. On a 201 code the response callbacks
 * flip isAddedToFavorites, adjust the current user's per-type count and call
 * updateFavoritesButton. That method repaints the drawable and text colour and refreshes the left
 * menu. Response handling and repainting do nothing once the fragment is no longer added.
 */
package com.pelrotor.eventyalibrary.helpers;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.StringRequest;
import com.facebook.Session;
import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.Tracker;
import com.pelrotor.eventyalibrary.R;
import com.pelrotor.eventyalibrary.activities.AppController;
import com.pelrotor.eventyalibrary.menus.DynamicMenuLeftFragment;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Use FacebookHelpers and this class for follow/unfollow capabilities for event/speakers/stp.
 */
public class FavoritesHelper {
    /**
     * Where the state drawable sits around the text. setImageForTextView maps each value to its
     * slot in setCompoundDrawablesWithIntrinsicBounds(left, top, right, bottom), and any other
     * value leaves the drawables as they were.
     */
    public static final int TOP=0;
    public static final int BOTTOM =1;
    public static final int LEFT=2;
    public static final int RIGHT=3;

    private final FragmentActivity activity;
    private final Fragment thisFragment;

    /**
     * Drawable resources shown for the followed and not-followed states.
     */
    private final int isFollowedResId;
    private final int notFollowedResId;
    /**
     * Id and type go into the subscriptions URL. The type also picks which user counter changes:
     * "place", "offer", or else events.
     */
    private final String eventItemId, eventItemType;
    /**
     * Log tag for errors, also passed as the tag when the requests are queued.
     */
    private final String TAG;

    private TextView favoritesButton;
    private int picturePlaceInTextView;
    /**
     * Current follow state, read on each click to choose add or remove and changed only by a 201
     * response. It must not be null, since it is unboxed.
     */
    private Boolean isAddedToFavorites;

    /**
     * Paints the button from isSubscribed right away. If the fragment is not yet added, that first
     * paint does nothing, and the button keeps its layout look until a response repaints it.
     */
    public FavoritesHelper(final FragmentActivity activity, Fragment thisFragment, Boolean isSubscribed, TextView favoritesButton, int picturePlaceInTextView, final String SCREEN_NAME, String TAG, int notFollowedResId, int isFollowedResid, final int gaTrackingIdResId, String eventItemId, String eventItemType){
        this.TAG=TAG;
        this.isFollowedResId = isFollowedResid;
        this.notFollowedResId= notFollowedResId;
        this.activity=activity;
        this.thisFragment = thisFragment;

        this.eventItemId=eventItemId;
        this.eventItemType=eventItemType;

        this.favoritesButton=favoritesButton;
        this.picturePlaceInTextView=picturePlaceInTextView;
        this.isAddedToFavorites=isSubscribed;

        updateFavoritesButton();

        favoritesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Without an open session no request is sent and the state is untouched. The user
                // is only offered the Facebook connect dialog in the R.id.fb_holder container.
                Boolean isLoggedIn = Session.getActiveSession().isOpened();
                if (!isLoggedIn) {
                    // create a dialog to tell the user that to take advantage of functionality 'X' he/she must be logged-in.
                    FacebookHelpers.connectWithFacebookDialog(activity, SCREEN_NAME, R.id.fb_holder, activity.getResources().getString(R.string.event_favorites_share_fb_title), activity.getResources().getString(R.string.event_favorites_share_fb_message), gaTrackingIdResId);
                } else {
                    // The choice uses the local state, which changes only when the response
                    // arrives, so a second click before then sends the same request again.
                    if (isAddedToFavorites) {
                        removeFromFavorite();
                    } else {
                        addToFavorite();
                    }

                    // The analytics hit goes out at click time, before the server answers, whether
                    // or not the change later succeeds. Its label is the fixed text "true/false".
                    if (activity != null) {
                        Tracker easyTracker = GoogleAnalytics.getInstance(activity).getTracker(activity.getResources().getString(gaTrackingIdResId));
                        // set custom dimension for filter
                        @SuppressWarnings("unchecked")
                        HashMap<String, String> hitParameters = new HashMap<String, String>();
                        hitParameters.put("&cd", SCREEN_NAME);
                        hitParameters.put("&ec", SCREEN_NAME);
                        hitParameters.put("&ea", "Follow event");
                        hitParameters.put("&el", "true/false");

                        easyTracker.send(MapBuilder.createAppView().setAll(hitParameters).build());
                    }
                }
            }
        });
    }

    private void updateFavoritesButton(){
        // Does nothing unless the fragment is added, so a response that lands after the fragment
        // is detached changes neither the button nor the menu.
        if(activity!=null && thisFragment.isAdded()) {
            if (isAddedToFavorites) {
                setImageForTextView(isFollowedResId);
                // The followed state uses the app's highlight colour from AppController; the
                // not-followed state uses black.
                favoritesButton.setTextColor(activity.getResources().getColor(AppController.getInstance().getEventyaResources().getDefaultHighlightColor()));
                isAddedToFavorites = true;
            } else {
                setImageForTextView(notFollowedResId);
                favoritesButton.setTextColor(activity.getResources().getColor(R.color.black));
                isAddedToFavorites = false;
            }

            // The left menu, looked up by the tag "mMenu", is told its data changed so it redraws
            // with the counts changeSubscriptionsCount just altered. If no such fragment exists,
            // only the button is updated.
            DynamicMenuLeftFragment menuLeft = (DynamicMenuLeftFragment) activity.getSupportFragmentManager().findFragmentByTag("mMenu");
            if (menuLeft != null) {
                menuLeft.notifyMenuDataSetChanged();
            }
        }
    }



    private void setImageForTextView(int resId){
        switch (picturePlaceInTextView){
            case TOP:
                favoritesButton.setCompoundDrawablesWithIntrinsicBounds(0, resId, 0, 0);
                break;
            case BOTTOM:
                favoritesButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, resId);
                break;
            case LEFT:
                favoritesButton.setCompoundDrawablesWithIntrinsicBounds(resId, 0, 0, 0);
                break;
            case RIGHT:
                favoritesButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, resId, 0);
                break;
        }
    }


    /**
     * The user's count of followed items of this item's type (event, place or offer), which the
     * left menu's favourites badge shows.
     */
    private void changeSubscriptionsCount(int change){
        User user = AppController.getInstance().getCurrentUser();
        // The type string decides the counter. "place" and "offer" have their own, and every other
        // value, including "event", changes the event count. For example, adding a place when 4
        // places are followed stores 5.
        if (eventItemType.equals("place"))
            user.setPlaceSubscriptions(user.getPlaceSubscriptions() + change);
        else if (eventItemType.equals("offer"))
            user.setOffersSubscriptions(user.getOffersSubscriptions() + change);
        else
            user.setEventSubscriptions(user.getEventSubscriptions() + change);
    }

    // POST with _method=put on subscriptions/:id
    protected void addToFavorite(){
        // Same endpoint as removeFromFavorite. For id 42 and type "place", the path passed to
        // getUrlForBody is "subscriptions/42.json?type=place".
        String url = AppController.getInstance().getUrlBuilder().getUrlForBody("subscriptions/" + eventItemId+".json" + "?type=" + eventItemType);

        // Sent as POST. The real verb travels as the _method form field from getParams, and the
        // reply is read as a raw string and parsed here.
        StringRequest jsonObjRequest = new StringRequest(Request.Method.POST,url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // A reply arriving after the fragment is detached is dropped, so the local
                        // state and the user's count stay as they were.
                        if(thisFragment.isAdded()) {

                            // A body that isn't JSON only prints the stack trace and leaves
                            // responseJson null, which the check below treats as failure.
                            JSONObject responseJson = null;
                            try {
                                responseJson = new JSONObject(response);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            // Only a code of 201 counts as success. optInt gives 0 when the field
                            // is missing, so any other reply leaves the state unchanged.
                            if (responseJson !=null && responseJson.optInt("code") == 201) {
                                // The count is changed before updateFavoritesButton, so the menu
                                // it refreshes already sees the new number.
                                changeSubscriptionsCount(1);
                                isAddedToFavorites = true;
                                updateFavoritesButton();
                            }
                        }
                    }
                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Network or HTTP errors are only logged. The button keeps its previous
                        // state and the user gets no message.
                        VolleyLog.d(TAG, "Error: " + error.getMessage());
                    }
                }){

            /**
             * Passing some request headers
             */
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new LinkedHashMap<String,String>();
                headers.put("Authorization", AppController.getInstance().getUrlBuilder().getHeaderAuth());
                // This type makes the server read the getParams map, which Volley encodes as a
                // form body.
                headers.put("Content-Type", "application/x-www-form-urlencoded");
                return headers;
            }

            // without this, body is empty
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String>  params = new HashMap<String, String>();

                // put subscribes, and both notification flags are sent as "true" with every
                // subscribe.
                params.put("_method", "put");
                params.put("subscription[has_push]", "true");
                params.put("subscription[has_email]", "true");

                return params;
            }
        };

        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(jsonObjRequest, TAG);
    }

    // POST with _method=delete on subscriptions/:id
    protected void removeFromFavorite(){
        // Same URL as addToFavorite; only the _method field differs.
        String url = AppController.getInstance().getUrlBuilder().getUrlForBody("subscriptions/" + eventItemId+".json" + "?type=" + eventItemType);

        Log.e(TAG, "url: "+url);
        StringRequest jsonObjRequest = new StringRequest(Request.Method.POST,url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.e("Volley register response", response.toString());

                        if(thisFragment.isAdded()) {

                            JSONObject responseJson = null;
                            try {
                                responseJson = new JSONObject(response);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            // Unsubscribe also expects code 201 before it decrements the count and
                            // clears the state.
                            if (responseJson != null && responseJson.optInt("code") == 201) {
                                changeSubscriptionsCount(-1);
                                isAddedToFavorites = false;
                                updateFavoritesButton();
                            }
                        }
                    }
                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        VolleyLog.d(TAG, "Error: " + error.getMessage());
                        Log.e(TAG, "error: "+error.getMessage());
                    }
                }){

            /**
             * Passing some request headers
             */
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new LinkedHashMap<String,String>();
                headers.put("Authorization", AppController.getInstance().getUrlBuilder().getHeaderAuth());
                headers.put("Content-Type", "application/x-www-form-urlencoded");
                return headers;
            }

            // without this, body is empty
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String>  params = new HashMap<String, String>();

                // No notification fields here; only the delete verb is sent.
                params.put("_method", "delete");

                return params;
            }
        };

        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(jsonObjRequest, TAG);
    }
}
