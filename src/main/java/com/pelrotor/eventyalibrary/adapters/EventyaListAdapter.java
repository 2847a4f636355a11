/*
 * Shows a list of objects in which one AdapterCallableView callback builds or refills each row
 * from the row layout, the item and the activity.
 */
package com.pelrotor.eventyalibrary.adapters;

import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.pelrotor.eventyalibrary.helpers.lists.AdapterCallableView;

import java.util.ArrayList;

/**
 * Standard {@link ArrayAdapter} extended for use everywhere when list is implemented in eventya 
 */
public class EventyaListAdapter extends ArrayAdapter<Object> {

	private FragmentActivity activity;
	private ArrayList<Object> listItemsData;
	private int listItemResId;
	private AdapterCallableView callableView;
	
	public EventyaListAdapter(FragmentActivity activity, int listItemResId, ArrayList<Object> itemsArray, AdapterCallableView callableView) {
		super(activity, listItemResId, itemsArray);
		this.listItemsData = itemsArray;
		this.activity = activity;
		this.listItemResId = listItemResId;
		this.callableView = callableView;
		
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// The callback receives the recycled view, if any, and must return the row to show; its
		// last argument is always null here.
		return callableView.call(convertView,listItemsData.get(position),listItemResId,activity,null);
		
	}

	
	
}
