/*
 * Renders one page of a promoted-places header: the ItemPlace at position is shown with its name
 * and a Volley-loaded cover image. Tapping the page replaces the current content with a
 * FragmentViewPager opened at the same position over the same item and name lists. newInstance
 * sets the fields directly on the instance rather than through arguments, so they exist only for
 * the life of that object.
 */
package com.pelrotor.eventyalibrary.view_pagers;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;
import com.android.volley.toolbox.NetworkImageView;
import com.pelrotor.eventyalibrary.R;
import com.pelrotor.eventyalibrary.activities.AppController;
import com.pelrotor.eventyalibrary.activities.EventyaMainActivity;
import com.pelrotor.eventyalibrary.objects.ItemPlace;

import java.util.ArrayList;

public class ViewPagerIndicatorFragment extends SherlockFragment {
	
	private int position;
	private ArrayList<Object> promotedItemsArray;
	private ArrayList<String> promotedNamesArray;
	private int contentType;

	public static ViewPagerIndicatorFragment newInstance(int position, ArrayList<Object> promotedItemsArray, ArrayList<String> promotedNamesArray, int contentType) {
		ViewPagerIndicatorFragment fragment = new ViewPagerIndicatorFragment();
		fragment.setRetainInstance(false);
		
		fragment.promotedItemsArray 	= promotedItemsArray;
		fragment.promotedNamesArray 	= promotedNamesArray;
		fragment.position 				= position;
		fragment.contentType			= contentType;

        return fragment;
    }
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)  {
		
    	
    	// Every element of promotedItemsArray must be an ItemPlace, and position must be within
    	// the list's size, or this line throws.
    	final ItemPlace currentItem = (ItemPlace) promotedItemsArray.get(position);
		
		LayoutInflater layoutInflater	= (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view 						= layoutInflater.inflate(R.layout.promoted_places_list_header_pager_item, null);
		
		// Fill with the name and cover image
		final NetworkImageView thisImage	= (NetworkImageView) view.findViewById(R.id.place_image);
		final TextView thisName		= (TextView) view.findViewById(R.id.place_name);
		
		thisName.setText(currentItem.getName());
		thisName.setTag(currentItem.getName());
		// The placeholder shows until the URL loads and, under NetworkImageView's handling of a
		// null URL, stays when the URL is null.
		thisImage.setDefaultImageResId(R.drawable.placeholder_picture);
		
		thisImage.setImageUrl(currentItem.getCoverUrl(), AppController.getInstance().getImageLoader());
		
		// Open the full view pager at this item
		view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	// Passes 1 and 1 for the page number and page count and no UrlKeeper; position
            	// becomes the pager's start page and promotedNamesArray its titles.
            	Fragment fragment = new FragmentViewPager(promotedItemsArray, contentType, 1, 1, position, null, promotedNamesArray);
				((EventyaMainActivity)getActivity()).switchContent(fragment);
            }
		});
		return view;
	}
}
