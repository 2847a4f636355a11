/*
 * Fills a grid of place filter keywords; each cell shows the keyword's value as text and its
 * image, loaded through the app's Volley image loader. getView inflates the cell layout only when
 * no recycled view is given. It caches the name and image views in a holder stored as the view's
 * default tag, then binds the keyword at that position.
 */
package com.pelrotor.eventyalibrary.adapters;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.pelrotor.eventyalibrary.R;
import com.pelrotor.eventyalibrary.activities.AppController;
import com.pelrotor.eventyalibrary.objects.PlaceFilterKeyObject;

import java.util.ArrayList;

public class PlacesFilterKeywordsAdapter extends ArrayAdapter<PlaceFilterKeyObject> {

    private FragmentActivity activity;
    private LayoutInflater layoutInflater;
    private View gridItem;
    /**
     * The same list given to the ArrayAdapter base; cells read from it by position.
     */
    private ArrayList<PlaceFilterKeyObject> allKeywords;
    private Integer textViewResourceId;

    public PlacesFilterKeywordsAdapter(FragmentActivity activity,
                                       Integer textViewResourceId,
                                       ArrayList<PlaceFilterKeyObject> _allKeywords) {

        super(activity, textViewResourceId, _allKeywords);
        allKeywords = _allKeywords;
        this.textViewResourceId = textViewResourceId;

        this.activity = activity;
    }

    @Override
    public View getView(int position, View convertView,
                        ViewGroup parent) {

        gridItem = convertView;

        GridItemAdapterPlaces_FilterKeywords_ViewDefinition holder = new GridItemAdapterPlaces_FilterKeywords_ViewDefinition();

        layoutInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        if (gridItem == null) {
            gridItem = new View(activity);
            gridItem = layoutInflater.inflate(textViewResourceId, null);

            holder.name = (TextView) gridItem.findViewById(R.id.name);
            holder.image = (NetworkImageView) gridItem.findViewById(R.id.image);

            gridItem.setTag(holder);
        }

        // For recycled views this is the holder built when the view was first inflated; the
        // freshly created holder above is discarded.
        holder = (GridItemAdapterPlaces_FilterKeywords_ViewDefinition) gridItem.getTag();

        PlaceFilterKeyObject currentItem = allKeywords.get(position);

        if (currentItem != null && holder != null) {
            holder.name.setText(currentItem.getValue());
            holder.image.setImageUrl(currentItem.getValueImageUrl(), AppController.getInstance().getImageLoader());

            // The keyword object is kept under a keyed tag, separate from the holder in the
            // default tag, so it can be read back from the cell, for example on click.
            gridItem.setTag(R.id.places_grid_filter_keyword_id, currentItem);
        }

        return gridItem;
    }

    class GridItemAdapterPlaces_FilterKeywords_ViewDefinition {
        public TextView name;
        public NetworkImageView image;

    }

}
