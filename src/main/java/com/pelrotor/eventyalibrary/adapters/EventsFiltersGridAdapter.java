/*
 * Binds each LeftMenuItem of a list into a grid cell that shows its name and a network image, and
 * highlights cells whose group or child is selected. getView inflates the given layout for a new
 * cell and keeps its child views in a holder stored as the cell's tag. When the grid hands back a
 * recycled cell, getView reads that holder back. The item itself is also stored on the cell under
 * a separate tag key.
 */
package com.pelrotor.eventyalibrary.adapters;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.pelrotor.eventyalibrary.R;
import com.pelrotor.eventyalibrary.activities.AppController;
import com.pelrotor.eventyalibrary.objects.LeftMenuItem;

import java.util.ArrayList;

/**
 * Adapter used for when select filters in filter activities
 */
public class EventsFiltersGridAdapter extends ArrayAdapter<LeftMenuItem> {

	/**
	 * The list passed to the constructor, which ArrayAdapter also receives; getItem and getCount
	 * both read this same reference.
	 */
	private ArrayList<LeftMenuItem> allItems;
	private Integer textViewResourceId;
	private FragmentActivity activity;

	public EventsFiltersGridAdapter(FragmentActivity activity, Integer resource, ArrayList<LeftMenuItem> _allItems) {
		super(activity, resource, _allItems);

		this.allItems = _allItems;
		this.textViewResourceId = resource;
		this.activity = activity;

	}
	/**
	 * Holds the three child views found once per inflated cell, so a recycled cell skips the
	 * findViewById lookups.
	 */
	class GridItemAdapterPlaces_FilterKeywords_ViewDefinition{
		public NetworkImageView image;
		public TextView name;
		public LinearLayout item_wrapper;

	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		GridItemAdapterPlaces_FilterKeywords_ViewDefinition holder = new GridItemAdapterPlaces_FilterKeywords_ViewDefinition(); 
		LeftMenuItem item = getItem(position);
		View row;
		if (convertView == null) {

			row = new View(this.activity);
			LayoutInflater inflater = (LayoutInflater) this.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);


			row = inflater.inflate(this.textViewResourceId, null);
			holder.name = (TextView) row.findViewById(R.id.item_name);
			holder.image = (NetworkImageView)row.findViewById(R.id.item_image);
			holder.item_wrapper = (LinearLayout) row.findViewById(R.id.item_wrapper);
			row.setTag(holder);


		} else {
			row  = convertView;
			holder = (GridItemAdapterPlaces_FilterKeywords_ViewDefinition) row.getTag();
		}
		
		holder.name.setText(item.getName());
		holder.image.setImageUrl(item.getPictureLeft(), AppController.getInstance().getImageLoader());

		// Either flag selects the highlight color, whose resource id comes from the app-wide
		// resources via AppController. Any other item is set back to white, which a recycled cell
		// needs so that an earlier highlight does not stay.
		if (item.getIsGroupSelected() || item.getIsChildSelected()){
			
			holder.item_wrapper.setBackgroundColor(this.activity.getResources().getColor(AppController.getInstance().getEventyaResources().getDefaultHighlightColor()));
		}else{
			holder.item_wrapper.setBackgroundColor(this.activity.getResources().getColor(android.R.color.white));
			
		}
		
		// Stored under the selected_filter_item key because the default tag already holds the view
		// holder that is read back on recycling.
		row.setTag(R.id.selected_filter_item, item);
			
		return row;
	}

	@Override 
	public LeftMenuItem getItem(int position) {
		return this.allItems.get(position);
	}
	@Override
	public int getCount(){
		return this.allItems.size();

	}


}
