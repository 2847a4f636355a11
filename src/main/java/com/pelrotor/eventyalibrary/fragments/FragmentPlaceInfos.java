/*
 * Shows a place's details (attributes, weekly hours, email, website, distance to it and Facebook
 * page) in a fragment whose layouts are supplied as resource ids. The constructor copies the ids
 * and the place's source JSON into the arguments, and onCreate reads them back, so a fragment
 * re-created by the framework through the empty constructor rebuilds the same place. onCreateView
 * inflates the page, finds the target views and then fills them. Rows with no data are hidden.
 * Taps open a web view, the map or an email chooser, and each tap sends an analytics hit.
 */
package com.pelrotor.eventyalibrary.fragments;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragment;
import com.android.volley.toolbox.NetworkImageView;
import com.google.analytics.tracking.android.Fields;
import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.Tracker;
import com.pelrotor.eventyalibrary.R;
import com.pelrotor.eventyalibrary.activities.AppController;
import com.pelrotor.eventyalibrary.activities.EventyaMainActivity;
import com.pelrotor.eventyalibrary.helpers.GPSHelpers;
import com.pelrotor.eventyalibrary.objects.FieldsBusinessHoursObject;
import com.pelrotor.eventyalibrary.objects.ItemPlace;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class FragmentPlaceInfos extends SherlockFragment {

	private int layoutPage;
	private int mapPin;
	private int layoutScheduleListItem;
	private int	layoutAttributesListItem;
	private ItemPlace itemPlace;

	private LinearLayout infoAttributesList;
	private LinearLayout infoScheduleWrapper;
	private TextView infoEmail;
	private TextView infoFb;
	private TextView infoWebsite;
	private TextView infoGps;

	private LayoutInflater layoutInflater;

	private String TAG = FragmentPlaceInfos.class.getName();
	/**
	 * Used by the framework when it re-creates the fragment; onCreate reads the resource ids and
	 * the place back from the arguments.
	 */
	public FragmentPlaceInfos() {
	}

	/**
	 * Instantiate a new fragment.
	 *
	 * @param itemPlace The place to be shown.
	 */
	public FragmentPlaceInfos(int layoutPage,
							  int mapPin,
							  int layoutScheduleListItem,
							  int	layoutAttributesListItem,
							  ItemPlace itemPlace) {
		// Fields are set directly so this instance can skip the JSON round trip in onCreate; the
		// Bundle below is what survives re-creation.
		this.layoutPage = layoutPage;
		this.mapPin = mapPin;
		this.layoutScheduleListItem = layoutScheduleListItem;
		this.layoutAttributesListItem = layoutAttributesListItem;
		this.itemPlace = itemPlace;
		Bundle arguments = new Bundle();
		arguments.putInt("layoutPage", layoutPage);
		arguments.putInt("mapPin", mapPin);
		arguments.putInt("layoutScheduleListItem", layoutScheduleListItem);
		arguments.putInt("layoutAttributesListItem", layoutAttributesListItem);
		// The place is stored as its source JSON string, which onCreate parses back into an
		// ItemPlace; a null place stores null.
		arguments.putString("place", itemPlace == null ? null : itemPlace.getSourceJson().toString());
		setArguments(arguments);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Arguments must have been set, which only the full constructor does; the empty
		// constructor relies on the framework restoring them.
		layoutPage = getArguments().getInt("layoutPage");
		mapPin = getArguments().getInt("mapPin");
		layoutScheduleListItem = getArguments().getInt("layoutScheduleListItem");
		layoutAttributesListItem = getArguments().getInt("layoutAttributesListItem");
		try {
			// itemPlace is already set when the full constructor ran on this instance, so parsing
			// happens only after re-creation; with no "place" string it stays null and inflateView
			// draws nothing.
			if (itemPlace == null && getArguments().getString("place") != null)
				itemPlace = new ItemPlace(new JSONObject(getArguments().getString("place")));
		} catch (JSONException e) {
			// Unparseable place JSON aborts fragment creation instead of showing an empty page.
			throw new RuntimeException(e);
		}
	}


	@Override
	public View onCreateView(LayoutInflater inflater,
							 ViewGroup container,
							 Bundle savedInstanceState) {
		View view = inflater.inflate(layoutPage, null);
		// layoutInflater must be assigned before inflateView, because the schedule and attribute
		// rows are inflated with it.
		layoutInflater = LayoutInflater.from(getActivity());
		// These lookups must come before inflateView, since every inflate* helper writes into
		// these views.
		infoAttributesList = (LinearLayout) view.findViewById(R.id.info_attributes_list);
		infoScheduleWrapper = (LinearLayout) view.findViewById(R.id.info_schedule_wrapper);
		infoEmail = (TextView) view.findViewById(R.id.info_email);
		infoFb = (TextView) view.findViewById(R.id.info_fb);
		infoWebsite = (TextView) view.findViewById(R.id.info_website);
		infoGps = (TextView) view.findViewById(R.id.info_gps);

		// Sends a screen-view hit each time the view is built, including after back navigation
		// re-creates it.
		inflateView();

		// ANALYTICS
		Tracker easyTracker = GoogleAnalytics.getInstance(getActivity())
				.getTracker(getResources().getString(AppController.getInstance()
						.getEventyaResources().getGaTrackingId()));
		HashMap<String, String> hitParameters = new HashMap();
		hitParameters.put(Fields.SCREEN_NAME,"Place details more info");
		easyTracker.send(MapBuilder.createAppView()
						.setAll(hitParameters)
						.build()
		);
		return view;
	}

	private void inflateView(){
		// With no place, all rows keep their layout defaults: nothing is filled and nothing is
		// hidden.
		if (itemPlace != null){
			inflateInfoAttributes();
			inflateInfoSchedule();
			inflateEmail();
			inflateWebsite();
			inflateGPSLocation();
			inflateFacebookWebsite();
		}
	}

	private void inflateFacebookWebsite() {
		// The URL is expected to be non-null; an empty string hides the row.
		if (itemPlace.getFacebookUrl().isEmpty()){
			infoFb.setVisibility(View.GONE);
		}
		else {
			infoFb.setText(itemPlace.getFacebookUrl());
			infoFb.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The cast assumes the host is an EventyaMainActivity, unlike the GPS row,
					// which checks first.
					EventyaMainActivity activity = ((EventyaMainActivity) getActivity());
					Fragment newContent = new FragmentWebview(itemPlace.getName(), itemPlace.getFacebookUrl());
					activity.switchContent(newContent);

					// ANALYTICS
					Tracker easyTracker = GoogleAnalytics.getInstance(getActivity())
							.getTracker(getResources().getString(AppController.getInstance()
									.getEventyaResources().getGaTrackingId()));
					HashMap<String, String> hitParameters = new HashMap();
					hitParameters.put(Fields.SCREEN_NAME,"Place details more info");
					hitParameters.put(Fields.EVENT_CATEGORY,"Place details more info");
					hitParameters.put(Fields.EVENT_ACTION,"Show facebook page");
					hitParameters.put(Fields.EVENT_LABEL,itemPlace.getFacebookUrl());
					easyTracker.send(MapBuilder.createAppView()
							.setAll(hitParameters)
							.build()
					);
				}
			});
		}
	}

	private void inflateGPSLocation() {
		// With no location the distance row is hidden; otherwise the distance from the device to
		// the place is computed by GPSHelpers.
		if (itemPlace.getLocation() == null){
			infoGps.setVisibility(View.GONE);
		}
		else {

			GPSHelpers gpsHelpers = new GPSHelpers(getActivity());
			Double objectLat = itemPlace.getLocation().getLat();
			Double objectLng = itemPlace.getLocation().getLong();

			double distanceInMeters = gpsHelpers.getDistanceToInMeters(objectLat, objectLng);

			// Distances over 1000 m are shown in km: 2500 m gives 2500 / 1000 = 2.5, passed
			// through GPSHelpers.round, then " km" is appended. Otherwise the raw double is shown,
			// so 800 m reads "800.0 m", and exactly 1000 still shows "1000.0 m".
			if (distanceInMeters > 1000){
				infoGps.setText(GPSHelpers.round(distanceInMeters / 1000) + " km");
			}
			else {
				infoGps.setText(distanceInMeters + " m");
			}


			infoGps.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The map opens, and the hit is sent, only when the host activity can switch
					// content. mapPin is the pin resource taken from the arguments.
					if (getActivity() instanceof EventyaMainActivity){
						EventyaMainActivity activity = ((EventyaMainActivity) getActivity());
						Fragment newContent = new FragmentMap(itemPlace.getName(), mapPin,itemPlace.getLocation().getLat(),  itemPlace.getLocation().getLong());
						activity.switchContent(newContent);

						// ANALYTICS
						Tracker easyTracker = GoogleAnalytics.getInstance(getActivity())
								.getTracker(getResources().getString(AppController.getInstance()
										.getEventyaResources().getGaTrackingId()));
						HashMap<String, String> hitParameters = new HashMap();
						hitParameters.put(Fields.SCREEN_NAME,"Place details more info");
						hitParameters.put(Fields.EVENT_CATEGORY,"Place details more info");
						hitParameters.put(Fields.EVENT_ACTION,"Go to map");
						hitParameters.put(Fields.EVENT_LABEL,itemPlace.getName());
						easyTracker.send(MapBuilder.createAppView()
								.setAll(hitParameters)
								.build()
						);
					}
				}
			});
		}
	}

	private void inflateWebsite() {
		// An empty website URL hides the row. A tap opens it in an in-app FragmentWebview titled
		// with the place name.
		if (itemPlace.getWebsiteUrl().isEmpty()){
			infoWebsite.setVisibility(View.GONE);
		}
		else {
			infoWebsite.setText(itemPlace.getWebsiteUrl());
			infoWebsite.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					EventyaMainActivity activity = ((EventyaMainActivity) getActivity());
					Fragment newContent = new FragmentWebview(itemPlace.getName(), itemPlace.getWebsiteUrl());
					activity.switchContent(newContent);

					// ANALYTICS
					Tracker easyTracker = GoogleAnalytics.getInstance(getActivity())
							.getTracker(getResources().getString(AppController.getInstance()
									.getEventyaResources().getGaTrackingId()));
					HashMap<String, String> hitParameters = new HashMap();
					hitParameters.put(Fields.SCREEN_NAME,"Place details more info");
					hitParameters.put(Fields.EVENT_CATEGORY,"Place details more info");
					hitParameters.put(Fields.EVENT_ACTION,"Show website");
					hitParameters.put(Fields.EVENT_LABEL,itemPlace.getName());
					easyTracker.send(MapBuilder.createAppView()
							.setAll(hitParameters)
							.build()
					);
				}
			});
		}
	}

	private void inflateEmail() {

		// An empty email hides the row. A tap builds an ACTION_SEND intent with the address, the
		// subject "Contact" and the app name as body.
		if (itemPlace.getContactEmail().isEmpty()){
			infoEmail.setVisibility(View.GONE);
		}
		else {
			infoEmail.setText(itemPlace.getContactEmail());
			infoEmail.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent i = new Intent(Intent.ACTION_SEND);
					i.setType("message/rfc822");
					i.putExtra(Intent.EXTRA_EMAIL , new String[]{itemPlace.getContactEmail()});
					i.putExtra(Intent.EXTRA_SUBJECT, "Contact");
					i.putExtra(Intent.EXTRA_TEXT   , getResources().getString(R.string.app_name));
					try {
						// The chooser is started inside try so a device with no handler shows a
						// toast instead of crashing. The analytics hit below is sent in both
						// cases.
						startActivity(Intent.createChooser(i, "Send mail..."));
					} catch (ActivityNotFoundException ex) {
						Toast.makeText(getActivity(), "There are no email clients installed.", Toast.LENGTH_SHORT).show();
					}

					// ANALYTICS
					Tracker easyTracker = GoogleAnalytics.getInstance(getActivity())
							.getTracker(getResources().getString(AppController.getInstance()
									.getEventyaResources().getGaTrackingId()));
					HashMap<String, String> hitParameters = new HashMap();
					hitParameters.put(Fields.SCREEN_NAME,"Place details more info");
					hitParameters.put(Fields.EVENT_CATEGORY,"Place details more info");
					hitParameters.put(Fields.EVENT_ACTION,"Send email");
					hitParameters.put(Fields.EVENT_LABEL,itemPlace.getName());
					easyTracker.send(MapBuilder.createAppView()
							.setAll(hitParameters)
							.build()
					);
				}
			});
		}
	}

	private void inflateInfoSchedule() {
		// Missing business hours hide the whole schedule block. An empty day list leaves the block
		// visible with no rows.
		if (itemPlace.getBusinessHours() == null){
			infoScheduleWrapper.setVisibility(View.GONE);
		}
		else{
			FieldsBusinessHoursObject itemSchedule = itemPlace.getBusinessHours();
			// One row per day is appended to the wrapper in list order. Rows are only added, never
			// cleared, so they accumulate if this runs twice on the same view.
			for (int i = 0; i < itemSchedule.getWeekOpenHoursObject().size(); i++){
				View newAttribute = layoutInflater.inflate(layoutScheduleListItem, null, false);
				TextView itemDay = (TextView)newAttribute.findViewById(R.id.item_day);
				TextView itemHours = (TextView)newAttribute.findViewById(R.id.item_hours);
				itemDay.setText(itemSchedule.getWeekOpenHoursObject().get(i).getDayNameEnglish());
				// A null or empty opening hour shows " - ". Otherwise the row reads open and close
				// joined by " - ", e.g. "09:00 - 18:00".
				if (itemSchedule.getWeekOpenHoursObject().get(i).getOpenHour() == null || itemSchedule.getWeekOpenHoursObject().get(i).getOpenHour().isEmpty()){
					itemHours.setText(" - ");
				}
				else {
					itemHours.setText(itemSchedule.getWeekOpenHoursObject().get(i).getOpenHour() + " - "
							+ itemSchedule.getWeekOpenHoursObject().get(i).getCloseHour());
				}
				// Boolean.TRUE.equals treats a null isToday as false, so only a day explicitly
				// marked today gets a bold name.
				if (Boolean.TRUE.equals(itemSchedule.getWeekOpenHoursObject().get(i).getIsToday())) itemDay.setTypeface(null, Typeface.BOLD);
				infoScheduleWrapper.addView(newAttribute);
			}
		}
	}

	private void inflateInfoAttributes() {

		// A null attribute list adds no rows but leaves the list container visible.
		if (itemPlace.getAttributes() != null){

			for (int i = 0; i < itemPlace.getAttributes().size(); i++){
				View newAttribute = layoutInflater.inflate(layoutAttributesListItem, null, false);
				NetworkImageView itemImage = (NetworkImageView)newAttribute.findViewById(R.id.item_image);
				TextView itemName = (TextView)newAttribute.findViewById(R.id.item_name);
				TextView itemValue = (TextView)newAttribute.findViewById(R.id.item_value);

				itemName.setText(itemPlace.getAttributes().get(i).getKey());
				itemValue.setText(itemPlace.getAttributes().get(i).getValueParsed());

				// The icon is loaded asynchronously through the shared Volley ImageLoader.
				itemImage.setImageUrl(itemPlace.getAttributes().get(i).getKeyImageUrl(),
						AppController.getInstance().getImageLoader());

				LinearLayout.LayoutParams layoutParams =
						new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
								ViewGroup.LayoutParams.WRAP_CONTENT);
				// A 10 dp bottom gap converted to pixels for the screen density, e.g. density 2.0
				// gives 20 px. It is recomputed for every row.
				int margin_bottom_px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics());
				layoutParams.setMargins(0, 0, 0,  margin_bottom_px);
				infoAttributesList.addView(newAttribute, layoutParams);
			}
		}
	}
}
