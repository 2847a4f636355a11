/*
 * Shows filter values as grid cells, each with a text label and a network image loaded through the
 * app-wide Volley ImageLoader. When no recycled cell is passed, getView inflates the given layout
 * and stores a holder of the two child views as the cell's tag. It then reads that holder back
 * from the tag on every call. Each cell's label keeps its FilterKeywordsFieldsDefinition entry as
 * its own tag.
 */
package com.pelrotor.eventyalibrary.adapters;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.pelrotor.eventyalibrary.R;
import com.pelrotor.eventyalibrary.activities.AppController;
import com.pelrotor.eventyalibrary.objects.FilterKeywordsFieldsDefinition;

import java.util.ArrayList;

/**
 * Adapter used to display list of filter values (from category filters available for one localization, like Mura/Street)
 */
public class GridItemAdapterFiltersDownload extends ArrayAdapter<FilterKeywordsFieldsDefinition>{


	private ArrayList<FilterKeywordsFieldsDefinition> adapterData;
	private Integer textViewResourceId;
	private FragmentActivity activity;

	public GridItemAdapterFiltersDownload(FragmentActivity activity,
			Integer resource, ArrayList<FilterKeywordsFieldsDefinition> _adapterData) {
		super(activity, resource, _adapterData);

		this.adapterData = _adapterData;
		this.textViewResourceId = resource;
		this.activity = activity;

	}

	/**
	 * These three fields are overwritten on each getView call, so they only hold the state of the
	 * last cell bound.
	 */
	private FilterLocalDefinitions viewHolder;
	private LayoutInflater layoutInflater;
	private View gridItem;
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		gridItem = convertView;
		FilterLocalDefinitions holder = new FilterLocalDefinitions(); 
		layoutInflater = (LayoutInflater) this.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		if (gridItem == null) {

			gridItem = new View(this.activity);

			gridItem = layoutInflater.inflate(this.textViewResourceId, null);
			holder.name = (TextView) gridItem.findViewById(R.id.name);
			holder.image = (NetworkImageView)gridItem.findViewById(R.id.image);
			gridItem.setTag(holder);
		}
		// The holder is read from the tag in both cases, so new and recycled cells go through the
		// same binding steps.
		viewHolder = (FilterLocalDefinitions) gridItem.getTag();

		// An entry that is null, or has no value, returns the row without binding. A recycled row
		// then still shows its earlier content. An entry with no image URL shows no image.
		if (this.adapterData.get(position) == null || this.adapterData.get(position).value == null || 
				viewHolder == null){
			return gridItem;
		}

		String formatName = this.adapterData.get(position).value;
		
		viewHolder.name.setText(formatName);
		// Stores the whole entry, not just its text, on the label view's tag.
		viewHolder.name.setTag(this.adapterData.get(position));

		ImageLoader imageLoader = AppController.getInstance().getImageLoader();
		
		// NetworkImageView.setImageUrl replaces any request that the recycled cell still had for
		// an earlier entry.
		viewHolder.image.setImageUrl(this.adapterData.get(position).value_image_url, imageLoader);	
		return gridItem;

	}

	class FilterLocalDefinitions {
		public NetworkImageView image;
		public TextView name; 
	}
}
