/*
 * Fills a compact place row with the holder pattern. Child views found once on inflate are kept in
 * a holder on the view's tag, and each call then writes the place's name, rating, distance and
 * logo. The rating and distance are hidden when they have nothing to show. The place itself is
 * stored under the places_grid_item_id tag key.
 */
package com.pelrotor.eventyalibrary.helpers.lists;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RatingBar;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.pelrotor.eventyalibrary.R;
import com.pelrotor.eventyalibrary.activities.AppController;
import com.pelrotor.eventyalibrary.helpers.GPSHelpers;
import com.pelrotor.eventyalibrary.objects.ItemPlace;
import com.pelrotor.eventyalibrary.objects.ViewDefinitionPlaces;

public class PlacesSmallView  implements AdapterCallableView{
	
	@Override
	public View call (View convertView, Object objectData,
			final int layoutId, Context context, String section) {
		
		View currentView;
		ViewDefinitionPlaces holder;
		// The item is cast before any view work, so the object must be an ItemPlace, and it must
		// not be null since its fields are read unchecked.
		final ItemPlace currentItem =  (ItemPlace) objectData;

		if (convertView == null) {
			currentView = new View(context);
			holder = new ViewDefinitionPlaces();
			
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			currentView = inflater.inflate(layoutId, null);

			if (currentView.findViewById(R.id.place_image) != null) {
				holder.setPlaceImage((NetworkImageView) currentView.findViewById(R.id.place_image));
			}

			if (currentView.findViewById(R.id.place_name) != null) {
				holder.setPlaceName((TextView) currentView.findViewById(R.id.place_name));
			}

			if (currentView.findViewById(R.id.place_rating) != null) {
				holder.setPlaceRating((RatingBar) currentView.findViewById(R.id.place_rating));
			}

			if (currentView.findViewById(R.id.place_distance_to) != null) {
				holder.setPlaceDistanceTo((TextView) currentView.findViewById(R.id.place_distance_to));
			}

			
			currentView.setTag(holder);
		}else{
			currentView = convertView;
			// The tag must be a ViewDefinitionPlaces, so only rows built here may come back as
			// convertView.
			holder = (ViewDefinitionPlaces) currentView.getTag();
		}


		if(holder.getPlaceName() != null){
			holder.getPlaceName().setText(currentItem.getName());
			// The name is also kept as the name view's own tag.
			holder.getPlaceName().setTag(currentItem.getName());
		}
		
		if(holder.getPlaceRating() != null){
			// Only display the rating for this place if at least 5 users
			// have voted
			if (currentItem.getRatings() != null && currentItem.getRatings().getCount() >= 5) {
				holder.getPlaceRating().setRating(currentItem.getRatings().getAverage());
				holder.getPlaceRating().setVisibility(View.VISIBLE);
			} else {
				// Fewer than 5 votes, or no ratings object, hides the bar.
				holder.getPlaceRating().setVisibility(View.GONE);
			}
		}
		
		if(holder.getPlaceDistanceTo() != null){
			// Here the raw distance is formatted first and the empty test is made on the formatted
			// text, while the offer rows test the raw string.
			String distanceTo = GPSHelpers.parseDistanceToPlace(currentItem.getDistanceInKmFromUserLocation());
			if(!distanceTo.isEmpty()){
				holder.getPlaceDistanceTo().setText(distanceTo);
				holder.getPlaceDistanceTo().setVisibility(View.VISIBLE);
			}else{
				holder.getPlaceDistanceTo().setVisibility(View.GONE);
			}
		}

		// The image view is used without a null check, so any layout passed here must contain
		// place_image; the logo loads through the shared Volley image loader.
		holder.getPlaceImage().setImageUrl(currentItem.getLogoUrl(), AppController.getInstance().getImageLoader());

		// The place is stored under the places_grid_item_id key, apart from the holder on the
		// default tag.
		currentView.setTag(R.id.places_grid_item_id, currentItem);
		
		return currentView;
	}
}
