/*
 * Shows an offer's detail page on top of EventyaFragment. addToOnCreateView binds the views.
 * updateView builds an ItemOffer from the response's "offer" object, fills the views through
 * inflateView and sends an app-view hit to Google Analytics; it relies on the views being bound
 * already. inflateView fills the name, description, schedule and photo, then the owning place, the
 * favorites toggle and the latest-comments section with its embedded FragmentUserComments.
 * Instances come from builder(), whose concrete Builder2 builds a FragmentOffer from the builder's
 * settings.
 */
package com.pelrotor.eventyalibrary.fragments;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.google.analytics.tracking.android.Fields;
import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.Tracker;
import com.pelrotor.eventyalibrary.R;
import com.pelrotor.eventyalibrary.activities.AppController;
import com.pelrotor.eventyalibrary.activities.EventyaMainActivity;
import com.pelrotor.eventyalibrary.helpers.ContentTypeHelpers;
import com.pelrotor.eventyalibrary.helpers.FavoritesHelper;
import com.pelrotor.eventyalibrary.objects.ItemOffer;

import java.util.HashMap;

import org.json.JSONObject;

public class FragmentOffer extends EventyaFragment {

	private final String TAG = FragmentOffer.class.getName();
	/**
	 * Replaced by each updateView; the click listeners read it when clicked, so they use the
	 * latest offer.
	 */
	private ItemOffer offerItem;

	// Place info wrapper
	private LinearLayout itemPlaceWrapper;

	// Info views
	private ImageView itemImage;
	private TextView actionShareFb;
	private TextView offerName;
	private TextView offerDescription;
	private TextView infoScheduleText;

	// Place info views
	private TextView itemPlaceName;
	private NetworkImageView itemPlaceImage;
	private TextView itemPlaceType;

	// Action favorites
	private TextView actionAddRemoveFavorites;
	private FavoritesHelper favoritesHelper;

	// Latest comments views
	private TextView latestCommentsHeaderCount;
	private TextView latestCommentsHeaderViewAll;
	private RelativeLayout latestCommentsHeaderWrapper;
	/**
	 * Kept so that later responses refresh the embedded comments list instead of adding a second
	 * child fragment.
	 */
	private FragmentUserComments fragmentUserComments = null;
	/**
	 * Inside the anonymous listeners `this` is the listener, so this field passes the fragment
	 * itself to the full comments page.
	 */
	private EventyaFragment thisFragment = this;

	/**
	 * Used by the framework when it re-creates the fragment.
	 */
	public FragmentOffer() {
	}

	/**
	 * Hands the builder to EventyaFragment, which applies its settings.
	 */
	protected FragmentOffer(FragmentOffer.Builder<?> builder) {
		super(builder);
	}

	/**
	 * Returns a wildcard-typed builder, so callers can chain the base setters and still get a
	 * FragmentOffer from build().
	 */
	public static FragmentOffer.Builder<?> builder() {
		return new Builder2();
	}

	/*
	 * (non-Javadoc)
	 * @see com.pelrotor.eventyalibrary.fragments.EventyaFragment#updateView(org.json.JSONObject, android.view.View)
	 */
	@Override
	protected void updateView(JSONObject jsonResponse, View view) {
    offerItem = new ItemOffer(jsonResponse.optJSONObject("offer"));
		// Uses the views bound in addToOnCreateView, so it fails if those are not set first.
		inflateView();
		// The tracking id is a string resource id held by the app's EventyaResources, resolved
		// here to its text.
		Tracker tracker = GoogleAnalytics.getInstance(getActivity()).getTracker(
						getResources().getString(AppController.getInstance().getEventyaResources().getGaTrackingId()));

		HashMap<String, String> hitParameters = new HashMap<String, String>();
		// SCREEN_NAME is not declared here and comes from the base class.
		hitParameters.put(Fields.SCREEN_NAME, SCREEN_NAME);
		tracker.send(MapBuilder.createAppView().setAll(hitParameters).build());
	}

	/*
	 * (non-Javadoc)
	 * @see com.pelrotor.eventyalibrary.fragments.EventyaFragment#addToOnCreateView(android.view.View)
	 */
	@Override
	protected void addToOnCreateView(View view) {
		// Place info wrapper
		itemPlaceWrapper = (LinearLayout) view.findViewById(R.id.item_place_wrapper);
		
		itemImage = (ImageView) view.findViewById(R.id.item_image);
		actionShareFb = (TextView) view.findViewById(R.id.action_share_fb);
		actionAddRemoveFavorites = (TextView) view.findViewById(R.id.action_add_remove_favorites);
		offerName = (TextView) view.findViewById(R.id.item_name);
		offerDescription = (TextView) view.findViewById(R.id.item_description);
		infoScheduleText = (TextView) view.findViewById(R.id.info_schedule_text);

		// Place info views
		itemPlaceName = (TextView) view.findViewById(R.id.item_place_name);
		itemPlaceImage = (NetworkImageView) view.findViewById(R.id.item_place_image);
		itemPlaceType = (TextView) view.findViewById(R.id.item_place_type);

		latestCommentsHeaderCount = (TextView) view.findViewById(R.id.latest_comments_header_count);
		latestCommentsHeaderViewAll = (TextView) view.findViewById(R.id.latest_comments_header_view_all);
		latestCommentsHeaderWrapper = (RelativeLayout) view.findViewById(R.id.latest_comments_header_wrapper);
	}


	protected void inflateView() {
		// A null field leaves the view's existing text in place.
		if (offerItem.getName() != null) {
			offerName.setText(offerItem.getName());
		}

		if (offerItem.getDescription() != null) {
			offerDescription.setText(offerItem.getDescription());
		}
		
		if (offerItem.getStartAt() != null) {
			infoScheduleText.setText(offerItem.getStartAt());
		}

		// The same placeholder serves as the default image and as the error image.
		AppController.getInstance().getImageLoader().get(
						offerItem.getPhotoUrl(),
						ImageLoader.getImageListener(itemImage,
										R.drawable.placeholder_picture,
										R.drawable.placeholder_picture));

		handlePlace();

		handleAddRemoveFromFavorites();

		//check if we have latests_comments
		if (offerItem.getPlace() != null && offerItem.getPlace().getLatestComments() != null) {
			handleUserComments();
		}
	}

	private void handleUserComments() {

		if (offerItem.getPlace() != null && 
						offerItem.getPlace().getRatings() != null) {
			latestCommentsHeaderWrapper.setVisibility(View.VISIBLE);

			// The count picks the wording: a count of 1 gives "1 " plus the single form, and 5
			// gives "5 " plus the plural form.
			String s = offerItem.getPlace().getRatings().getCount() == 1
							? getResources().getString(R.string.comments_review_single) 
							: getResources().getString(R.string.comments_review_multiple);

			latestCommentsHeaderCount.setText(offerItem.getPlace().getRatings().getCount() 
							+ " " 
							+ s);

			// With 4 or more ratings the view-all link is shown; with 3 or fewer this branch
			// leaves its visibility unchanged.
			if (offerItem.getPlace().getRatings().getCount() > 3) {
				latestCommentsHeaderViewAll.setVisibility(View.VISIBLE);
			}

			latestCommentsHeaderViewAll.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					EventyaMainActivity act = (EventyaMainActivity) getActivity();
					// Opens the full comments page for the offer's place in the scrollable layout
					// and passes this fragment along.
					Fragment fragment = new FragmentUserComments(
									R.layout.comments_scrollable_layout, 
									R.layout.comments_user_input, 
									R.layout.comments_list_item, 
									offerItem.getPlace().getId(), 
									offerItem.getPlace().getName(),
									-1, 
									thisFragment);

					act.switchContent(fragment);

					Tracker tracker = GoogleAnalytics.getInstance(getActivity()).getTracker(
									getResources().getString(AppController.getInstance().getEventyaResources().getGaTrackingId()));
					HashMap<String, String> hitParameters = new HashMap<String, String>();
					hitParameters.put(Fields.SCREEN_NAME, SCREEN_NAME);
					hitParameters.put(Fields.EVENT_CATEGORY, SCREEN_NAME);
					hitParameters.put(Fields.EVENT_ACTION, "Show all comments");
					hitParameters.put(Fields.EVENT_LABEL, offerItem.getName());

					// Values given to createEvent are set again through the hit map, along with
					// the screen name.
					tracker.send(MapBuilder.createEvent(SCREEN_NAME, "Show all comments", offerItem.getName(), null).setAll(hitParameters).build());

				}
			});
		} else {
			// Without ratings the header wrapper is not shown and the view-all link is hidden.
			latestCommentsHeaderViewAll.setVisibility(View.GONE);
		}

		// The embedded comments fragment is added once. Later responses refresh its list instead
		// of stacking another fragment. A page the framework re-created takes the child it restored.
		if (fragmentUserComments == null)
			fragmentUserComments = (FragmentUserComments) getChildFragmentManager().findFragmentById(R.id.frame_latest_comments);
		if (fragmentUserComments == null) {
			fragmentUserComments = new FragmentUserComments(
							R.layout.comments_layout, 
							R.layout.comments_user_input, 
							R.layout.comments_list_item, 
							offerItem.getName(),
							offerItem.getPlace().getId(), 
							offerItem.getPlace().getLatestComments());

			// addToBackStack makes a back press remove this child first. commitAllowingStateLoss
			// does not throw when the host's state is already saved, but then the add can be lost
			// on restore.
			getChildFragmentManager().beginTransaction()
			.add(R.id.frame_latest_comments, fragmentUserComments)
			.addToBackStack(null)
			.commitAllowingStateLoss();
		} else {
			// The child already exists, so only its list is replaced with the new comments.
			fragmentUserComments.refreshComments(offerItem.getPlace().getLatestComments());
		}
	}

	private void handlePlace() {
		// Without a place the section is not filled and has no click listener.
		if (offerItem.getPlace() != null) {
			itemPlaceName.setText(offerItem.getPlace().getName());
			itemPlaceType.setText(offerItem.getPlace().getCategory());
			itemPlaceImage.setImageUrl(offerItem.getPlace().getLogoUrl(), AppController.getInstance().getImageLoader());

			itemPlaceWrapper.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					EventyaMainActivity act = (EventyaMainActivity) getActivity();
					// Asks the activity for a place page with the place id and name, then shows it
					// in place of this page.
					Fragment fragment = act.newFragment(ContentTypeHelpers.PLACE, null, offerItem.getPlace().getId(), null, offerItem.getPlace().getName());
					act.switchContent(fragment);

					Tracker tracker = GoogleAnalytics.getInstance(getActivity()).getTracker(
									getResources().getString(AppController.getInstance().getEventyaResources().getGaTrackingId()));
					HashMap<String, String> hitParameters = new HashMap<String, String>();
					hitParameters.put(Fields.SCREEN_NAME, SCREEN_NAME);
					hitParameters.put(Fields.EVENT_CATEGORY, SCREEN_NAME);
					hitParameters.put(Fields.EVENT_ACTION, "Go offer owner place");
					hitParameters.put(Fields.EVENT_LABEL, offerItem.getPlace().getName());

					tracker.send(MapBuilder.createEvent(SCREEN_NAME, "Go offer owner place", offerItem.getPlace().getName(), null).setAll(hitParameters).build());
				}
			});
		}
	}


	private void handleAddRemoveFromFavorites() {
		// Rebuilt on every update with the offer's current subscription state, the button it
		// drives and the offer id as a string of type "offer".
		favoritesHelper = new FavoritesHelper(getActivity(), this, offerItem.getIsSubscribed(), actionAddRemoveFavorites, FavoritesHelper.LEFT, SCREEN_NAME, SCREEN_NAME, 0, 0, AppController.getInstance().getEventyaResources().getGaTrackingId(), "" + offerItem.getId(), "offer");
	}

	/**
	 * Closes the builder's self type so that self() can return this without a cast.
	 */
	private static class Builder2 extends FragmentOffer.Builder<FragmentOffer.Builder2> {
		@Override
		protected FragmentOffer.Builder2 self() {
			return this;
		}
	}

	/**
	 * The type parameter T makes setters inherited from EventyaFragment.Builder return the
	 * subclass builder, so a chain can end in this build().
	 */
	public abstract static class Builder<T extends FragmentOffer.Builder<T>> extends EventyaFragment.Builder<T> {
		@Override
		public FragmentOffer build() {
			return new FragmentOffer(this);
		}
	}
}
