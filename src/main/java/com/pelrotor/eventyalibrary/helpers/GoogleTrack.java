/*
 * Sends analytics app-view hits through the tracker whose id is the string resource given at
 * construction. googleTrack fills only the fields it receives, and volleyError reports failed
 * loads through it.
 */
package com.pelrotor.eventyalibrary.helpers;

import android.content.Context;

import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.Tracker;

import java.util.HashMap;

public class GoogleTrack {
	private Context context;
    private int gaTrackingId;
	
	public GoogleTrack(Context context, int gaTrackingId){
		this.context = context;
        this.gaTrackingId=gaTrackingId;
	}
	
	public void googleTrack(String screen_name, String event_category, String event_action, String event_label){
		// The tracking id is resolved from resources on every call, so gaTrackingId must be a
		// string resource id.
		Tracker easyTracker = GoogleAnalytics.getInstance(context).getTracker(context.getResources().getString(gaTrackingId));
		// set custom dimension for filter
		@SuppressWarnings("unchecked")
		HashMap<String,String> hitParameters = new HashMap<String,String>();
		// Null arguments are left out, so the hit carries only the fields passed.
		if(screen_name != null)
			hitParameters.put("&cd", screen_name);
	
		if(event_category != null)
			hitParameters.put("&ec", event_category);
	
		if(event_action != null)
			hitParameters.put("&ea", event_action);
		
		if(event_label != null)
			hitParameters.put("&el", event_label);
	
		easyTracker.send(MapBuilder.createAppView().setAll(hitParameters).build());
	}

    public void volleyError(String screenName, String itemId, String error){
        // The item id is joined to the label with no separator. For example, id 42 and error
        // "timeout" give "42error: timeout"; without an id the label is just "error: timeout".
        if (itemId != null) {
            googleTrack(screenName, null, "Loading failed", itemId + "error: " + error);
        }else {
            googleTrack(screenName, null, "Loading failed", "error: " + error);
        }
    }
}
