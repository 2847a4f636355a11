/*
 * Attaches click listeners to share buttons. One opens an email chooser with a prefilled subject
 * and body. The other calls FacebookHelpers to share when a Facebook session is open, and to show
 * the connect dialog when it is not.
 */
package com.pelrotor.eventyalibrary.helpers;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.Toast;

import com.facebook.Session;
import com.facebook.UiLifecycleHelper;
import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.Tracker;
import com.pelrotor.eventyalibrary.R;

import java.util.HashMap;

public class ShareHelpers {

	public static void addEmailShareListener(final Activity activity, View emailButton, final String subject, final String text, final String SCREEN_NAME, final int gaTrackingIdResId){
		emailButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent i = new Intent(Intent.ACTION_SEND);
				// The message/rfc822 type asks for apps that handle mail, and the empty recipient
				// array leaves the address for the user to enter.
				i.setType("message/rfc822");
				i.putExtra(Intent.EXTRA_EMAIL  , new String[]{});
				i.putExtra(Intent.EXTRA_SUBJECT, subject);
				i.putExtra(Intent.EXTRA_TEXT   , text);

				try {
				    activity.startActivity(Intent.createChooser(i, "Send mail..."));
				} catch (ActivityNotFoundException ex) {
				    Toast.makeText(activity, "There are no email clients installed.", Toast.LENGTH_SHORT).show();
				}
			}
		});

		// This hit is sent once, when the listener is attached, not on each click.
		if (activity != null) {
			Tracker easyTracker = GoogleAnalytics.getInstance(activity).getTracker(activity.getResources().getString(gaTrackingIdResId));
			// set custom dimension for filter
			@SuppressWarnings("unchecked")
			HashMap<String, String> hitParameters = new HashMap<String, String>();
			hitParameters.put("&cd", SCREEN_NAME);
			hitParameters.put("&ec", SCREEN_NAME);
			hitParameters.put("&ea", "Share on email");

			easyTracker.send(MapBuilder.createAppView().setAll(hitParameters).build());
		}
	}

	public static void addFacebookShareListener(final FragmentActivity activity, final View facebookButton, final int facebookHolderResId, final UiLifecycleHelper uiHelper, final String SCREEN_NAME, final String link, final String caption, final String description, final String pictureUrl, final String name, final int gaTrackingIdResId){
		facebookButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The session is checked on every click, so a user who connects after the button
				// was set up gets the share on the next click.
				Boolean isLoggedIn = Session.getActiveSession().isOpened();
				if(!isLoggedIn){
					// The dialog is placed in the caller's facebookHolderResId container, with the
					// shared title and message strings.
					FacebookHelpers.connectWithFacebookDialog(activity, SCREEN_NAME, facebookHolderResId, activity.getResources().getString(R.string.event_favorites_share_fb_title), activity.getResources().getString(R.string.event_favorites_share_fb_message), gaTrackingIdResId);
				}else{
					 FacebookHelpers.shareOnFacebook(activity, uiHelper, SCREEN_NAME, link, caption, description, pictureUrl, name, gaTrackingIdResId);
				}
			}
		});
	}
}
