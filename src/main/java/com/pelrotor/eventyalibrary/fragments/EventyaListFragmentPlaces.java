/*
 * Shows places in a ListView through a double adapter built with a small and a regular row layout
 * plus the promoted items. Above the list it can show a tabs child fragment for top place filters.
 * Tab colours and filterType come from the builder and are also written into the fragment
 * arguments, so onCreate can restore them when the framework re-creates the fragment through the
 * empty constructor. filterType drives isItAccommodation, which gates the sort action and its
 * categories dialog. addToOnCreateView sets up the list and tabs and may request featured items;
 * updateArraysWithItems fills the inherited lists, and setListAdapter creates the adapter once and
 * then only notifies it.
 */
package com.pelrotor.eventyalibrary.fragments;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewStub;
import android.widget.ListView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.pelrotor.eventyalibrary.R;
import com.pelrotor.eventyalibrary.adapters.EventyaDoubleListAdapter;
import com.pelrotor.eventyalibrary.array_builders.PlacesArrayBuilder;
import com.pelrotor.eventyalibrary.child_fragments.FragmentFiltersTopPlaces;
import com.pelrotor.eventyalibrary.helpers.lists.CallablesGenerator;

import org.json.JSONObject;

public class EventyaListFragmentPlaces extends EventyaListFragment {
	
    private ListView listView;	
	private EventyaDoubleListAdapter doubleListAdapter = null;
	private int tabsBackgroundColor;
	private int tabSelectedTxtColor;
	private int tabTxtColor;
	/**
	 * Must be non-null before any accommodation check; it is null unless the builder's
	 * setFilterType was called or the arguments held a value.
	 */
	private String filterType;
	
	public EventyaListFragmentPlaces() {
	}

	public EventyaListFragmentPlaces(Builder<?> b) {
		super(b);
		this.tabsBackgroundColor = b.tabsBackgroundColor;
		this.tabSelectedTxtColor = b.tabSelectedTxtColor;
		this.tabTxtColor = b.tabTxtColor;
		this.filterType = b.filterType;
		// Copies the builder values into the arguments so the re-creation path in onCreate can
		// read them back after the builder is gone.
		getArguments().putInt("tabsBackgroundColor", tabsBackgroundColor);
		getArguments().putInt("tabSelectedTxtColor", tabSelectedTxtColor);
		getArguments().putInt("tabTxtColor", tabTxtColor);
		getArguments().putString("filterType", filterType);
	}
	/**
	 * return a Fragment Builder
	 */
	public static Builder<?> builder(){
		return new Builder2();
	}
	
	private Boolean isItAccommodation(){
		// Substring matches, so e.g. "hostel_city" counts as accommodation and "restaurant" does
		// not; a null filterType throws here.
		if(!filterType.contains("hotel") && 
				!filterType.contains("pension") && 
				!filterType.contains("hostel") && 
				!filterType.contains("apartament")){
			return false;
		} else {
			return true;
		}
	}
	/**
	 * We need to tell the fragment manager that we have an options menu.
	 *
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Re-created by the framework: the builder's values come back from the arguments.
		if (hasFeatured == null) {
			tabsBackgroundColor = getArguments().getInt("tabsBackgroundColor");
			tabSelectedTxtColor = getArguments().getInt("tabSelectedTxtColor");
			tabTxtColor = getArguments().getInt("tabTxtColor");
			filterType = getArguments().getString("filterType");
		}
  		// Restoring before super.onCreate means the fields are already set for anything the base
  		// class does during creation.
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
		// The sort menu appears only for accommodation filters with action bar buttons; the item
		// handling below checks the same pair.
		if( isItAccommodation() && hasActionBarButtons){
			inflater.inflate(R.menu.sort_filter, menu);
		}
	}
			
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = false;		
		if(hasActionBarButtons && isItAccommodation()){
			if (item.getItemId() == R.id.action_sort){
		    	// Accommodation sorting uses its own filter array in the categories dialog.
		    	buildCategoriesDialog(R.array.filter_items_accommodation);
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
		doubleListAdapter = null;
	}

	@Override
	protected void addToOnCreateView(View rootView) {
		listView = (ListView) rootView.findViewById(R.id.eventya_list_view); 
		initPlacesTabs(rootView);
		// Featured items are requested only when none are held yet; an existing
		// promotedObjectsArray is reused and the response marked received, and without featured
		// items it counts as received at once.
		if (hasFeatured) {
			if (promotedObjectsArray == null){
				getFeaturedItems();
			} else {
				featuredResponse = true;
			}
		} else {
			featuredResponse = true;
		}
	}
	
	@Override
	protected void setListAdapter() {
		if(doubleListAdapter == null){
			Log.e("places list", "set adapter");
			
			// Two callable views come from contentType, one with true and one with false, next to
			// the small and regular layout ids; the adapter also receives the promoted lists, the
			// child fragment manager and filterType.
			doubleListAdapter = new EventyaDoubleListAdapter(getActivity(), listItemSmallResId, listItemResId, objectsArray, CallablesGenerator.getDoubleCallableView(contentType, true), CallablesGenerator.getDoubleCallableView(contentType, false), promotedObjectsArray, promotedNamesArray, getChildFragmentManager(), contentType, filterType);
			listView.setAdapter(doubleListAdapter);
		} else {
			Log.e("places list", "refresh adapter");
			doubleListAdapter.notifyDataSetChanged();	
		}
	}
	
	@Override
	protected void setListOnScrollListener() {
		listView.setOnScrollListener(getScrollListener());
	}
	
	@Override
	protected void setListOnClickListener() {
		listView.setOnItemClickListener(getPageviewClickListener());
	}

	private void initPlacesTabs(View rootView) {
		// Tabs are added only when the keeper's filter has top place filters; the ViewStub becomes
		// a frame layout that hosts the tabs child fragment.
		if(FragmentFiltersTopPlaces.hasFiltersTopPlaces(keeper.getItemFilter())){
			ViewStub stubTabs = (ViewStub)rootView.findViewById(R.id.stub_tabs);
			stubTabs.setLayoutResource(R.layout.simple_frame_layout);
			stubTabs.inflate();
			FragmentFiltersTopPlaces fragmentTabs = new FragmentFiltersTopPlaces(keeper, contentType, tabSelectedTxtColor, tabTxtColor, tabsBackgroundColor);
			// Replacing by container id keeps a single tabs fragment there;
			// commitAllowingStateLoss avoids an exception after state was saved, but such a commit
			// can be lost on restore.
			getChildFragmentManager().beginTransaction().replace(R.id.simple_frame_layout, fragmentTabs, fragmentTabs.getClass().getName()).commitAllowingStateLoss();
		}
	}
	
	@Override
	protected void updateArraysWithItems(JSONObject jsonEvents, Boolean promoted) {
		super.updateArraysWithItems(jsonEvents, promoted);

		PlacesArrayBuilder parser = new PlacesArrayBuilder(jsonEvents);
		// The promoted flag picks which pair of lists grows; items and names come from the same
		// parser.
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

		/**
		 * These stay 0 and null until the setters below are called.
		 */
		private int tabsBackgroundColor;
		private int tabSelectedTxtColor;
		private int tabTxtColor;
		private String filterType;
		
		/**
		 * Argument order is normal text colour, selected text colour, then background colour.
		 */
		public T setTabTextColors(int tabTxtColor, int tabSelectedTxtColor, int tabsBackgroundColor){
			this.tabTxtColor = tabTxtColor;
			this.tabSelectedTxtColor = tabSelectedTxtColor;
			this.tabsBackgroundColor = tabsBackgroundColor;
			return self();
		}
		
		public T setFilterType(String itemFilterType){
			this.filterType = itemFilterType;
			return self();
		}
		
		@Override
		public EventyaListFragmentPlaces build() {
			// The constructor copies these builder fields into the fragment and its arguments.
			return new EventyaListFragmentPlaces(this);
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
