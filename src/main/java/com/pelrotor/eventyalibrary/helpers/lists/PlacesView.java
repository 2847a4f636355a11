/*
 * Builds or reuses one list row for a place and fills it with the place's name, rating, distance,
 * cover image and activity counters. On the first call for a row it inflates the layout res_id,
 * looks up each optional child view and keeps the ones found in a ViewDefinitionPlaces holder,
 * stored as the row's tag. Later calls with a recycled row read that holder back instead of
 * searching again. Each field is filled only when the layout has its view, so one method can serve
 * layouts that contain different subsets of these views.
 */
package com.pelrotor.eventyalibrary.helpers.lists;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.pelrotor.eventyalibrary.R;
import com.pelrotor.eventyalibrary.activities.AppController;
import com.pelrotor.eventyalibrary.helpers.GPSHelpers;
import com.pelrotor.eventyalibrary.objects.ItemPlace;
import com.pelrotor.eventyalibrary.objects.ViewDefinitionPlaces;

public class PlacesView implements AdapterCallableView{

    /**
     * The item must be an ItemPlace, or the cast throws ClassCastException. A non-null convertView
     * must carry a ViewDefinitionPlaces tag from an earlier call. filterType is dereferenced when
     * counters are shown, so it must not be null in that case.
     */
    @Override
    public View call(View convertView, Object item, int res_id, Context context, String filterType) {
        View v = convertView;
        ItemPlace tempItem = (ItemPlace)item;
        ViewDefinitionPlaces viewHolderObject;

        if (v == null) {
            v = new View(context);
            viewHolderObject = new ViewDefinitionPlaces();
            LayoutInflater vi = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // The layout is inflated with no parent, so the row is not attached to anything here.
            // The list adds the returned view itself.
            v = vi.inflate(res_id, null);
            // Every lookup is guarded the same way. When the layout lacks a view, the matching
            // holder field stays null, and the binding steps below skip that field.
            if(v.findViewById(R.id.place_list_item_counters_wrapper) != null){
                viewHolderObject.setPlaceListItemCountersWrapper((LinearLayout) v.findViewById(R.id.place_list_item_counters_wrapper));
            }

            if(v.findViewById(R.id.place_list_item_events_count) != null){
                viewHolderObject.setPlaceListItemEventsCount((TextView) v.findViewById(R.id.place_list_item_events_count));
            }

            if(v.findViewById(R.id.place_list_item_menus_count) != null){
                viewHolderObject.setPlaceListItemMenusCount((TextView) v.findViewById(R.id.place_list_item_menus_count));
            }

            if(v.findViewById(R.id.place_list_item_offers_count) != null){
                viewHolderObject.setPlaceListItemOffersCount((TextView) v.findViewById(R.id.place_list_item_offers_count));
            }

            if(v.findViewById(R.id.place_list_item_price_lists_count) != null){
                viewHolderObject.setPlaceListItemPriceListCount((TextView) v.findViewById(R.id.place_list_item_price_lists_count));
            }

            if(v.findViewById(R.id.place_image) != null){
                viewHolderObject.setPlaceImage((NetworkImageView) v.findViewById(R.id.place_image));
            }

            if(v.findViewById(R.id.place_name)!= null){
                viewHolderObject.setPlaceName((TextView) v.findViewById(R.id.place_name));
            }

            if(v.findViewById(R.id.place_rating)!= null){
                viewHolderObject.setPlaceRating((RatingBar) v.findViewById(R.id.place_rating));
            }

            if(v.findViewById(R.id.place_distance_to)!= null){
                viewHolderObject.setPlaceDistanceTo((TextView) v.findViewById(R.id.place_distance_to));
            }

            // The holder goes in the default tag. The bound item is stored under a separate key at
            // the end, so the two tags never overwrite each other.
            v.setTag(viewHolderObject);
        } else {
            // This is the recycled path. It reuses the views looked up when this row was first
            // inflated, which saves repeating the findViewById calls.
            viewHolderObject= (ViewDefinitionPlaces) v.getTag();
        }

        if(viewHolderObject.getPlaceName()!= null){
            viewHolderObject.getPlaceName().setText(tempItem.getName());
            // The name view's tag is set to the same name string as its text.
            viewHolderObject.getPlaceName().setTag(tempItem.getName());
        }

        if(viewHolderObject.getPlaceRating()!= null) {
            // The rating is set and shown only from 5 ratings up. With 4 ratings, or none, the bar
            // is hidden.
            if (tempItem.getRatings() != null && tempItem.getRatings().getCount() >= 5) {
                viewHolderObject.getPlaceRating().setRating(tempItem.getRatings().getAverage());
                viewHolderObject.getPlaceRating().setVisibility(View.VISIBLE);
            } else {
                // Hiding the bar explicitly matters because a recycled row keeps the visibility
                // left by the previous item. The distance and counter branches use the same
                // both-ways pattern for the same reason.
                viewHolderObject.getPlaceRating().setVisibility(View.GONE);
            }
        }

        if(viewHolderObject.getPlaceDistanceTo()!= null) {
            // The text from parseDistanceToPlace decides visibility. An empty string hides the
            // field, and any other string is shown as it is.
            String distStr = GPSHelpers.parseDistanceToPlace(tempItem.getDistanceInKmFromUserLocation());

            if (!distStr.isEmpty()) {
                viewHolderObject.getPlaceDistanceTo().setText(distStr);
                viewHolderObject.getPlaceDistanceTo().setVisibility(View.VISIBLE);
            } else {
                viewHolderObject.getPlaceDistanceTo().setVisibility(View.GONE);
            }
        }

        if(viewHolderObject.getPlaceImage() != null){
            // The URL is set on every bind, so a recycled row requests this item's cover rather
            // than keeping the previous one. Images are fetched through the app-wide image loader
            // from AppController.
            viewHolderObject.getPlaceImage().setImageUrl(tempItem.getCoverUrl(), AppController.getInstance().getImageLoader());
        }

        if(viewHolderObject.getPlaceListItemCountersWrapper() != null){
            // Example: hasCounts true with menus 0, events 2, offers 0 and price lists 0 gives
            // true from the events check alone. With hasCounts false, the value stays false
            // whatever the counts are.
            Boolean show_counters = false;
            // Counters show only when the place has counts and at least one of the four is above
            // zero. Otherwise the wrapper is hidden.
            if(tempItem.getHasCounts()){
                if(tempItem.getMenuProductCount() > 0){
                    show_counters = true;
                }

                if(tempItem.getUpcomingEventsCount() > 0){
                    show_counters = true;
                }

                if(tempItem.getActiveOffersCount() > 0){
                    show_counters = true;
                }

                if(tempItem.getPriceListCount() > 0){
                    show_counters = true;
                }
            }

            if(show_counters){
                if(viewHolderObject.getPlaceListItemCountersWrapper() != null) {
                    viewHolderObject.getPlaceListItemCountersWrapper().setVisibility(View.VISIBLE);
                }

                if(viewHolderObject.getPlaceListItemEventsCount() != null) {
                    // Concatenating with "" turns the int count into text. The offers, menus and
                    // price list counts are set the same way.
                    viewHolderObject.getPlaceListItemEventsCount().setText("" + tempItem.getUpcomingEventsCount());
                }

                if(viewHolderObject.getPlaceListItemOffersCount() != null) {
                    viewHolderObject.getPlaceListItemOffersCount().setText("" + tempItem.getActiveOffersCount());
                }

                // Bars and restaurants show the menu count, other place types the price list count
                if (filterType.compareToIgnoreCase("pub-caffe-bar") == 0 || filterType.compareToIgnoreCase("pub_caffe_bar") == 0 || filterType.compareToIgnoreCase("restaurant") == 0) {
                    viewHolderObject.getPlaceListItemMenusCount().setVisibility(View.VISIBLE);
                    viewHolderObject.getPlaceListItemMenusCount().setText("" + tempItem.getMenuProductCount());

                    viewHolderObject.getPlaceListItemPriceListCount().setVisibility(View.GONE);
                } else {
                    viewHolderObject.getPlaceListItemPriceListCount().setVisibility(View.VISIBLE);
                    viewHolderObject.getPlaceListItemPriceListCount().setText("" + tempItem.getPriceListCount());

                    viewHolderObject.getPlaceListItemMenusCount().setVisibility(View.GONE);
                }
            } else {
                // This also resets a recycled row that showed counters for its previous item.
                viewHolderObject.getPlaceListItemCountersWrapper().setVisibility(View.GONE);
            }
        }

        // The bound place is kept on the row under the places_grid_item_id key, so code that holds
        // the row can read back the ItemPlace it shows.
        v.setTag(R.id.places_grid_item_id, tempItem);

        return v;
    }
}
