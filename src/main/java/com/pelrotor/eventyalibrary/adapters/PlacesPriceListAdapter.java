/*
 * Binds each ItemsExtraServiceObject to an inflated row showing its image, name, description and
 * price with currency. A new row gets a LocalViewDefinition holder stored as its tag, and a
 * recycled row reuses that tag, so the view lookups run once per inflated row. Text that is null
 * or the text "null" is cleared, so a recycled row shows no stale text.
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
import com.pelrotor.eventyalibrary.common_objects.ItemsExtraServiceObject;
import com.pelrotor.eventyalibrary.helpers.images.ImagesHelper;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class PlacesPriceListAdapter extends ArrayAdapter<ItemsExtraServiceObject>
{
	private Integer					layoutResourceId;
	private View					gridItem;
	private FragmentActivity		activity;
	private LayoutInflater			layoutInflater;
	/**
	 * getView reads items from this list rather than through the superclass, so it must stay the
	 * same list that was passed to super.
	 */
	public ArrayList<ItemsExtraServiceObject>	gridMessagesDefinition;

	public PlacesPriceListAdapter(FragmentActivity activity, Integer _layoutResourceId, ArrayList<ItemsExtraServiceObject> arrayWithServices)
	{
		super(activity, _layoutResourceId, arrayWithServices);
		gridMessagesDefinition = arrayWithServices;
		layoutResourceId = _layoutResourceId;
		this.activity = activity;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		// A field overwritten on every call; it only holds the row being bound.
		gridItem = convertView;

		LocalViewDefinition holder;
		// This fresh holder is used only when a row is inflated; for recycled rows the tag read
		// below replaces it.
		holder = new LocalViewDefinition();
		layoutInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		if (gridItem == null)
		{
			// The blank View is replaced right away by the inflated layout.
			gridItem = new View(activity);
			gridItem = layoutInflater.inflate(layoutResourceId, null);
			
			holder.item_image =(ImageView) gridItem.findViewById(R.id.item_image);
			holder.item_name =(TextView) gridItem.findViewById(R.id.item_name);
			holder.item_price =(TextView) gridItem.findViewById(R.id.item_price);
			holder.item_description =(TextView) gridItem.findViewById(R.id.item_description);
			
			gridItem.setTag(holder);
		}

		// Covers both paths: new rows were just tagged, and recycled rows were tagged when they
		// were inflated. A row without this tag yields a null holder and is returned unbound.
		holder = (LocalViewDefinition) gridItem.getTag();
		ItemsExtraServiceObject currentItem = gridMessagesDefinition.get(position);
		
		if (currentItem != null && holder != null)
		{
			// Values that are null or the text "null" leave their TextView empty.
			if(currentItem.getName() != null && currentItem.getName().compareToIgnoreCase("null") != 0)
				holder.item_name.setText(currentItem.getName());
			else
				holder.item_name.setText("");
			
			if(currentItem.getDescription() != null && currentItem.getDescription().compareToIgnoreCase("null") != 0)
				holder.item_description.setText(currentItem.getDescription());
			else
				holder.item_description.setText("");
			
			// The currency name is appended after a space, so price "5" shows as "5 " followed by
			// the currency.
			if(currentItem.getPrice() != null && currentItem.getPrice().compareToIgnoreCase("null") != 0)
				holder.item_price.setText(currentItem.getPrice() + " " + currentItem.getCurrencyName());
			else
				holder.item_price.setText("");
			
			ImageLoader imageLoader = ImageLoader.getInstance();
			DisplayImageOptions options = ImagesHelper.defaultGridItemOptions;
			
			// The photo URL is passed to the ImageLoader as returned, with no check for an empty
			// value or "null".
			imageLoader.displayImage(currentItem.getPhotoUrl(), holder.item_image, options);
		}
		
		return gridItem;
	}
	
	
	/**
	 * View holder for a single price list item.
	 */
	class LocalViewDefinition
	{
		ImageView item_image;
		TextView item_name;
		TextView item_description;
		TextView item_price;
	}
}
