/*
 * A base fragment that stacks four layouts inside one frame: content, no-internet, loading and an
 * optional no-item-found view. It fetches JSON from the keeper's URL and hands the result to
 * updateView, which subclasses override to draw. A generic Builder supplies the settings. The
 * constructor copies them into fields and into the arguments bundle, and onCreate reads the bundle
 * back when the framework re-creates the fragment through the empty constructor. onActivityCreated
 * either starts the download or redraws from JSON it already holds. Each redraw counts toward
 * numberOfItemsToBeLoaded, and reaching that number swaps the loading view for the content.
 * Lifecycle calls are also forwarded to the Facebook UiLifecycleHelper, and analytics hits are
 * sent.
 */
package com.pelrotor.eventyalibrary.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;

import com.actionbarsherlock.app.SherlockFragment;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.UiLifecycleHelper;
import com.facebook.widget.FacebookDialog;
import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.Tracker;
import com.pelrotor.eventyalibrary.R;
import com.pelrotor.eventyalibrary.activities.AppController;
import com.pelrotor.eventyalibrary.activities.EventyaMainActivity;
import com.pelrotor.eventyalibrary.helpers.ContentTypeHelpers;
import com.pelrotor.eventyalibrary.helpers.GoogleTrack;
import com.pelrotor.eventyalibrary.helpers.PageviewedFragmentLifecycle;
import com.pelrotor.eventyalibrary.helpers.Utils;
import com.pelrotor.eventyalibrary.helpers.http_utils.EventyaJsonDownloader;
import com.pelrotor.eventyalibrary.helpers.http_utils.UrlKeeper;

import java.lang.reflect.Field;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * onPageviewResumeFragment asks the downloader, if one exists, to refresh its no-internet state.
 * The matching pause hook does nothing.
 */
public class EventyaFragment extends SherlockFragment implements PageviewedFragmentLifecycle {

	// used Activity layout resources
	protected View pageWrapper;
	protected View noInternet;
	protected View nowLoading;
	/**
	 * This is null when no no-item-found layout id was given, so any code using it must check for
	 * null.
	 */
	protected View noItemFound;

	// Facebook variables
	private UiLifecycleHelper uiHelper;

	// Fragment variables
	private String itemId = "";
	/**
	 * A non-null parent marks a child fragment, and onCreate then skips the "page opened" hit.
	 */
	private String itemParent = null;
	/**
	 * callUrl reads the request URL from this, so it must be set whenever a download starts.
	 */
	public UrlKeeper keeper;
	/**
	 * This Boolean is unboxed in setTitle and when stored in the bundle. The builder defaults it
	 * to false.
	 */
	private Boolean hasCustomTitle;
	private int layoutResId;
	private int layoutNoInternetResId;
	private int layoutNowLoadingResId;
	/**
	 * A value of 0 means there is no no-item-found layout.
	 */
	private int layoutNoItemFoundResIds;
	private int layoutTitle;
	protected int contentType;
	protected String title;
	private String initialTitle;
	/**
	 * null means nothing has been loaded yet. A non-null value at onActivityCreated skips the
	 * download and redraws from this JSON.
	 */
	private JSONObject volleyResultJSON = null;
	/**
	 * Subclasses can raise this to the number of parts they load. Each call to
	 * checkIfEverythingIsLoaded counts one part.
	 */
	protected int numberOfItemsToBeLoaded = 1;
	private int itemsLoaded = 0;
	private Boolean backNavigationEnabled;

	// String Json downloader
	protected EventyaJsonDownloader downloader = null;
	protected Boolean isPaginated = false;

	// Tracking variables
	protected String SCREEN_NAME;

	/**
	 * Used by the framework when it re-creates the fragment; onCreate reads the builder's values
	 * back from the arguments.
	 */
	public EventyaFragment() {
	}

	/**
	 * Everything the builder set is copied into fields and also into the arguments bundle, which
	 * onCreate reads back when the fragment is re-created.
	 */
	@SuppressWarnings("unchecked")
	public EventyaFragment(Builder<?> builder) {
		SCREEN_NAME = builder.SCREEN_NAME;
		layoutResId = builder.layoutResId;
		layoutNoInternetResId = builder.layoutNoInternetResId;
		layoutNowLoadingResId = builder.layoutNowLoadingResId;
		backNavigationEnabled = builder.backNavigationEnabled;
		layoutTitle = builder.layoutTitle;
		hasCustomTitle = builder.hasCustomTitle;
		keeper = builder.keeper;
		contentType = builder.contentType;
		layoutNoItemFoundResIds = builder.layoutNoItemFoundResId;
		volleyResultJSON = builder.json;
		title = builder.title;
		// initialTitle keeps the builder's title so resetTitle can restore it after a subclass
		// changes title.
		initialTitle = title;
		itemId = builder.itemId;
		itemParent = builder.itemParent;
		// Kept in the arguments too, for the framework's re-created fragment.
		Bundle arguments = new Bundle();
		arguments.putString("SCREEN_NAME", SCREEN_NAME);
		arguments.putInt("layoutResId", layoutResId);
		arguments.putInt("layoutNoInternetResId", layoutNoInternetResId);
		arguments.putInt("layoutNowLoadingResId", layoutNowLoadingResId);
		arguments.putBoolean("backNavigationEnabled", backNavigationEnabled);
		arguments.putInt("layoutTitle", layoutTitle);
		arguments.putBoolean("hasCustomTitle", hasCustomTitle);
		// putSerializable only accepts a Serializable, so UrlKeeper has to be one for this call to
		// compile.
		arguments.putSerializable("keeper", keeper);
		arguments.putInt("contentType", contentType);
		arguments.putInt("layoutNoItemFoundResIds", layoutNoItemFoundResIds);
		// The JSON travels in the bundle as text. A null result stays null, and onCreate parses
		// the text back.
		arguments.putString("json", volleyResultJSON == null ? null : volleyResultJSON.toString());
		arguments.putString("title", title);
		arguments.putString("itemId", itemId);
		arguments.putString("itemParent", itemParent);
		setArguments(arguments);
	}

	/**
	 * Builder2's self() returns itself, so chained setters keep its type and build() produces a
	 * plain EventyaFragment.
	 */
	public static Builder<?> builder() {
		return new Builder2();
	}

	public void resetTitle() {
		title = initialTitle;
		setTitle();
	}

	/**
	 * With the cached JSON cleared, the next onActivityCreated downloads again instead of
	 * redrawing.
	 */
	public void resetList() {
		volleyResultJSON = null;
	}

	/**
	 * This should the the main method to change/redraw any elements in the view
	 * 
	 * @param jsonResponse
	 * @param view
	 */
	protected void updateView(JSONObject jsonResponse, View view) {
	}

	/**
	 * Each ViewStub receives its layout id before inflate(), which replaces the stub with that
	 * layout. A zero id on the three required stubs makes inflate() throw.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// Inflate the body layout
		View v;
		// eventya root view which holds all others
		v = inflater.inflate(R.layout.eventya_fragment, null);
		// -- fragment layout resource
		ViewStub stub = (ViewStub) v.findViewById(R.id.stub_fragment);
		// Specify the layout to inflate
		stub.setLayoutResource(layoutResId);
		// Inflate the layout
		pageWrapper = stub.inflate();
		// -- no internet layout resource
		stub = (ViewStub) v.findViewById(R.id.stub_no_internet);
		// Specify the layout to inflate
		stub.setLayoutResource(layoutNoInternetResId);
		// Inflate the layout
		noInternet = stub.inflate();
		// The initial state shows only the loading view. No-internet and no-item-found start gone,
		// and the content is hidden below.
		noInternet.setVisibility(View.GONE);
		// -- now loading layout resource
		stub = (ViewStub) v.findViewById(R.id.stub_now_loading);
		// Specify the layout to inflate
		stub.setLayoutResource(layoutNowLoadingResId);
		// Inflate the layout
		nowLoading = stub.inflate();
		nowLoading.setVisibility(View.VISIBLE);
		// -- create no item found layout if it is available
		if (layoutNoItemFoundResIds != 0) {
			stub = (ViewStub) v.findViewById(R.id.stub_no_item_found);
			// Specify the layout to inflate
			stub.setLayoutResource(layoutNoItemFoundResIds);
			// Inflate the layout
			noItemFound = stub.inflate();
			noItemFound.setVisibility(View.GONE);
		} else {
			noItemFound = null;
		}
		pageWrapper.setVisibility(View.GONE);
		// The hook runs after all four views exist and before the frame is returned, so overrides
		// can look up child views of the content.
		addToOnCreateView(v);

		// Send request Google Analytics Event
		GoogleTrack tracker = new GoogleTrack(getActivity(), AppController.getInstance().getEventyaResources().getGaTrackingId());
		// The event label is the content type name, a space and itemId. With the default itemId ""
		// the label ends in a trailing space.
		tracker.googleTrack(SCREEN_NAME, null, "Request Event", ContentTypeHelpers.getContentTypeName(contentType) + " " + itemId);

		return v;
	}

	/**
	 * The cached-JSON path is taken either when the builder supplied start JSON or when onCreate
	 * restored it from the bundle.
	 */
	@Override
	public void onActivityCreated(Bundle arg0) {
		if (getVolleyResultJSON() == null) {
			// The counter restarts before a fresh download so the loading view waits for every
			// part again.
			itemsLoaded = 0;
			callUrl();
		} else {
			onAlreadyInitialized();
		}

		super.onActivityCreated(arg0);
	}

	/**
	 * Add here code to be executed in the onCreateView. For example if you need
	 * to instantiate some views, you need to do it here since the onCreateView
	 * wil be waiting for the addToOnCreateView to finish in order to return the
	 * two primary already created layouts
	 * 
	 * @param view
	 */
	protected void addToOnCreateView(View view) {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The builder defaults SCREEN_NAME to "", so a null here means the empty constructor ran
		// and the fields must come back from the arguments.
		super.onCreate(savedInstanceState);
		// Re-created by the framework: the builder's values come back from the arguments.
		if (SCREEN_NAME == null) {
			Bundle arguments = getArguments();
			SCREEN_NAME = arguments.getString("SCREEN_NAME");
			layoutResId = arguments.getInt("layoutResId");
			layoutNoInternetResId = arguments.getInt("layoutNoInternetResId");
			layoutNowLoadingResId = arguments.getInt("layoutNowLoadingResId");
			backNavigationEnabled = arguments.getBoolean("backNavigationEnabled");
			layoutTitle = arguments.getInt("layoutTitle");
			hasCustomTitle = arguments.getBoolean("hasCustomTitle");
			keeper = (UrlKeeper) arguments.getSerializable("keeper");
			contentType = arguments.getInt("contentType");
			layoutNoItemFoundResIds = arguments.getInt("layoutNoItemFoundResIds");
			try {
				// Stored JSON that fails to parse is rethrown unchecked, which stops fragment
				// creation.
				volleyResultJSON = arguments.getString("json") == null ? null : new JSONObject(arguments.getString("json"));
			} catch (JSONException e) {
				throw new RuntimeException(e);
			}
			title = arguments.getString("title");
			initialTitle = title;
			itemId = arguments.getString("itemId");
			itemParent = arguments.getString("itemParent");
		}

		// Facebook
		uiHelper = new UiLifecycleHelper(getActivity(), callback);
		uiHelper.onCreate(savedInstanceState);

		// Google Analytics Tracking
		if (!isChild()) {
			GoogleTrack tracker = new GoogleTrack(getActivity(), AppController.getInstance().getEventyaResources().getGaTrackingId());
			tracker.googleTrack(SCREEN_NAME, "page opened", null, null);
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		uiHelper.onSaveInstanceState(outState);
	}

	private boolean isChild() {
		return itemParent != null;
	}
	
	/**
	 * Example: with numberOfItemsToBeLoaded at 3, the first two calls leave the loading view shown
	 * and the third swaps in the content. Calls past the target leave the content visible.
	 */
	public void checkIfEverythingIsLoaded() {
		itemsLoaded++;
		if (itemsLoaded >= numberOfItemsToBeLoaded) {
			nowLoading.setVisibility(View.GONE);
			pageWrapper.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * The default just redraws from the cached JSON. An override that skips redrawing must call
	 * checkIfEverythingIsLoaded itself, or the loading view stays up.
	 */
	protected void onAlreadyInitialized() {
		redrawView();
	}

	// method that makes the call
	public void callUrl() {
		// The downloader receives the loading, no-internet and content views plus the optional
		// no-item-found view, all of which onCreateView must have created before this call.
		downloader = new EventyaJsonDownloader.Builder(getActivity(), SCREEN_NAME).contentToGet(contentType, itemId).setUrl(keeper.getWholeUrl()).setHasLayouts(nowLoading, noInternet, pageWrapper).setNoItemFound(noItemFound).build();
		downloader.setResponseListener(new EventyaJsonDownloader.ResponseListener() {

			@Override
			public void onSuccess(JSONObject response) {
				// The result is stored before redrawing, because redrawView reads it back through
				// getVolleyResultJSON.
				setVolleyResultJSON(response);
				redrawView();
			}

			@Override
			public void onError() {
			}

			// This path stores the response but neither redraws nor advances the loaded count.
			@Override
			public void onNoItemFound(JSONObject response) {
				setVolleyResultJSON(response);
			}
		});
		downloader.makeCall(0);
	}

	/**
	 * If the view is already gone, updateView is skipped, but the part still counts as loaded.
	 */
	private void redrawView() {
		if (getView() != null) {
			updateView(getVolleyResultJSON(), getView());
		}
		checkIfEverythingIsLoaded();
	}

	@Override
	public void onPageviewResumeFragment() {
		if (downloader != null)
			downloader.refreshNoInternet();
	}

	@Override
	public void onPageviewPauseFragment() {
	}

	@Override
	public void onResume() {
		super.onResume();
		setTitle();
		uiHelper.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
		uiHelper.onPause();
	}

	protected void setTitle() {
		// A custom title takes precedence over the text title. No title is set while detached,
		// when getActivity() returns null.
		if (title != null || hasCustomTitle) {
			EventyaMainActivity activity = ((EventyaMainActivity) getActivity());
			if (activity != null) {
				if (hasCustomTitle)
					activity.setCustomTitle(layoutTitle, backNavigationEnabled);
				else
					activity.setTitle(title, backNavigationEnabled);
			}
		}
	}

	@Override
	public void onDetach() {
		super.onDetach();
		// After detach, the support Fragment's private mChildFragmentManager field is set to null
		// through reflection. If the library has no such field, every detach throws.
		try {
			Field childFragmentManager = Fragment.class.getDeclaredField("mChildFragmentManager");
			childFragmentManager.setAccessible(true);
			childFragmentManager.set(this, null);
		} catch (NoSuchFieldException e) {
			throw new RuntimeException(e);
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
	}

	/* Facebook */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Both callbacks show a message and send a hit labelled with the "name" of the sub-object
		// stored under the content type's name in the cached JSON.
		uiHelper.onActivityResult(requestCode, resultCode, data, new FacebookDialog.Callback() {
			@Override
			public void onError(FacebookDialog.PendingCall pendingCall, Exception error, Bundle data) {
				Utils.showInfoMessage("Facebook", error.getMessage(), getActivity());

				// send to Google Analytics tracker

				Tracker tracker = GoogleAnalytics.getInstance(getActivity()).getTracker(getResources().getString(AppController.getInstance().getEventyaResources().getGaTrackingId()));

				HashMap<String, String> hitParameters = new HashMap<String, String>();
				hitParameters.put("&cd", SCREEN_NAME);
				hitParameters.put("&ec", SCREEN_NAME);
				hitParameters.put("&ea", "Share event on facebook canceled");
				hitParameters.put("&el", volleyResultJSON.optJSONObject(ContentTypeHelpers.getContentTypeName(contentType)).optString("name"));

				tracker.send(MapBuilder.createAppView().setAll(hitParameters).build());
			}

			@Override
			public void onComplete(FacebookDialog.PendingCall pendingCall, Bundle data) {
				String postId = FacebookDialog.getNativeDialogPostId(data);
				// A success message is shown only when a post id came back. The hit is sent either
				// way.
				if (postId != null) {
					Utils.showInfoMessage("Facebook", getResources().getString(R.string.event_fb_shared_success), getActivity());
				}

				// send to Google Analytics tracker
				Tracker tracker = GoogleAnalytics.getInstance(getActivity()).getTracker(getResources().getString(AppController.getInstance().getEventyaResources().getGaTrackingId()));

				HashMap<String, String> hitParameters = new HashMap<String, String>();
				hitParameters.put("&cd", SCREEN_NAME);
				hitParameters.put("&ec", SCREEN_NAME);
				hitParameters.put("&ea", "Share event on facebookwith succes");
				hitParameters.put("&el", volleyResultJSON.optJSONObject(ContentTypeHelpers.getContentTypeName(contentType)).optString("name"));

				tracker.send(MapBuilder.createAppView().setAll(hitParameters).build());
			}
		});
	}

	/**
	 * Field initializers run before any constructor body, so this callback already exists when
	 * onCreate passes it to UiLifecycleHelper.
	 */
	private Session.StatusCallback callback = new Session.StatusCallback() {
		@Override
		public void call(Session session, SessionState state, Exception exception) {
			onSessionStateChange(session, state, exception);
		}
	};

	private void onSessionStateChange(Session session, SessionState state, Exception exception) {
		if (state.isOpened()) {

		} else if (state.isClosed()) {

		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The downloader exists only if callUrl ran, so a fragment that redrew from cached JSON
		// has nothing to cancel.
		if (downloader != null)
			downloader.onCancelDownload();

		uiHelper.onDestroy();
	}

	public JSONObject getVolleyResultJSON() {
		return volleyResultJSON;
	}

	public void setVolleyResultJSON(JSONObject obj) {
		volleyResultJSON = obj;
	}

	public UiLifecycleHelper getUiHelper() {
		return uiHelper;
	}

	public View getNoInternet() {
		return noInternet;
	}

	/**
	 * Builder function for building a fragment instance
	 * 
	 * @param <T>
	 */
	public static abstract class Builder<T extends Builder<T>> {
		/**
		 * Subclasses return this, so each setter returns the concrete builder type for chaining.
		 */
		protected abstract T self();

		// standard
		private String SCREEN_NAME = "";
		private int layoutResId;
		private int layoutNoInternetResId;
		private int layoutNowLoadingResId;
		private int layoutNoItemFoundResId;
		private int layoutTitle;
		private Boolean backNavigationEnabled = false;
		private Boolean hasCustomTitle = false;
		private String title;
		private JSONObject json = null;
		private int contentType;
		private String itemId = "";
		private String itemParent = null;

		private UrlKeeper keeper;

		/**
		 * This sets the required layouts and content type. A zero no-item-found id means that view
		 * is left out.
		 */
		public T basicSettings(String SCREEN_NAME, int layoutResId, int layoutNoInternetResId, int layoutNowLoadingResId, int layoutNoItemFoundResId, Boolean backNavigationEnabled, int contentType) {
			this.SCREEN_NAME = SCREEN_NAME;
			this.layoutResId = layoutResId;
			this.layoutNoInternetResId = layoutNoInternetResId;
			this.layoutNowLoadingResId = layoutNowLoadingResId;
			this.layoutNoItemFoundResId = layoutNoItemFoundResId;
			this.backNavigationEnabled = backNavigationEnabled;
			this.contentType = contentType;
			return self();
		}

		public T setStartUrl(UrlKeeper keeper) {
			this.keeper = keeper;
			return self();
		}

		public T setItemId(String itemId) {
			this.itemId = itemId;
			return self();
		}

		public T setItemParent(String itemParent) {
			this.itemParent = itemParent;
			return self();
		}

		public T setStartJson(JSONObject json) {
			this.json = json;
			return self();
		}

		/**
		 * Choosing between a custom and a text title: whichever of this and setTextTitle runs last
		 * decides hasCustomTitle. The other's value is kept but ignored by setTitle.
		 */
		public T setCustomTitle(int title) {
			this.layoutTitle = title;
			hasCustomTitle = true;
			return self();
		}

		public T setTextTitle(String title) {
			this.title = title;
			hasCustomTitle = false;
			return self();
		}

		/**
		 * The fragment's constructor both copies the fields and builds the arguments bundle.
		 */
		public EventyaFragment build() {
			return new EventyaFragment(this);
		}
	}

	private static class Builder2 extends Builder<Builder2> {

		@Override
		protected Builder2 self() {
			return this;
		}
	}

}
