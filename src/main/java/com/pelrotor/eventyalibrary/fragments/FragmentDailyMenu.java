/*
 * Fills a daily menu detail page from the "daily_menu" object of a JSON response: title, price,
 * titled sections built as TextViews, and a link to the owning place with its logo. When the place
 * has ratings, it shows a review count header and adds or refreshes a child FragmentUserComments
 * with the latest comments. Above three ratings it also offers a view-all link. The place link and
 * the view-all link each switch the host EventyaMainActivity to a new fragment and send a Google
 * Analytics hit. If the response has no "daily_menu" object, updateView leaves the view unchanged.
 */
package com.pelrotor.eventyalibrary.fragments;

import android.graphics.Typeface;
import android.support.v4.app.Fragment;
import android.util.TypedValue;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.Tracker;
import com.pelrotor.eventyalibrary.R;
import com.pelrotor.eventyalibrary.activities.AppController;
import com.pelrotor.eventyalibrary.activities.EventyaMainActivity;
import com.pelrotor.eventyalibrary.helpers.ContentTypeHelpers;
import com.pelrotor.eventyalibrary.objects.ItemDailyMenu;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class FragmentDailyMenu extends EventyaFragment {
	
	@SuppressWarnings("unused")
	private String TAG = FragmentDailyMenu.class.getName();
	private TextView latestCommentsHeaderCount;
	private TextView latestCommentsHeaderViewAll;
	private RelativeLayout latestCommentsHeaderWrapper;
	/**
	 * Kept across updateView calls so the comments child is created only once per fragment
	 * instance.
	 */
	private FragmentUserComments fragmentUserComments = null;
	/**
	 * Lets the anonymous click listener pass this fragment on, where this would mean the listener.
	 */
	private EventyaFragment thisFragment = this;

	public FragmentDailyMenu() {
	}

	protected FragmentDailyMenu(Builder<?> b) {
		super(b);
	}
	
	/**
	 * return a Fragment Builder
	 */
	public static Builder<?> builder(){
		return new Builder2();
	}

	@Override
	protected void updateView(JSONObject jsonResponse, View v) {
		// The item is built before the null check; when the key is missing the rest of the method
		// is skipped and the view keeps its previous content.
		final ItemDailyMenu dailyMenuItem = new ItemDailyMenu(jsonResponse.optJSONObject("daily_menu"));
		if(jsonResponse.optJSONObject("daily_menu") != null){
			NetworkImageView placeImage = (NetworkImageView) v.findViewById(R.id.daily_menu_place_logo);
			RelativeLayout linkToPlace = (RelativeLayout) v.findViewById(R.id.daily_menu_place_link);
			TextView placeName = (TextView) v.findViewById(R.id.daily_menu_place_name);
			TextView placeType = (TextView) v.findViewById(R.id.daily_menu_place_type);
			LinearLayout dailyMenuDetails = (LinearLayout) v.findViewById(R.id.menu_item_details);
			TextView menuItemTitle = (TextView) v.findViewById(R.id.daily_menu_title);
			TextView menuItemPrice = (TextView) v.findViewById(R.id.daily_menu_price);
			latestCommentsHeaderCount = (TextView) v.findViewById(R.id.latest_comments_header_count);
			latestCommentsHeaderViewAll = (TextView) v.findViewById(R.id.latest_comments_header_view_all);
			latestCommentsHeaderWrapper = (RelativeLayout) v.findViewById(R.id.latest_comments_header_wrapper);
			
			
			if(dailyMenuItem.getPlace() == null){
				// Without a place the link is hidden and the place name, type, logo and comments
				// header below are left untouched.
				linkToPlace.setVisibility(View.GONE);
			}
			
			if(dailyMenuItem.getName() != null){
				menuItemTitle.setText(dailyMenuItem.getName());
			}
			if(dailyMenuItem.getPrice() != null && dailyMenuItem.getCurrency() != null){
				// Shown only when both parts exist, e.g. price 12 and currency EUR give "12 EUR";
				// otherwise the layout's text stays.
				menuItemPrice.setText(dailyMenuItem.getPrice() + " " + dailyMenuItem.getCurrency());
			}
			
			// Each section is a pair of title and body. The title is always added in bold at 18sp,
			// and the body only when it is not empty. Each inner array needs at least two entries.
			// A refreshed response replaces the sections shown before.
			dailyMenuDetails.removeAllViews();
			String[][] sections = dailyMenuItem.getSections();
			for (int i=0; i<sections.length; i++){
				// One layout params object is shared by both views of a section: full width,
				// height wrapping the text.
				RelativeLayout.LayoutParams lparams  = new RelativeLayout.LayoutParams(
		            	RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
				
				TextView slink = new TextView(getActivity());
				slink.setTypeface(null, Typeface.BOLD);
				slink.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
				slink.setText(sections[i][0]);
				// Padding is in pixels, so spacing varies with screen density while the text sizes
				// use sp.
				slink.setPadding(10, 10, 10, 0);
				dailyMenuDetails.addView(slink,lparams);
				
				// A section with an empty body adds only its title, e.g. {"Soup", ""} yields one
				// bold line.
				if(!sections[i][1].isEmpty()){
					TextView sect = new TextView(getActivity());
					sect.setPadding(10, 0, 10, 0);
					sect.setText(sections[i][1]);
					sect.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
					dailyMenuDetails.addView(sect,lparams);
				}
			}
				
			if(dailyMenuItem.getPlace() != null){
				placeName.setText(dailyMenuItem.getPlace().getName());
				placeType.setText(dailyMenuItem.getPlace().getCategory());
				AppController.getInstance().getImageLoader();
				// The logo loads through the shared image loader from AppController.
				placeImage.setImageUrl(dailyMenuItem.getPlace().getLogoUrl(), AppController.getInstance().getImageLoader());
			}
						
			
			if(dailyMenuItem.getPlace() != null && dailyMenuItem.getPlace().getRatings() != null){
				String appendTermination;
				// Exactly one rating picks the singular word; 0 or 5 pick the plural, giving e.g.
				// "5 " followed by the plural string.
				if(dailyMenuItem.getPlace().getRatings().getCount() == 1){
					appendTermination = getResources().getString(R.string.comments_review_single);
				} else {
					appendTermination = getResources().getString(R.string.comments_review_multiple);
				}				
				latestCommentsHeaderCount.setText("" + dailyMenuItem.getPlace().getRatings().getCount() + " " + appendTermination);
				latestCommentsHeaderWrapper.setVisibility(View.VISIBLE);
				// The view-all link appears only above three ratings, e.g. four; its listener is
				// attached under the same condition below.
				if(dailyMenuItem.getPlace().getRatings().getCount() > 3){
					latestCommentsHeaderViewAll.setVisibility(View.VISIBLE);
				}
				// The comments child is added once. Later updates refresh its comments instead of
				// adding a second fragment, and back pops the added child. A page the framework
				// re-created takes the child it restored.
				if(fragmentUserComments == null)
					fragmentUserComments = (FragmentUserComments) getChildFragmentManager().findFragmentById(R.id.daily_menu_frame_latest_comments);
				if(fragmentUserComments == null){
					// The first update creates the child from the menu name, place id and latest
					// comments of this response.
					fragmentUserComments = new FragmentUserComments(R.layout.comments_scrollable_layout, R.layout.comments_user_input, R.layout.comments_list_item, dailyMenuItem.getName(), dailyMenuItem.getPlace().getId(), dailyMenuItem.getPlace().getLatestComments());
					getChildFragmentManager().beginTransaction().add(R.id.daily_menu_frame_latest_comments, fragmentUserComments).addToBackStack(null).commitAllowingStateLoss();
				} else {
					fragmentUserComments.refreshComments(dailyMenuItem.getPlace().getLatestComments());
				}
			}

			if (dailyMenuItem.getPlace() != null && dailyMenuItem.getPlace().getRatings() != null
					&& dailyMenuItem.getPlace().getRatings().getCount() > 3){
				latestCommentsHeaderViewAll.setOnClickListener(new OnClickListener(){
					@Override
					public void onClick(View v){
						Fragment fragment;
						EventyaMainActivity act = (EventyaMainActivity) getActivity();
						// The all-comments page gets the place id and name, -1 and this fragment,
						// and replaces the current content through the activity.
						fragment = new FragmentUserComments(R.layout.comments_scrollable_layout, R.layout.comments_user_input, R.layout.comments_list_item, dailyMenuItem.getPlace().getId(), dailyMenuItem.getPlace().getName(), -1, thisFragment);
						act.switchContent(fragment);	
						// The hit is an app view carrying the screen name as custom dimension and
						// event category, an action text and the place name as label, sent with
						// the tracking id from the app resources.
						Tracker myTracker = GoogleAnalytics.getInstance(getActivity()).getTracker(getResources().getString(AppController.getInstance().getEventyaResources().getGaTrackingId()));
						Map<String,String> gaParams = new HashMap<String,String>();
						gaParams.put("&cd", SCREEN_NAME);
						gaParams.put("&ec", SCREEN_NAME);
						gaParams.put("&ea", "Show all comments");
						gaParams.put("&el", dailyMenuItem.getPlace().getName());
						myTracker.send(MapBuilder.createAppView().setAll(gaParams).build());
					}		
				});
			}

			// Set even without a place, but the link was hidden above in that case.
			linkToPlace.setOnClickListener(new OnClickListener(){
				@Override
				public void onClick(View v){
					Fragment fragment;
					EventyaMainActivity act = (EventyaMainActivity) getActivity();
					// The activity builds a PLACE fragment from the place id and name and switches
					// to it; the same hit format follows with a different action.
					fragment = act.newFragment(ContentTypeHelpers.PLACE, null, dailyMenuItem.getPlace().getId(), null, dailyMenuItem.getPlace().getName());
					act.switchContent(fragment);	
					Tracker myTracker = GoogleAnalytics.getInstance(getActivity()).getTracker(getResources().getString(AppController.getInstance().getEventyaResources().getGaTrackingId()));
					Map<String,String> gaParams = new HashMap<String,String>();
					gaParams.put("&cd", SCREEN_NAME);
					gaParams.put("&ec", SCREEN_NAME);
					gaParams.put("&ea", "Go offer owner place");
					gaParams.put("&el", dailyMenuItem.getPlace().getName());
					myTracker.send(MapBuilder.createAppView().setAll(gaParams).build());
				}		
			});								
		}
	}
	
	/**
	 * Generic builder class for this fragment;
	 * 
	 */
	public static abstract class Builder<T extends Builder<T>> extends EventyaFragment.Builder<T> {
				
		@Override
		public FragmentDailyMenu build() {
			// Passes the builder's settings to the base constructor.
			return new FragmentDailyMenu(this);
		}	
	}
		
	/**
	 * Concrete builder for this class;
	 * This is the default builder returned by builder().
	 * 
	 */
	private static class Builder2 extends Builder<Builder2> {
		@Override
		protected Builder2 self(){
			// Returning this lets the inherited setters return Builder2 for chaining.
			return this;
		}
	}
}
