/*
 * Shows each PlaceActionBarFilterKeyObject as a row with its name and a drawable resolved from its
 * image name. Rows are recycled through a holder kept as the plain view tag. Each bound row also
 * stores its item under the key R.id.places_grid_filter_keyword_id, so code holding the view can
 * get the keyword back from it.
 */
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
import com.pelrotor.eventyalibrary.helpers.ResourcesHelpers;
import com.pelrotor.eventyalibrary.objects.PlaceActionBarFilterKeyObject;

import java.util.ArrayList;

public class PlacesSortKeywordsAdapter extends ArrayAdapter<PlaceActionBarFilterKeyObject>
{
	private ArrayList<PlaceActionBarFilterKeyObject>						allKeywords;
	/**
	 * The layout inflated for a whole row; it must contain R.id.name and R.id.image.
	 */
	private Integer						textViewResourceId;
	private View						gridItem;
	private FragmentActivity			activity;
	private LayoutInflater				layoutInflater;

	public PlacesSortKeywordsAdapter(FragmentActivity activity, Integer _textViewResourceId, ArrayList<PlaceActionBarFilterKeyObject> _allKeywords)
	{
		super(activity, _textViewResourceId, _allKeywords);
		allKeywords = _allKeywords;
		textViewResourceId = _textViewResourceId;
		this.activity = activity;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		gridItem = convertView;

		GridItemAdapterPlaces_FilterKeywords_ViewDefinition holder;
		holder = new GridItemAdapterPlaces_FilterKeywords_ViewDefinition();
		// The inflater is fetched on every call, though it is only needed when a row is inflated.
		layoutInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		if (gridItem == null)
		{
			gridItem = new View(activity);
			gridItem = layoutInflater.inflate(textViewResourceId, null);

			holder.name =(TextView) gridItem.findViewById(R.id.name);
			holder.image =(ImageView) gridItem.findViewById(R.id.image);
			gridItem.setTag(holder);
		}

		// Recycled rows give back the holder set when they were inflated; a row without it yields
		// null and is left unbound.
		holder = (GridItemAdapterPlaces_FilterKeywords_ViewDefinition) gridItem.getTag();
		PlaceActionBarFilterKeyObject currentItem = allKeywords.get(position);

		if (currentItem != null && holder != null)
		{
			holder.name.setText(currentItem.getName());
			// ResourcesHelpers.getDrawable turns the item's image name into a drawable using the
			// activity's resources.
			holder.image.setImageDrawable(ResourcesHelpers.getDrawable(currentItem.getImage(), activity));
			// A keyed tag is used so the holder stored with the plain setTag is not overwritten.
			gridItem.setTag(R.id.places_grid_filter_keyword_id, currentItem);
		}

		return gridItem;
	}

	class GridItemAdapterPlaces_FilterKeywords_ViewDefinition
	{
		public TextView	name;
		public ImageView image;
	}

}
