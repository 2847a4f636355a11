/*
 * Groups references to one set of daily-menu widgets: a details LinearLayout, five TextViews for
 * place name, view count, share count, title and price, a RatingBar for the place and a Volley
 * NetworkImageView for its logo. Every field starts null, and each setter simply replaces the
 * stored reference, so a getter returns null until its setter has been called.
 */
package com.pelrotor.eventyalibrary.objects;

import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;

public class ViewDefinitionDailyMenus {
	
	/**
	 * Every field here is a widget reference set from outside; nothing in this class creates,
	 * inflates or fills a view.
	 */
	private LinearLayout	detailsWrapper				= null;
	private TextView		placeName					= null;
	private TextView		viewCount					= null;
	private TextView		shareCount					= null;
	private TextView		title						= null;
	private TextView		price						= null;
	private RatingBar		placeRating					= null;
	private NetworkImageView placeLogo						= null;
	
	public LinearLayout getDetailsWrapper() {
		return detailsWrapper;
	}
	public void setDetailsWrapper(LinearLayout detailsWrapper) {
		this.detailsWrapper = detailsWrapper;
	}
	public TextView getPlaceName() {
		return placeName;
	}
	public void setPlaceName(TextView placeName) {
		this.placeName = placeName;
	}
	public TextView getViewCount() {
		return viewCount;
	}
	public void setViewCount(TextView viewCount) {
		this.viewCount = viewCount;
	}
	public TextView getShareCount() {
		return shareCount;
	}
	public void setShareCount(TextView shareCount) {
		this.shareCount = shareCount;
	}
	public TextView getTitle() {
		return title;
	}
	public void setTitle(TextView title) {
		this.title = title;
	}
	public TextView getPrice() {
		return price;
	}
	public void setPrice(TextView price) {
		this.price = price;
	}
	public RatingBar getPlaceRating() {
		return placeRating;
	}
	public void setPlaceRating(RatingBar placeRating) {
		this.placeRating = placeRating;
	}
	public NetworkImageView getPlaceLogo() {
		return placeLogo;
	}
	public void setPlaceLogo(NetworkImageView placeLogo) {
		this.placeLogo = placeLogo;
	}

}
