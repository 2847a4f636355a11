/*
 * Shows offer items in a GridView. When hasActionBarButtons is set, it adds a sort action that
 * opens the categories dialog with the offer filter items. It overrides the same
 * EventyaListFragment hooks as the events list: addToOnCreateView captures the grid, and
 * updateArraysWithItems parses each JSON response with OffersArrayBuilder into the inherited item
 * and name lists. setListAdapter builds the adapter once and afterwards only notifies it, until
 * resetListForType clears it.
 */
package com.pelrotor.eventyalibrary.fragments;

import android.os.Bundle;
import android.view.View;
import android.widget.GridView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.pelrotor.eventyalibrary.R;
import com.pelrotor.eventyalibrary.adapters.EventyaListAdapter;
import com.pelrotor.eventyalibrary.array_builders.OffersArrayBuilder;
import com.pelrotor.eventyalibrary.helpers.lists.CallablesGenerator;

import org.json.JSONObject;

public class EventyaListFragmentOffers extends EventyaListFragment {
	
    private GridView gridView;	
	/**
	 * Null means the next setListAdapter creates and attaches a new adapter to the grid.
	 */
	private EventyaListAdapter listAdapter = null;

	public EventyaListFragmentOffers() {
	}

	public EventyaListFragmentOffers(Builder<?> b) {
		super(b);
	}
	/**
	 * return a Fragment Builder
	 */
	public static Builder<?> builder(){
		return new Builder2();
	}
	
	/**
	 * We need to tell the fragment manager that we have an options menu.
	 *
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
  		super.onCreate(savedInstanceState);
	  	setHasOptionsMenu(true);
	}	
	
	/**
	 * This is where we add our items to the menu.
	 * 
	 */
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		if(hasActionBarButtons){
			// No reference to the menu is kept, since nothing here changes item visibility later.
			inflater.inflate(R.menu.sort_filter, menu);
		}
	}
			
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = false;		
		if(hasActionBarButtons){
			// The sort action reuses the categories dialog with the offer filter array, and is
			// handled only when the menu was inflated.
			if (item.getItemId() == R.id.action_sort){
		    	buildCategoriesDialog(R.array.filter_items_offers);
	    	    handled = true;
	    	} else {
	    	    handled = super.onOptionsItemSelected(item);
	    	}
		} else {
			handled = super.onOptionsItemSelected(item);
		}
		return handled;
	}

	@Override
	protected void resetListForType() {
		listAdapter = null;
	}
	
	@Override
	protected void addToOnCreateView(View rootView) {
		gridView = (GridView) rootView.findViewById(R.id.eventya_list_view); 
		// Set unconditionally, as this fragment requests no featured items before its list.
		featuredResponse = true;
	}

	@Override
	protected void setListAdapter() {
		if(listAdapter == null){
			listAdapter = new EventyaListAdapter(getActivity(), listItemResId, objectsArray, CallablesGenerator.getCallableView(contentType));
			// Later calls only notify the existing adapter, so a new response shows without
			// reattaching the grid.
			gridView.setAdapter(listAdapter);
		} else {
			listAdapter.notifyDataSetChanged();	
		}
	}

	@Override
	protected void setListOnScrollListener() {
		gridView.setOnScrollListener(getScrollListener());
	}
	
	@Override
	protected void setListOnClickListener() {
		gridView.setOnItemClickListener(getPageviewClickListener());
	}

	@Override
	protected void updateArraysWithItems(JSONObject jsonEvents, Boolean promoted) {
		super.updateArraysWithItems(jsonEvents, promoted);

		OffersArrayBuilder parser = new OffersArrayBuilder(jsonEvents);
		// Parsed items and names go either to the promoted lists or to the regular lists, never
		// both.
		if (promoted) {
			promotedObjectsArray.addAll(parser.getAllEventsParsed());
			promotedNamesArray.addAll(parser.getAllNamesParsed());
		} else {
			objectsArray.addAll(parser.getAllEventsParsed());
			namesArray.addAll(parser.getAllNamesParsed());
		}
	}
	
	/**
	 * Generic builder class for this fragment;
	 * 
	 */
	public static abstract class Builder<T extends Builder<T>> extends EventyaListFragment.Builder<T> {		
		@Override
		public EventyaListFragmentOffers build() {
			// Passes the builder's settings to the base constructor.
			return new EventyaListFragmentOffers(this);
		}	
	}
	
	/**
	 * Concrete builder for this class;
	 * This is the default builder returned by builder().
	 * 
	 */
	private static class Builder2 extends Builder<Builder2> {
		@Override
		protected Builder2 self(){
			// Returning this lets the inherited setters return Builder2 for chaining.
			return this;
		}
	}
}
