/*
 * Groups references to the widgets of one place entry: a Volley NetworkImageView for the place
 * picture, and TextViews for name, type and distance. It also holds four TextViews for event,
 * menu, offer and price-list counts, a RatingBar for the place and a LinearLayout that wraps the
 * counters. Each field starts null, and each getter returns the reference its setter last stored,
 * with no validation or defaults beyond null.
 */
package com.pelrotor.eventyalibrary.objects;

import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;

public class ViewDefinitionPlaces {
	
	private NetworkImageView placeImage 							= null;
	private TextView placeName 										= null;
	private TextView placeType 										= null;
	private TextView placeDistanceTo 								= null;
	/**
	 * These four TextViews hold the per-place counters for events, menus, offers and price lists;
	 * only the widgets are kept, not the numbers.
	 */
	private TextView placeListItemEventsCount 						= null;
	private TextView placeListItemMenusCount		 				= null;
	private TextView placeListItemOffersCount						= null;
	private TextView placeListItemPriceListCount					= null;
	/**
	 * Holds the place's RatingBar; the rating value lives in the widget, not in this class.
	 */
	private RatingBar placeRating									= null;
	/**
	 * Holds the LinearLayout around the counters as its own reference, apart from the four counter
	 * TextViews.
	 */
	private LinearLayout placeListItemCountersWrapper				= null;
	
	public NetworkImageView getPlaceImage() {
		return placeImage;
	}
	public void setPlaceImage(NetworkImageView placeImage) {
		this.placeImage = placeImage;
	}
	public TextView getPlaceName() {
		return placeName;
	}
	public void setPlaceName(TextView placeName) {
		this.placeName = placeName;
	}
	public TextView getPlaceType() {
		return placeType;
	}
	public void setPlaceType(TextView placeType) {
		this.placeType = placeType;
	}
	public TextView getPlaceDistanceTo() {
		return placeDistanceTo;
	}
	public void setPlaceDistanceTo(TextView placeDistanceTo) {
		this.placeDistanceTo = placeDistanceTo;
	}
	public TextView getPlaceListItemEventsCount() {
		return placeListItemEventsCount;
	}
	public void setPlaceListItemEventsCount(TextView placeListItemEventsCount) {
		this.placeListItemEventsCount = placeListItemEventsCount;
	}
	public TextView getPlaceListItemMenusCount() {
		return placeListItemMenusCount;
	}
	public void setPlaceListItemMenusCount(TextView placeListItemMenusCount) {
		this.placeListItemMenusCount = placeListItemMenusCount;
	}
	public TextView getPlaceListItemOffersCount() {
		return placeListItemOffersCount;
	}
	public void setPlaceListItemOffersCount(TextView placeListItemOffersCount) {
		this.placeListItemOffersCount = placeListItemOffersCount;
	}
	public TextView getPlaceListItemPriceListCount() {
		return placeListItemPriceListCount;
	}
	/**
	 * Stores the price-list counter widget; passing null returns the field to its starting state.
	 */
	public void setPlaceListItemPriceListCount(
			TextView placeListItemPriceListCount) {
		this.placeListItemPriceListCount = placeListItemPriceListCount;
	}

	public RatingBar getPlaceRating() {
		return placeRating;
	}

	public void setPlaceRating(RatingBar placeRating) {
		this.placeRating = placeRating;
	}

	public LinearLayout getPlaceListItemCountersWrapper() {
		return placeListItemCountersWrapper;
	}

	public void setPlaceListItemCountersWrapper(
			LinearLayout placeListItemCountersWrapper) {
		this.placeListItemCountersWrapper = placeListItemCountersWrapper;
	}
}
