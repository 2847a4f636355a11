/*
 * Settings screen with two on/off switches, one for the newsletter and one for push notifications,
 * tied to the current user held by AppController. onCreateView logs an analytics screen view and
 * labels both switches and their captions from the "user_account"/"notifications_view" section of
 * the app's JSON resources. It then sets each switch from the stored user flags. Only after that
 * are listeners attached, so only later taps update the stored flags. The newsletter switch also
 * sends a subscribe request to the server, and the notification switch asks the hosting
 * MainActivity to redo its device registration.
 */
package com.wellenix.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.actionbarsherlock.app.SherlockFragment;
import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.Tracker;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.wellenix.AppController;
import com.wellenix.MainActivity;
import com.wellenix.R;

import java.util.HashMap;

public class FragmentNotifications extends SherlockFragment {
	private TextView button_toggle_label_newsletter;
	private TextView button_toggle_label_notifications;
	private ToggleButton toggle_button_newsletter;
	private ToggleButton toggle_button_notifications;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
	}
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View pageView = inflater.inflate(R.layout.fragment_notifications, null);
		
		// Sends one app-view hit each time the view is created. The "&cd" parameter names the
		// screen for the tracker whose id comes from the ga_trackingId string resource.
		Tracker easyTracker = GoogleAnalytics.getInstance(getActivity()).getTracker(getResources().getString(R.string.ga_trackingId));
	    HashMap<String, String> hitParameters = new HashMap<String, String>();
		hitParameters.put("&cd","Android: Notifications");
		easyTracker.send(MapBuilder.createAppView().setAll(hitParameters).build());
		
		button_toggle_label_notifications = (TextView) pageView.findViewById(R.id.button_toggle_label_notifications);
		button_toggle_label_notifications.setTypeface(MainActivity.tf);
		button_toggle_label_newsletter = (TextView) pageView.findViewById(R.id.button_toggle_label_newsletter);
		button_toggle_label_newsletter.setTypeface(MainActivity.tf);
		
		toggle_button_newsletter = (ToggleButton) pageView.findViewById(R.id.toggle_button_newsletter);
		toggle_button_notifications = (ToggleButton) pageView.findViewById(R.id.toggle_button_notifications);
		
		// Both switches share the same yes/no labels. Each optJSONObject in the chain returns null
		// for a missing key, so the resources JSON must contain every level or this line throws.
		toggle_button_newsletter.setTextOn(AppController.getInstance().getAppResources().optJSONObject("user_account").optJSONObject("notifications_view").optJSONObject("yes_option").optString("label"));
		toggle_button_newsletter.setTextOff(AppController.getInstance().getAppResources().optJSONObject("user_account").optJSONObject("notifications_view").optJSONObject("no_option").optString("label"));
		
		toggle_button_notifications.setTextOn(AppController.getInstance().getAppResources().optJSONObject("user_account").optJSONObject("notifications_view").optJSONObject("yes_option").optString("label"));
		toggle_button_notifications.setTextOff(AppController.getInstance().getAppResources().optJSONObject("user_account").optJSONObject("notifications_view").optJSONObject("no_option").optString("label"));
		
		// The captions come from two sibling objects, "notification_input" and "newsletter_input",
		// under the same section.
		button_toggle_label_notifications.setText(AppController.getInstance().getAppResources().optJSONObject("user_account").optJSONObject("notifications_view").optJSONObject("notification_input").optString("label"));
		button_toggle_label_newsletter.setText(AppController.getInstance().getAppResources().optJSONObject("user_account").optJSONObject("notifications_view").optJSONObject("newsletter_input").optString("label"));
		
		// The checked states are set before the listeners below are registered, so restoring them
		// here fires neither a server request nor a re-registration.
		if(AppController.getInstance().getCurrentUser().getUserNewsletter()) {
			toggle_button_newsletter.setChecked(true);
		}
		else {
			toggle_button_newsletter.setChecked(false);
		}
		if(AppController.getInstance().getCurrentUser().getUserPNotifications()) {
			toggle_button_notifications.setChecked(true);
		}
		else {
			toggle_button_notifications.setChecked(false);
		}
		
		toggle_button_newsletter.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton _toggle_button, boolean isChecked) {
				// The stored newsletter flag and the request parameter both use 1 for on and 0 for
				// off; switching on, for example, requests "user_subscribe?status=1".
				int isCheckedIndicator = isChecked ? 1 : 0;
				AppController.getInstance().getCurrentUser().setUserNewsletter(isCheckedIndicator);
				
				// The success handler is empty, so the reply is ignored. The local flag has
				// already changed whatever the server answers.
				AppController.getInstance().getRestHelpers().get("user_subscribe?status="+isCheckedIndicator, null,new AsyncHttpResponseHandler() {
						
						@Override
						public void onSuccess(String response) {}
					});
				
			}
		});
		
		
		
		toggle_button_notifications.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton _toggle_button, boolean isChecked) {
				
				// The flag is updated first. The registration is then redone only when the host is
				// a MainActivity; in any other host the change is stored locally only.
				AppController.getInstance().getCurrentUser().setUserPNotifications(isChecked);
				
				if(FragmentNotifications.this.getActivity() instanceof MainActivity) {
					((MainActivity) FragmentNotifications.this.getActivity()).handleDeviceServerRegistration();
				}
			}
		});
		
		
		return pageView;
		
	}
}
