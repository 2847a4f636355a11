/*
 * Fills an offer row with the same holder pattern. Child views are looked up once on inflate and
 * kept in a holder on the view's tag, and each call then binds the current offer. The place block
 * shows only when the offer has a place; it holds the name, rating, distance and logo. The type
 * string picks a category icon, share and view counts are hidden at zero, and any part the layout
 * lacks is skipped. The offer is finally stored under the offers_grid_item tag key.
 */
package com.pelrotor.eventyalibrary.helpers.lists;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.pelrotor.eventyalibrary.R;
import com.pelrotor.eventyalibrary.activities.AppController;
import com.pelrotor.eventyalibrary.activities.EventyaMainActivity;
import com.pelrotor.eventyalibrary.helpers.GPSHelpers;
import com.pelrotor.eventyalibrary.objects.ItemOffer;
import com.pelrotor.eventyalibrary.objects.ViewDefinitionOffers;

public class OffersView implements AdapterCallableView {
	
	@Override
	public View call (View convertView, Object objectData,
			final int layoutId, Context context, String section) {
		
		ViewDefinitionOffers holder;
		View currentView;

		if (convertView == null) {
			holder = new ViewDefinitionOffers();
			currentView = new View(context);
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			currentView = inflater.inflate(layoutId, null);

			if (currentView.findViewById(R.id.item_image) != null) {
				holder.setItemImage((NetworkImageView) currentView.findViewById(R.id.item_image));
			}

			if (currentView.findViewById(R.id.item_location_wrapper) != null) {
				// The location logo is looked up only when the layout has the location wrapper,
				// and it is bound only inside the wrapper's block below.
				holder.setItemLocationLogo((NetworkImageView) currentView.findViewById(R.id.item_location_logo));
			}

			if (currentView.findViewById(R.id.item_shares) != null) {
				holder.setItemShares((TextView) currentView.findViewById(R.id.item_shares));
			}

			if (currentView.findViewById(R.id.item_views) != null) {
				holder.setItemViews((TextView) currentView.findViewById(R.id.item_views));
			}

			if (currentView.findViewById(R.id.item_name) != null) {
				holder.setItemName((TextView) currentView.findViewById(R.id.item_name));
			}

			if (currentView.findViewById(R.id.item_location_name) != null) {
				holder.setItemLocationName((TextView) currentView.findViewById(R.id.item_location_name));
			}

			if (currentView.findViewById(R.id.item_location_distance) != null) {
				holder.setItemLocationDistance((TextView) currentView.findViewById(R.id.item_location_distance));
			}

			if (currentView.findViewById(R.id.item_location_rating) != null) {
				holder.setItemLocationRating((RatingBar) currentView.findViewById(R.id.item_location_rating));
			}

			if (currentView.findViewById(R.id.item_location_wrapper) != null) {
				holder.setItemLocationWrapper((RelativeLayout) currentView.findViewById(R.id.item_location_wrapper));
			}

			if (currentView.findViewById(R.id.item_type) != null) {
				holder.setItemType((ImageView) currentView.findViewById(R.id.item_type));
			}
			
			currentView.setTag(holder);
		}else{
			currentView = convertView;
			// The tag must be a ViewDefinitionOffers, so only rows built here may come back as
			// convertView.
			holder = (ViewDefinitionOffers) currentView.getTag();
		}
		
		// The offer's fields are read without null checks, so the item must be a non-null
		// ItemOffer.
		final ItemOffer currentItem = (ItemOffer) objectData;
		
		AppController.getInstance().getImageLoader();

		if (holder.getItemLocationWrapper() != null) {
			// We need to hide the tag if we don't have the location
			if (currentItem.getPlace() == null) {
				holder.getItemLocationWrapper().setVisibility(View.GONE);
			} else {
				// Visibility is reset to visible, because a recycled row may have hidden the
				// wrapper for an offer without a place.
				holder.getItemLocationWrapper().setVisibility(View.VISIBLE);

				if (holder.getItemLocationName() != null) {
					holder.getItemLocationName().setText(currentItem.getPlace().getName());
				}

				if (holder.getItemLocationRating() != null) {
					// Only display the rating for this place if at least 5
					// users have voted
					if (currentItem.getPlace().getRatings() != null && currentItem.getPlace().getRatings().getCount() >= 5) {
						holder.getItemLocationRating().setRating(currentItem.getPlace().getRatings().getAverage());
						holder.getItemLocationRating().setVisibility(View.VISIBLE);
					} else {
						// Fewer than 5 votes, or no ratings object at all, hides the bar.
						holder.getItemLocationRating().setVisibility(View.GONE);
					}
				}

				if (holder.getItemLocationDistance() != null) {
					// An empty distance string hides the label; otherwise
					// GPSHelpers.parseDistanceToPlace turns the string into the text shown, in
					// bold Roboto.
					if (currentItem.getDistanceInKmFromUserLocation().isEmpty()) {
						holder.getItemLocationDistance().setVisibility(View.GONE);
					} else {
						holder.getItemLocationDistance().setVisibility(View.VISIBLE);
						holder.getItemLocationDistance().setText(GPSHelpers.parseDistanceToPlace(currentItem.getDistanceInKmFromUserLocation()));
						holder.getItemLocationDistance().setTypeface(EventyaMainActivity.typefaceRobotoBold);
					}
				}

				if (holder.getItemLocationLogo() != null) {
					// The logo URL comes from the place, loaded through the shared Volley image
					// loader.
					holder.getItemLocationLogo().setImageUrl(currentItem.getPlace().getLogoUrl(), AppController.getInstance().getImageLoader());
				}
			}
		}

		if (holder.getItemImage() != null) {
			// The offer photo is loaded whether or not the offer has a place.
			holder.getItemImage().setImageUrl(currentItem.getPhotoUrl(), AppController.getInstance().getImageLoader());
		}

		if (holder.getItemName() != null) {
			holder.getItemName().setText(currentItem.getName());
		}

		if (holder.getItemType() != null) {
			// Each type is compared ignoring case against the exact spelling in its literal, so
			// FOOD and food both pick the food icon; a type that matches none gets the other icon,
			// and getType must not be null.
			if (currentItem.getType().compareToIgnoreCase("acomodation") == 0) {
				holder.getItemType().setImageResource(R.drawable.offers_cat_accomodation);
			} else if (currentItem.getType().compareToIgnoreCase("drinks") == 0) {
				holder.getItemType().setImageResource(R.drawable.offers_cat_drinks);
			} else if (currentItem.getType().compareToIgnoreCase("food") == 0) {
				holder.getItemType().setImageResource(R.drawable.offers_cat_food);
			} else if (currentItem.getType().compareToIgnoreCase("shopping") == 0) {
				holder.getItemType().setImageResource(R.drawable.offers_cat_shopping);
			} else if (currentItem.getType().compareToIgnoreCase("sports") == 0) {
				holder.getItemType().setImageResource(R.drawable.offers_cat_sports);
			} else if (currentItem.getType().compareToIgnoreCase("wellness") == 0) {
				holder.getItemType().setImageResource(R.drawable.offers_cat_wellness);
			} else {
				holder.getItemType().setImageResource(R.drawable.offers_cat_other);
			}
		}

		if (holder.getItemShares() != null) {
			// A count of 0 or less hides the label rather than showing 0.
			if (currentItem.getShares() > 0) {
				holder.getItemShares().setText("" + currentItem.getShares());
				holder.getItemShares().setVisibility(View.VISIBLE);
			} else {
				holder.getItemShares().setVisibility(View.GONE);
			}
		}

		if (holder.getItemViews() != null) {
			// Views follow the same rule as shares: only a positive count is shown.
			if (currentItem.getViews() > 0) {
				holder.getItemViews().setText("" + currentItem.getViews());
				holder.getItemViews().setVisibility(View.VISIBLE);
			} else {
				holder.getItemViews().setVisibility(View.GONE);
			}
		}

		// The offer is stored under the offers_grid_item key, apart from the holder on the default
		// tag.
		currentView.setTag(R.id.offers_grid_item, currentItem);
		
		return currentView;
	}
}
