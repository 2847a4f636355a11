/*
 * Builds the home screen from the current user's root page JSON, whose "items" array is read in
 * order. An item whose size is "large" becomes a full-width box, and one whose size is "small"
 * fills half of a two-box row. Any other size is skipped. Clicking a box passes that item's type,
 * param and title to the main activity, which switches fragments. onCreateView inflates the
 * layout, stores this instance for getInstance, fills the boxes and sends an app-view hit.
 * refreshContentView rebuilds everything by detaching and reattaching, and onDestroy cancels the
 * queued requests tagged with the class name.
 */
package com.pelrotor.eventyalibrary.fragments;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;
import com.android.volley.toolbox.NetworkImageView;
import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.Tracker;
import com.pelrotor.eventyalibrary.R;
import com.pelrotor.eventyalibrary.activities.AppController;
import com.pelrotor.eventyalibrary.activities.EventyaMainActivity;
import com.pelrotor.eventyalibrary.helpers.ContentTypeHelpers;

import java.util.HashMap;

import org.json.JSONObject;

@SuppressLint("ValidFragment")
public class DynamicFragmentRoot extends SherlockFragment{

	/**
	 * Only onCreateView writes this. It is null until the first view is built, and afterwards it
	 * holds the most recent instance, even once that instance is destroyed.
	 */
	private static DynamicFragmentRoot mInstance = null;
	/**
	 * The class name doubles as the request-queue tag that onDestroy cancels.
	 */
	private final String TAG = DynamicFragmentRoot.class.getName();

	// Tracking
	private final String analyticsScreenName = "Home";

	/**
	 * Every large box and every completed small-box row is appended here in item order. It must be
	 * looked up before inflateDynamicViews runs.
	 */
	private LinearLayout boxWrapper;

	/**
	 * The layout is inflated with a null parent, so the layout_ attributes on its root element are
	 * not applied from a container.
	 */
	@SuppressLint("InflateParams")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View layout = inflater.inflate(AppController.getInstance().getEventyaResources().getLayoutRoot(), null);

		// Stored before the boxes are filled, so getInstance already returns this fragment while
		// inflateDynamicViews runs.
		mInstance = this;

		boxWrapper = (LinearLayout) layout.findViewById(R.id.box_wrapper);

		inflateDynamicViews();

		// send to Google Analytics tracker

		Tracker tracker = GoogleAnalytics.getInstance(getActivity()).getTracker(getResources().getString(AppController.getInstance().getEventyaResources().getGaTrackingId()));

		// "&cd" is the Measurement Protocol screen-name parameter, here the fixed screen "Home".
		HashMap<String, String> hitParameters = new HashMap<String, String>();
		hitParameters.put("&cd", "Home");

		tracker.send(MapBuilder.createAppView().setAll(hitParameters).build());

		return layout;
	}

	/**
	 * synchronized only guards this read. The caller gets null if no view has been created yet.
	 */
	public static synchronized DynamicFragmentRoot getInstance() {
		return mInstance;
	}

	/**
	 * The root title is set again on every resume, so it returns after another fragment has
	 * changed it. The flag passed is false.
	 */
	@Override
	public void onResume() {
		((EventyaMainActivity) getActivity()).setCustomTitle(AppController.getInstance().getEventyaResources().getLayoutRootTitle(), false);

		super.onResume();
	}

	private void inflateDynamicViews() {

		// If either the root resources or their "items" array is missing, no box is added and the
		// wrapper stays empty.
		if (AppController.getInstance().getCurrentUser().getRootPageResources() != null && AppController.getInstance().getCurrentUser().getRootPageResources().optJSONArray("items") != null) {

			int rootArraySize = AppController.getInstance().getCurrentUser().getRootPageResources().optJSONArray("items").length();
			int smallBoxCounter = 0;
			View v_small = null;
			LayoutInflater vi = null;

			for (int i = 0; i < rootArraySize; i++) {

				// The array is fetched again from AppController for each item. rootBox is final so
				// the click listeners below can capture it.
				final JSONObject rootBox = AppController.getInstance().getCurrentUser().getRootPageResources().optJSONArray("items").optJSONObject(i);

				// compareTo == 0 is an exact, case-sensitive match. A missing "size" yields "",
				// which matches neither branch, so that item is dropped.
				if (rootBox.optString("size").compareTo("large") == 0) { // the big one

					vi = (LayoutInflater) getActivity().getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					View v_large = vi.inflate(AppController.getInstance().getEventyaResources().getLayoutRootDynamicBoxLarge(), null);

					NetworkImageView box_image = (NetworkImageView) v_large.findViewById(R.id.box_image);
					TextView box_text = (TextView) v_large.findViewById(R.id.box_text);

					// The placeholder drawable is what the view shows until the URL's image has
					// loaded.
					box_image.setDefaultImageResId(R.drawable.placeholder_picture);
					box_image.setImageUrl(rootBox.optString("image"), AppController.getInstance().getImageLoader());
					box_text.setText(rootBox.optString("title"));

					v_large.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							handleOnRootBoxClick(rootBox);
						}
					});

					boxWrapper.addView(v_large);

				} else if (rootBox.optString("size").compareTo("small") == 0) { // the small one

					// Small boxes go two per row. An odd count inflates a new row and fills its
					// left half. An even count fills the right half and only then adds the row.
					// The counter is not reset by large boxes, so small, large, small puts both
					// small boxes in one row, placed after the large box. A row left with its left
					// half only is added after the last box.
					smallBoxCounter++;

					if (smallBoxCounter % 2 != 0) {
						vi = (LayoutInflater) getActivity().getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
						v_small = vi.inflate(AppController.getInstance().getEventyaResources().getLayoutRootDynamicBoxSmall(), null);
					}

					// All six views are looked up for every small box, but only the half chosen by
					// the counter is filled.
					RelativeLayout boxWrapperLeft = (RelativeLayout) v_small.findViewById(R.id.box_wrapper_left);
					RelativeLayout boxWrapperRight = (RelativeLayout) v_small.findViewById(R.id.box_wrapper_right);
					NetworkImageView boxImageLeft = (NetworkImageView) v_small.findViewById(R.id.box_image_left);
					NetworkImageView boxImageRight = (NetworkImageView) v_small.findViewById(R.id.box_image_right);
					TextView boxTextLeft = (TextView) v_small.findViewById(R.id.box_text_left);
					TextView boxTextRight = (TextView) v_small.findViewById(R.id.box_text_right);

					// Example: small boxes 1, 2 and 3 give counters 1, 2 and 3. Box 1 is the left
					// half of row A, box 2 is its right half (row A is added now), and box 3 is
					// the left half of a new row B.
					if (smallBoxCounter % 2 != 0) {
						boxImageLeft.setDefaultImageResId(R.drawable.placeholder_picture);
						boxImageLeft.setImageUrl(rootBox.optString("image"), AppController.getInstance().getImageLoader());

						boxTextLeft.setText(rootBox.optString("title"));

						boxWrapperLeft.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								handleOnRootBoxClick(rootBox);
							}
						});
					} else {
						boxImageRight.setDefaultImageResId(R.drawable.placeholder_picture);
						boxImageRight.setImageUrl(rootBox.optString("image"), AppController.getInstance().getImageLoader());

						boxTextRight.setText(rootBox.optString("title"));

						boxWrapperRight.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								handleOnRootBoxClick(rootBox);
							}
						});

						// A row joins the wrapper only when its right half is filled. Any large
						// boxes met in between are therefore placed above it.
						boxWrapper.addView(v_small);
					}
				}
			}
			// An odd number of small boxes leaves the last row with its left half only.
			if (smallBoxCounter % 2 != 0) {
				boxWrapper.addView(v_small);
			}
		}

	}

	/**
	 * An explicit JSON null makes optString return "null", which is matched case-insensitively, so
	 * param stays null. A missing "param" key yields "" instead, and "" is what gets passed on.
	 * For example, {"param": null} passes null, while {} passes "".
	 */
	protected void handleOnRootBoxClick(JSONObject rootBox) {
		String param = null;
		if (rootBox.optString("param").compareToIgnoreCase("null") != 0) {
			param = rootBox.optString("param");
		}

		((EventyaMainActivity) getActivity()).switchNewFragment(ContentTypeHelpers.getContentType(rootBox.optString("type")), param, null, null, rootBox.optString("title"));

	}

	/**
	 * Requests tagged with TAG are cancelled after the superclass teardown.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();

		// cancels all the calls
		AppController.getInstance().getRequestQueue().cancelAll(TAG);
	}

	/**
	 * Detach and attach make the framework run onCreateView again, which inflates a fresh layout
	 * and rebuilds every box. commit() schedules the transaction rather than running it
	 * immediately.
	 */
	public void refreshContentView() {
		FragmentTransaction ft = getFragmentManager().beginTransaction();
		ft.detach(this);
		ft.attach(this);
		ft.commit();
	}

}
