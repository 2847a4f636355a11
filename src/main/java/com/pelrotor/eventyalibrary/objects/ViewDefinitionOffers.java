/*
 * Groups references to the widgets of one offer entry: two Volley NetworkImageViews for the item
 * picture and its location's logo, a RatingBar for the location, and TextViews for item name,
 * location name, distance, views and shares. It also holds a RelativeLayout around the location
 * details and a plain ImageView for the item type. All fields start null and change only through
 * their own setters; no method reads or changes any other field.
 */
package com.pelrotor.eventyalibrary.objects;

import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;

public class ViewDefinitionOffers {
	
	private NetworkImageView itemImage 					= null;
	private NetworkImageView itemLocationLogo 			= null;
	private RatingBar itemLocationRating 				= null;
	private TextView itemName 							= null;
	private TextView itemLocationName 					= null;
	private TextView itemLocationDistance				= null;
	private TextView itemViews							= null;
	private TextView itemShares							= null;
	/**
	 * Holds the RelativeLayout around the location details, separate from the location logo,
	 * rating, name and distance references above.
	 */
	private RelativeLayout itemLocationWrapper			= null;
	/**
	 * Unlike the other images, the item type is a plain ImageView rather than a NetworkImageView,
	 * so it takes no URL through Volley.
	 */
	private ImageView itemType							= null;
	
	public NetworkImageView getItemImage() {
		return itemImage;
	}
	
	public void setItemImage(NetworkImageView itemImage) {
		this.itemImage = itemImage;
	}
	
	public NetworkImageView getItemLocationLogo() {
		return itemLocationLogo;
	}
	
	public void setItemLocationLogo(NetworkImageView itemLocationLogo) {
		this.itemLocationLogo = itemLocationLogo;
	}
	
	public RatingBar getItemLocationRating() {
		return itemLocationRating;
	}
	
	public void setItemLocationRating(RatingBar itemLocationRating) {
		this.itemLocationRating = itemLocationRating;
	}
	
	public TextView getItemName() {
		return itemName;
	}
	
	public void setItemName(TextView itemName) {
		this.itemName = itemName;
	}
	public ImageView getItemType() {
		return itemType;
	}
	public void setItemType(ImageView itemType) {
		this.itemType = itemType;
	}

	public TextView getItemLocationName() {
		return itemLocationName;
	}

	public void setItemLocationName(TextView itemLocationName) {
		this.itemLocationName = itemLocationName;
	}

	public TextView getItemLocationDistance() {
		return itemLocationDistance;
	}

	public void setItemLocationDistance(TextView itemLocationDistance) {
		this.itemLocationDistance = itemLocationDistance;
	}

	public TextView getItemViews() {
		return itemViews;
	}

	public void setItemViews(TextView itemViews) {
		this.itemViews = itemViews;
	}

	public TextView getItemShares() {
		return itemShares;
	}

	public void setItemShares(TextView itemShares) {
		this.itemShares = itemShares;
	}

	public RelativeLayout getItemLocationWrapper() {
		return itemLocationWrapper;
	}

	public void setItemLocationWrapper(RelativeLayout itemLocationWrapper) {
		this.itemLocationWrapper = itemLocationWrapper;
	}

}
