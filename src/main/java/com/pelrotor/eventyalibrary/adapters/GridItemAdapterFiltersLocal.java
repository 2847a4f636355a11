package com.pelrotor.eventyalibrary.adapters;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelrotor.eventyalibrary.R;
import com.pelrotor.eventyalibrary.objects.FilterKeywordsFieldsDefinition;

import java.util.ArrayList;

/**
 * Adapter used to display list of filter values (from category filters available for one localization, like Mura/Street)
 */
public class GridItemAdapterFiltersLocal extends ArrayAdapter<FilterKeywordsFieldsDefinition>{


	private ArrayList<FilterKeywordsFieldsDefinition> adapterData;
	private Integer textViewResourceId;
	private FragmentActivity activity;

	public GridItemAdapterFiltersLocal(FragmentActivity activity,
			Integer resource, ArrayList<FilterKeywordsFieldsDefinition> _adapterData) {
		super(activity, resource, _adapterData);

		this.adapterData = _adapterData;
		this.textViewResourceId = resource;
		this.activity = activity;

	}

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
			holder.image = (ImageView)gridItem.findViewById(R.id.image);
			gridItem.setTag(holder);
		}
		viewHolder = (FilterLocalDefinitions) gridItem.getTag();

		// Entries themselves must be non-null. A missing value returns the row without binding it;
		// a missing image URL shows no image.
		if (this.adapterData.get(position).value == null 
				|| viewHolder == null){
			return gridItem;
		}

		String formatName = this.adapterData.get(position).value;
		
		viewHolder.name.setText(formatName);
		// Only the value string is kept as the tag here.
		viewHolder.name.setTag(this.adapterData.get(position).value);


		// The image comes from a bundled drawable named after the URL's file name, not from the
		// network.
		viewHolder.image.setImageResource(this.adapterData.get(position).value_image_url == null ? 0 : getIMageId(this.adapterData.get(position).value_image_url));

		return gridItem;

	}


	// Resolves the drawable id from the file name (without extension) at the end of the path
	private int getIMageId(String imageUrl){

		// For example, "icons/places/park.png" gives "park.png" and then "park".
		String[] separatedInternal = imageUrl.split("\\/");
		// Everything after the first dot is dropped, so "a.b.png" gives "a". A URL ending in "/"
		// leaves no last segment to index.
		String[] separatedInternal2 = separatedInternal[separatedInternal.length - 1].split("\\.");
		// getIdentifier returns 0 when no drawable of that name exists in this package.
		int imgId = activity.getResources().getIdentifier(separatedInternal2[0], "drawable", activity.getPackageName());
		return imgId;


	}
	class FilterLocalDefinitions {
		public ImageView image;
		public TextView name; 
	}
}
