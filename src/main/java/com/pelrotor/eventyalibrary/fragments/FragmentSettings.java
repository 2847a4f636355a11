/*
 * Drives a settings screen: it shows whether a Facebook session is open, lets the user flip the
 * email-notification and newsletter toggles, pick an app language, read the app version, open
 * terms, privacy and license pages, and send feedback mail. Every choice is written into the
 * shared current-user object held by the AppController singleton, and newUserSettingsCall then
 * POSTs all three settings, reading them from that object. Facebook session changes reach
 * onSessionStateChange through the UiLifecycleHelper callback and again from onResume, and they
 * switch which rows are visible. onCreateView must bind the views before onStart and the session
 * handlers touch them, and most actions also send a Google Analytics hit.
 */
package com.pelrotor.eventyalibrary.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.actionbarsherlock.app.SherlockFragment;
import com.android.volley.AuthFailureError;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.ImageRequest;
import com.android.volley.toolbox.StringRequest;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.UiLifecycleHelper;
import com.facebook.model.GraphUser;
import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.Tracker;
import com.pelrotor.eventyalibrary.R;
import com.pelrotor.eventyalibrary.activities.AppController;
import com.pelrotor.eventyalibrary.activities.EventyaMainActivity;
import com.pelrotor.eventyalibrary.adapters.SettingsLanguagesAdapter;
import com.pelrotor.eventyalibrary.helpers.AppSettingsHelper;
import com.pelrotor.eventyalibrary.helpers.ResourcesHelpers;
import com.pelrotor.eventyalibrary.helpers.images.ImagesHelper;
import com.pelrotor.eventyalibrary.menus.DynamicMenuLeftFragment;
import com.pelrotor.eventyalibrary.objects.LanguageItem;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class FragmentSettings extends SherlockFragment {
	/**
	 * Used as the Volley request tag, so onDestroy's cancelAll(TAG) reaches every request queued
	 * here with addToRequestQueue; being static, all instances share the same tag.
	 */
	private static String TAG = FragmentSettings.class.getName();

	/**
	 * Created in onCreate; each lifecycle method below forwards to it, and it reports session
	 * changes to callback.
	 */
	private UiLifecycleHelper uiHelper;

	/**
	 * Kept across view recreation: because onCreateView only builds and adds it while this is
	 * null, a second call reuses the existing child instead of adding another one.
	 */
	private FragmentFacebook fragmentFacebook = null;

	private LinearLayout fb_login_wrapper;
	private RelativeLayout fb_user_wrapper;
	private RelativeLayout settings_language_wrapper;
	private RelativeLayout settings_send_feedback_wrapper;
	private RelativeLayout settings_terms_of_service_wrapper;
	private RelativeLayout settings_privacy_policy_wrapper;
	private RelativeLayout settings_open_source_licenses_wrapper;

	private TextView current_language_name;

	/**
	 * Visible only while the Facebook session state is opened; onSessionStateChange toggles it
	 * together with the two Facebook rows.
	 */
	private LinearLayout hidden_menu_items;

	private TextView fb_user_name;

	private ImageView fb_image;

	private TextView settings_text_version_value;

	private ToggleButton settings_notifications_email_button;

	private ToggleButton settings_button_newsletter;

	// Language settings
	private ArrayList<LanguageItem> flagsItemsList;

	/**
	 * Passes every session state change to onSessionStateChange; it is handed to UiLifecycleHelper
	 * in onCreate.
	 */
	private Session.StatusCallback callback = new Session.StatusCallback() {

		@Override
		public void call(Session session, SessionState state,
				Exception exception) {

			onSessionStateChange(session, state, exception);

		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		// Inflated with no parent, so the layout params of the root come from the layout alone;
		// the framework attaches the returned view.
		View view = inflater.inflate(R.layout.fragment_settings, null);

		// Get ui items
		fb_login_wrapper = (LinearLayout) view
				.findViewById(R.id.fb_login_wrapper);
		hidden_menu_items = (LinearLayout) view
				.findViewById(R.id.hidden_menu_items);
		settings_notifications_email_button = (ToggleButton) view
				.findViewById(R.id.settings_notifications_email_button);
		settings_button_newsletter = (ToggleButton) view
				.findViewById(R.id.settings_button_newsletter);
		fb_user_wrapper = (RelativeLayout) view
				.findViewById(R.id.fb_user_wrapper);
		settings_language_wrapper = (RelativeLayout) view
				.findViewById(R.id.settings_language_wrapper);
		settings_send_feedback_wrapper = (RelativeLayout) view
				.findViewById(R.id.settings_send_feedback_wrapper);
		settings_terms_of_service_wrapper = (RelativeLayout) view
				.findViewById(R.id.settings_terms_of_service_wrapper);
		settings_privacy_policy_wrapper = (RelativeLayout) view
				.findViewById(R.id.settings_privacy_policy_wrapper);
		settings_open_source_licenses_wrapper = (RelativeLayout) view
				.findViewById(R.id.settings_open_source_licenses_wrapper);
		current_language_name = (TextView) view
				.findViewById(R.id.current_language_name);
		settings_text_version_value = (TextView) view
				.findViewById(R.id.settings_text_version_value);

		// Fb
		fb_user_name = (TextView) view.findViewById(R.id.fb_user_name);
		fb_image = (ImageView) view.findViewById(R.id.fb_image);

		// Both read the current user from AppController, so a current user must exist before this
		// view is created.
		handleEmailNotifications();
		handleNewsletterSubscribtion();

		// Separate fb fragment to be able to use the FB button there
		if (fragmentFacebook == null) {
			fragmentFacebook = new FragmentFacebook();
			// The transaction is committed asynchronously on the activity's fragment manager, so
			// R.id.fb_holder has to be in the activity's view hierarchy when it runs, which is
			// after this view is returned.
			getActivity().getSupportFragmentManager()
					.beginTransaction()
					.replace(R.id.fb_holder, fragmentFacebook,
							fragmentFacebook.getClass().getName()).commit();
		}

		// A tap on the user row is forwarded to the child's Facebook button only when the child is
		// found in fb_holder and a session is active; otherwise the tap does nothing.
		fb_user_wrapper.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// check that the fb fragment is attached before clicking its
				// button
				if (fragmentFacebook != null
						&& getActivity().getSupportFragmentManager()
								.findFragmentById(R.id.fb_holder) != null
						&& Session.getActiveSession() != null) {

					fragmentFacebook.fbButtonPerformClick();

				}
			}
		});

		// Google analytics
		Tracker easyTracker = GoogleAnalytics.getInstance(getActivity())
				.getTracker(
						getResources().getString(
								AppController.getInstance()
										.getEventyaResources()
										.getGaTrackingId()));
		// set custom dimension values
		Map<String, String> dimension = new HashMap<String, String>();
		// The "&cd" key is the analytics screen name; every hit in this class uses "Settings".
		dimension.put("&cd", "Settings");
		easyTracker.send(MapBuilder.createAppView().setAll(dimension).build());

		return view;
	}

	/**
	 * Handle click on email notifications Toggle
	 */
	private void handleEmailNotifications() {
		// The toggle starts from the stored user value; setChecked does not fire the click
		// listener, so no POST is sent here.
		settings_notifications_email_button.setChecked(AppController
				.getInstance().getCurrentUser().getUserEmailNotifications());
		settings_notifications_email_button
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// By the time onClick runs the toggle has already flipped, so isChecked is
						// the new state and is stored before the POST reads it.
						AppController
								.getInstance()
								.getCurrentUser()
								.setUserEmailNotifications(
										settings_notifications_email_button
												.isChecked());

						newUserSettingsCall();

						// Google analytics
						Tracker easyTracker = GoogleAnalytics.getInstance(
								getActivity()).getTracker(
								getResources().getString(
										AppController.getInstance()
												.getEventyaResources()
												.getGaTrackingId()));
						Map<String, String> dimension = new HashMap<String, String>();
						dimension.put("&cd", "Settings");
						dimension.put("&ec", "Settings");
						dimension.put("&ea", "kSetingsItemSwitchEmail");
						// The label is the new value as "true" or "false", read back from the user
						// object just written.
						dimension.put(
								"&el",
								String.valueOf(AppController.getInstance()
										.getCurrentUser().getUserEmailNotifications()));
						easyTracker.send(MapBuilder.createAppView()
								.setAll(dimension).build());
					}
				});
	}

	/**
	 * Handle click on Newsletter subscribe Toggle
	 */
	private void handleNewsletterSubscribtion() {
		// Same flow as the email toggle: the user field is set from isChecked, all settings are
		// POSTed, then a hit labelled with the new boolean is sent.
		settings_button_newsletter.setChecked(AppController.getInstance()
				.getCurrentUser().getUserNewsletter());
		settings_button_newsletter
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						AppController.getInstance()
								.getCurrentUser()
								.setUserNewsletter(
										settings_button_newsletter.isChecked());

						newUserSettingsCall();

						// Google analytics
						Tracker easyTracker = GoogleAnalytics.getInstance(
								getActivity()).getTracker(
								getResources().getString(
										AppController.getInstance()
												.getEventyaResources()
												.getGaTrackingId()));
						Map<String, String> dimension = new HashMap<String, String>();
						dimension.put("&cd", "Settings");
						dimension.put("&ec", "Settings");
						dimension.put("&ea", "kSetingsItemSwitchNewsleter");
						dimension.put(
								"&el",
								String.valueOf(AppController.getInstance()
										.getCurrentUser().getUserNewsletter()));
						easyTracker.send(MapBuilder.createAppView()
								.setAll(dimension).build());
					}
				});
	}

	/**
	 * Fill in values and click listeners once the fragment starts
	 */
	@Override
	public void onStart() {
		super.onStart();
		// Runs on each start, so after a language change refreshes this fragment the label shows
		// the new language; concatenating with "" makes a String whatever the helper returns.
		current_language_name.setText(""
				+ ResourcesHelpers.getResourceNameByKey(getActivity(),
						AppController.getInstance().getCurrentUser().getUserLanguage()));

		try {
			// Reads versionName of this app's own package; on NameNotFoundException only the stack
			// trace is printed and the label keeps its layout text.
			settings_text_version_value
					.setText(""
							+ getActivity()
									.getPackageManager()
									.getPackageInfo(
											getActivity().getPackageName(), 0).versionName);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		// Listeners are set on every start; each call replaces the previous listener rather than
		// adding one.
		settings_language_wrapper
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						showSelectLanguageDialog();
					}
				});

		settings_send_feedback_wrapper
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						sendFeedbackMail();
					}
				});
		settings_terms_of_service_wrapper
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Casts the host to EventyaMainActivity, whose switchContent shows a web
						// view fragment built from a title string and a URL string.
						EventyaMainActivity act = (EventyaMainActivity) getActivity();
						Fragment fragment = new FragmentWebview(getResources()
								.getString(R.string.settings_text_terms_of_service),
								getResources().getString(
										R.string.url_terms_of_service));
						act.switchContent(fragment);

						// Google analytics
						Tracker easyTracker = GoogleAnalytics.getInstance(
								getActivity()).getTracker(
								getResources().getString(
										AppController.getInstance()
												.getEventyaResources()
												.getGaTrackingId()));
						Map<String, String> dimension = new HashMap<String, String>();
						dimension.put("&cd", "Settings");
						dimension.put("&ec", "Settings");
						// All three link rows use the action "Show link", so the URL in the label
						// is what tells them apart.
						dimension.put("&ea", "Show link");
						dimension.put("&el", getResources().getString(
								R.string.url_terms_of_service));
						easyTracker.send(MapBuilder.createAppView()
								.setAll(dimension).build());
					}
				});
		settings_privacy_policy_wrapper
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						EventyaMainActivity act = (EventyaMainActivity) getActivity();
						Fragment fragment = new FragmentWebview(getResources()
								.getString(R.string.settings_text_privacy_policy),
								getResources().getString(
										R.string.url_privacy_policy));
						act.switchContent(fragment);

						// Google analytics
						Tracker easyTracker = GoogleAnalytics.getInstance(
								getActivity()).getTracker(
								getResources().getString(
										AppController.getInstance()
												.getEventyaResources()
												.getGaTrackingId()));
						Map<String, String> dimension = new HashMap<String, String>();
						dimension.put("&cd", "Settings");
						dimension.put("&ec", "Settings");
						dimension.put("&ea", "Show link");
						dimension.put("&el", getResources().getString(
								R.string.url_privacy_policy));
						easyTracker.send(MapBuilder.createAppView()
								.setAll(dimension).build());
					}
				});
		settings_open_source_licenses_wrapper
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						EventyaMainActivity act = (EventyaMainActivity) getActivity();
						Fragment fragment = new FragmentWebview(getResources()
								.getString(R.string.settings_text_open_source_licenses),
								getResources().getString(
										R.string.url_open_source_licences));
						act.switchContent(fragment);

						// Google analytics
						Tracker easyTracker = GoogleAnalytics.getInstance(
								getActivity()).getTracker(
								getResources().getString(
										AppController.getInstance()
												.getEventyaResources()
												.getGaTrackingId()));
						Map<String, String> dimension = new HashMap<String, String>();
						dimension.put("&cd", "Settings");
						dimension.put("&ec", "Settings");
						dimension.put("&ea", "Show link");
						dimension.put("&el", getResources().getString(
								R.string.url_open_source_licences));
						easyTracker.send(MapBuilder.createAppView()
								.setAll(dimension).build());
					}
				});
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// getActivity() is available here because onCreate runs after attach; the helper must
		// exist before onResume, onPause and the other forwarded callbacks use it.
		uiHelper = new UiLifecycleHelper(getActivity(), callback);
		uiHelper.onCreate(savedInstanceState);
	}

	@Override
	public void onResume() {
		super.onResume();

		// A session that became opened or closed while paused may not have reached the callback,
		// so the views are synced here; a session in any other state is skipped. With an open
		// session this also sends a "log in" hit on every resume.
		Session session = Session.getActiveSession();
		if (session != null
				&& (session.isOpened() || session.isClosed())) {
			onSessionStateChange(session, session.getState(), null);
		}

		uiHelper.onResume();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Forwarding the result lets the Facebook login flow started from this screen finish its
		// session update.
		uiHelper.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onPause() {
		super.onPause();
		uiHelper.onPause();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		uiHelper.onDestroy();
		// Cancel all requests of this fragment
		AppController.getInstance().getRequestQueue().cancelAll(TAG);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		uiHelper.onSaveInstanceState(outState);
	}

	/**
	 * Only opened and closed states change the views; any other state leaves them as they were. It
	 * touches the bound views, so it needs onCreateView to have run.
	 */
	private void onSessionStateChange(Session session, SessionState state,
			Exception exception) {
		if (state.isOpened()) {
			fb_login_wrapper.setVisibility(View.GONE);
			fb_user_wrapper.setVisibility(View.VISIBLE);
			hidden_menu_items.setVisibility(View.VISIBLE);

			// Fetches the profile to fill the name and picture once the session is open.
			makeMeRequest(session);

			// Google analytics
			Tracker easyTracker = GoogleAnalytics.getInstance(getActivity())
					.getTracker(
							getResources()
									.getString(
											AppController.getInstance()
													.getEventyaResources()
													.getGaTrackingId()));
			Map<String, String> dimension = new HashMap<String, String>();
			dimension.put("&cd", "Settings");
			dimension.put("&ec", "Settings");
			dimension.put("&ea", "log in");
			easyTracker.send(MapBuilder.createAppView().setAll(dimension)
					.build());

		} else if (state.isClosed()) {
			fb_login_wrapper.setVisibility(View.VISIBLE);
			fb_user_wrapper.setVisibility(View.GONE);
			hidden_menu_items.setVisibility(View.GONE);

			// Google analytics
			Tracker easyTracker = GoogleAnalytics.getInstance(getActivity())
					.getTracker(
							getResources()
									.getString(
											AppController.getInstance()
													.getEventyaResources()
													.getGaTrackingId()));
			Map<String, String> dimension = new HashMap<String, String>();
			dimension.put("&cd", "Settings");
			dimension.put("&ec", "Settings");
			dimension.put("&ea", "loggout");
			easyTracker.send(MapBuilder.createAppView().setAll(dimension)
					.build());
		}
	}

	/**
	 * Runs the Graph "me" request asynchronously; the name shown is first and last name joined by
	 * one space, while the picture URL comes from the stored current user, not from the Graph
	 * response. A non-null id only gates loading that stored picture with rounded options.
	 */
	private void makeMeRequest(final Session session) {
		Request request = Request.newMeRequest(session,
				new Request.GraphUserCallback() {

					@Override
					public void onCompleted(final GraphUser user,
							Response response) {
						if (user != null && this != null) {
							// Show the user name and the stored profile
							// picture
							fb_user_name.setText(user.getFirstName() + " "
									+ user.getLastName());
							if (user.getId() != null) {
								ImageLoader imageLoader = ImageLoader
										.getInstance();
								imageLoader
										.displayImage(
												AppController.getInstance()
														.getCurrentUser()
														.getUserFacebookPicture(),
												fb_image,
												ImagesHelper.roundedImageOptions);
							}
						}
						if (response.getError() != null) {
							// Errors are ignored
						}
					}
				});
		request.executeAsync();
	}

	/*
	 * Method to display facebook picture of user with volley
	 */
	public void volleyDisplayuserImage(String url, final ImageView place) {
		// Zero max width and height make Volley decode the bitmap at full size; with no error
		// listener a failed load leaves the ImageView unchanged. The request carries TAG, so
		// onDestroy cancels it.
		ImageRequest imgRequest = new ImageRequest(url,
				new com.android.volley.Response.Listener<Bitmap>() {

					@Override
					public void onResponse(Bitmap response) {
						place.setImageBitmap(response);

					}
				}, 0, 0, null, null);

		AppController.getInstance().addToRequestQueue(imgRequest, TAG);

	}

	/**
	 * Helper to send feedback mail
	 */
	private void sendFeedbackMail() {
		// The message/rfc822 type limits the chooser to apps that handle mail; EXTRA_EMAIL takes
		// an array of addresses, here one from resources.
		Intent i = new Intent(Intent.ACTION_SEND);
		i.setType("message/rfc822");
		i.putExtra(Intent.EXTRA_EMAIL,
				new String[] { getResources()
						.getString(R.string.feedback_receiver) });
		i.putExtra(Intent.EXTRA_SUBJECT,
				getResources().getString(R.string.feedback_subject));
		i.putExtra(Intent.EXTRA_TEXT,
				getResources().getString(R.string.feedback_text));
		try {
			// If no app can handle the intent, startActivity throws ActivityNotFoundException and
			// a short toast is shown instead; the analytics hit below is sent in both cases.
			startActivity(Intent.createChooser(i, "Send mail..."));
		} catch (ActivityNotFoundException ex) {
			Toast.makeText(getActivity(),
					"There are no email clients installed.", Toast.LENGTH_SHORT)
					.show();
		}

		// Google analytics
		Tracker easyTracker = GoogleAnalytics
				.getInstance(getActivity())
				.getTracker(
						getResources().getString(
								AppController.getInstance()
										.getEventyaResources()
										.getGaTrackingId()));
		Map<String, String> dimension = new HashMap<String, String>();
		dimension.put("&cd", "Settings");
		dimension.put("&ec", "Settings");
		dimension.put("&ea", "Send email feedback");
		easyTracker.send(MapBuilder.createAppView().setAll(dimension).build());
	}

	private void showSelectLanguageDialog() {
		// The resource id of the language array comes from AppController; each entry is a locale
		// key, used both as the stored locale and to look up the shown name.
		String languages_array[] = getActivity().getResources()
				.getStringArray(
						AppController.getInstance().getEventyaResources()
								.getAppLanguagesArray());
		// Rebuilt on every open, so the selected mark reflects the user language at the moment the
		// dialog opens.
		flagsItemsList = new ArrayList<LanguageItem>();
		// Build languages list
		for (String language : languages_array) {
			LanguageItem flagItem = new LanguageItem();
			flagItem.setLocale(language);
			flagItem.setLanguageName(ResourcesHelpers.getResourceNameByKey(
					getActivity(), language));
			if (AppController.getInstance().getCurrentUser().getUserLanguage() != null) {
				// Case-insensitive match: a stored "en" marks an entry "EN"; with array
				// {"en","es"} and stored "es", only the second item is selected.
				if (language.compareToIgnoreCase(AppController.getInstance()
						.getCurrentUser().getUserLanguage()) == 0) {
					flagItem.setIsSelected(true);
				} else {
					flagItem.setIsSelected(false);
				}
			} else {
				// No stored language: no row is selected.
				flagItem.setIsSelected(false);
			}
			flagsItemsList.add(flagItem);
		}

		// Empty listener: the negative button only closes the dialog through AlertDialog's own
		// button handling.
		DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		};
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

		builder.setIcon(
				getResources().getDrawable(
						android.R.drawable.ic_menu_mapmode))
				.setTitle(
						getResources().getString(R.string.choose_language))
				.setNegativeButton(
						getResources().getString(
								R.string.choose_language_cancel),
						dialogClickListener);

		LayoutInflater inflater = getActivity().getLayoutInflater();
		// Inflated without a parent because the builder places it in the dialog through setView.
		View listView = inflater.inflate(R.layout.settings_languages_list_view,
				null, false);

		SettingsLanguagesAdapter adapter = new SettingsLanguagesAdapter(
				getActivity(), R.layout.settings_languages_list_item,
				flagsItemsList);
		// The adapter gets flagsItemsList and the row layout; onLanguageSelected later reads the
		// LanguageItem back from the row view's tag.
		final ListView languagesListView = (ListView) listView
				.findViewById(R.id.dialog_layout_root);
		languagesListView.setAdapter(adapter);

		builder.setView(listView);
		final Dialog dialog = builder.create();

		dialog.show();
		// Fires on back, outside touch and any dialog.cancel() call, so it is attached after show
		// but before any of those can happen.
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				Tracker easyTracker = GoogleAnalytics
						.getInstance(getActivity())
						.getTracker(
								getResources().getString(
										AppController.getInstance()
												.getEventyaResources()
												.getGaTrackingId()));
				Map<String, String> dimension = new HashMap<String, String>();
				dimension.put("&cd", "Settings");
				dimension.put("&ec", "Settings");
				dimension.put("&ea", "Chosen language canceled");
				easyTracker.send(MapBuilder.createAppView().setAll(dimension)
						.build());
			}
		});
		languagesListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// cancel() runs the cancel listener too, so a pick sends the "Chosen language
				// canceled" hit before onLanguageSelected sends "Chosen language".
				dialog.cancel();
				// The clicked row view is passed rather than the position, so the adapter must tag
				// each row with its LanguageItem.
				onLanguageSelected(view);
			}
		});

		// Google analytics
		Tracker easyTracker = GoogleAnalytics
				.getInstance(getActivity())
				.getTracker(
						getResources().getString(
								AppController.getInstance()
										.getEventyaResources()
										.getGaTrackingId()));
		Map<String, String> dimension = new HashMap<String, String>();
		dimension.put("&cd", "Settings");
		dimension.put("&ec", "Settings");
		dimension.put("&ea", "Open lang select");
		easyTracker.send(MapBuilder.createAppView().setAll(dimension).build());

	}

	private void onLanguageSelected(View view) {
		// Get the language item of the selected view and apply the language
		// to user object
		LanguageItem _selectedLanguage = (LanguageItem) view.getTag();
		// Kept for the settings answer, which may come after this fragment has left the activity.
		final EventyaMainActivity activity = (EventyaMainActivity) getActivity();
		// Stored before the refresh, the settings download and the POST, so all of them use the
		// new locale; getParams reads the language from the user object when the request body is
		// built.
		AppController.getInstance().getCurrentUser()
				.setLanguageAppUser(_selectedLanguage.getLocale(), getActivity());
		// Update current fragments
		if (getActivity() instanceof EventyaMainActivity) {
			((EventyaMainActivity) getActivity()).setAndRefreshContentView();
			((EventyaMainActivity) getActivity()).refreshFragment(this);
		}
		// Reset call time of current call to refresh data
		AppController.getInstance().getCurrentUser().setAppSettingsCallTimestamp(null);

		// Set on response listener for when the settings has been loaded
		// then call settings from app settings helper
		AppController.getInstance().getAppSettingsHelper()
				.setResponseListener(new AppSettingsHelper.ResponseListener() {

					// Uses the activity captured above, since this can run after the fragment is
					// replaced; the menu is found by tag "mMenu" and refreshed only if it is still
					// added.
					@Override
					public void onLoadedSettings() {
						// Settings are loaded so refresh the left menu
						DynamicMenuLeftFragment menuLeft = (DynamicMenuLeftFragment) activity
								.getSupportFragmentManager().findFragmentByTag(
										"mMenu");
						if (menuLeft != null && menuLeft.isAdded()) {
							menuLeft.refreshContentView();
						}

					}

					// With no connection nothing happens here, so the left menu keeps its old
					// content.
					@Override
					public void onNoInternet() {
					}
				});
		// Download new app dynamic settings
		AppController.getInstance().getAppSettingsHelper()
				.downloadAppSettings(getActivity());
		// Update new user settings now

		newUserSettingsCall();

		// Google analytics
		Tracker easyTracker = GoogleAnalytics.getInstance(getActivity())
				.getTracker(
						getResources()
								.getString(
										AppController.getInstance()
												.getEventyaResources()
												.getGaTrackingId()));
		Map<String, String> dimension = new HashMap<String, String>();
		dimension.put("&cd", "Settings");
		dimension.put("&ec", "Settings");
		dimension.put("&ea", "Chosen language");
		// The label carries the chosen locale string as stored in the language array.
		dimension.put("&el", _selectedLanguage.getLocale());
		easyTracker.send(MapBuilder.createAppView().setAll(dimension).build());
	}

	/**
	 * POST update User settings (notifications, newsletter and language)
	 */
	private static void newUserSettingsCall() {
		// Static: everything comes from the AppController singleton, so neither the request nor
		// its listeners hold a fragment, and calls from the toggle and language handlers share
		// this one path.
		String url = AppController.getInstance().getUrlBuilder()
				.getUrlForBody("/user_setting/register_settings.json");

		// A POST whose reply is only logged; success and failure leave the UI unchanged.
		StringRequest jsonObjRequest = new StringRequest(
				com.android.volley.Request.Method.POST,
				url, new com.android.volley.Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						Log.e("Volley register response", response.toString());

					}
				}, new com.android.volley.Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						VolleyLog.d(TAG, "Error: " + error.getMessage());
						Log.e(TAG, "error: " + error.getMessage());

					}
				}) {

			/**
			 * Passing some request headers
			 */
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				// Authorization comes from the URL builder; the form-urlencoded Content-Type
				// matches how Volley encodes getParams into the body.
				LinkedHashMap<String, String> headers = new LinkedHashMap<String, String>();
				headers.put("Authorization", AppController.getInstance()
						.getUrlBuilder().getHeaderAuth());
				headers.put("Content-Type", "application/x-www-form-urlencoded");
				return headers;
			}

			@Override
			protected Map<String, String> getParams()
					throws com.android.volley.AuthFailureError {
				Map<String, String> params = new HashMap<String, String>();
				// Values are read when Volley builds the body, so a change made after queuing but
				// before sending is included.
				params.put("user_settings[lang]", AppController.getInstance()
						.getCurrentUser().getUserLanguage());
				// The two booleans are sent as "true" or "false".
				params.put("user_settings[email_notifications]",
						String.valueOf(AppController.getInstance().getCurrentUser()
								.getUserEmailNotifications()));
				params.put("user_settings[email_newsletter]",
						String.valueOf(AppController.getInstance().getCurrentUser()
								.getUserNewsletter()));
				return params;
			}

		};
		// Adding request to request queue
		AppController.getInstance().addToRequestQueue(jsonObjRequest, TAG);
	}

}
