/*
 * Shows event items in an ExtendedListView whose scrollbar panel displays the start time of the
 * first visible event. When hasActionBarButtons is set, it also adds calendar and category actions
 * to the action bar. It overrides hooks of EventyaListFragment: addToOnCreateView captures the
 * list view, updateArraysWithItems parses a JSON response into the inherited item and name lists,
 * and setListAdapter creates the adapter once and afterwards only notifies it. The stored menu
 * lets every adapter update hide the calendar action while a type filter is active.
 */
package com.pelrotor.eventyalibrary.fragments;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.dorlelix.android.library.widgets.ExtendedListView;
import com.pelrotor.eventyalibrary.R;
import com.pelrotor.eventyalibrary.adapters.EventyaListAdapter;
import com.pelrotor.eventyalibrary.array_builders.EventsArrayBuilder;
import com.pelrotor.eventyalibrary.helpers.DateTimeHelpers;
import com.pelrotor.eventyalibrary.helpers.lists.CallablesGenerator;
import com.pelrotor.eventyalibrary.objects.ItemEvent;

import org.json.JSONObject;

public class EventyaListFragmentEvents extends EventyaListFragment {
	
	/**
	 * Set only when the menu is inflated; while it is null the calendar visibility check does
	 * nothing.
	 */
	private Menu thisMenu;
    private ExtendedListView extendedListView;	
	/**
	 * Null means setListAdapter must build and attach a new adapter; resetListForType puts it back
	 * to null so the next call rebuilds it.
	 */
	private EventyaListAdapter listAdapter = null;

	public EventyaListFragmentEvents() {
	}

	public EventyaListFragmentEvents(Builder<?> b) {
		super(b);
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
	 * return a Fragment Builder
	 */
	public static Builder<?> builder(){
		return new Builder2();
	}
	
	/**
	 * This is where we add our items to the menu.
	 * 
	 */
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		// The menu is inflated and kept only with action bar buttons, so the item handling below
		// is limited to the same case.
		if(hasActionBarButtons){
			inflater.inflate(R.menu.list_events_fragment, menu);
			thisMenu = menu;
		}
	}
			
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = false;		
		if(hasActionBarButtons){
			if (item.getItemId() == R.id.action_show_calendar){
				showCalendarDialog();
	    	    handled = true;
	    	} else if (item.getItemId() == R.id.action_show_category){
		    	buildCategoriesDialog(R.array.filter_items_events);
	    	    handled = true;
	    	} else {
	    	    // Unknown item ids fall back to the base class handling.
	    	    handled = super.onOptionsItemSelected(item);
	    	}
		} else {
			handled = super.onOptionsItemSelected(item);
		}
		return handled;
	}
	
	@Override
	protected void addToOnCreateView(View rootView) {
		extendedListView = (ExtendedListView) rootView.findViewById(R.id.eventya_list_view); 
		// Set unconditionally: unlike the places list, this fragment does not call
		// getFeaturedItems before showing its items.
		featuredResponse = true;
	}

	@Override
	protected void setListAdapter() {
		if(listAdapter == null){
			// Built only on the first call after creation or a reset; later calls only notify it
			// that the data changed.
			listAdapter = new EventyaListAdapter(getActivity(), listItemResId, objectsArray, CallablesGenerator.getCallableView(contentType));
			extendedListView.setAdapter(listAdapter);
		    extendedListView.setOnPositionChangedListener(new ExtendedListView.OnPositionChangedListener() {
		    	@Override
		    	public void onPositionChanged(ExtendedListView listView, int firstVisiblePosition, View scrollBarPanel) {
		    		// firstVisiblePosition indexes objectsArray directly, so every item there must
		    		// be an ItemEvent and the scrollbar panel a TextView, or the casts throw; e.g.
		    		// position 4 shows the start of objectsArray.get(4).
		    		DateTimeHelpers eventDateTime = new DateTimeHelpers(((ItemEvent) objectsArray.get(firstVisiblePosition)).getStartAt());
		    		((TextView) scrollBarPanel).setText("Starts: " +
		    				eventDateTime.getFormattedDateTime());
		    	}    		
		    });
		} else {
			listAdapter.notifyDataSetChanged();	
		}
		// Runs after both creation and refresh, so the calendar action follows the current
		// hasTypeFilter value.
		checkCallendarButtonVisibility();
	}

	private void checkCallendarButtonVisibility() {
		// Guards both a menu not yet inflated and a menu without the calendar item.
		if(thisMenu != null && thisMenu.findItem(R.id.action_show_calendar) != null){
			if(hasTypeFilter){
	    		thisMenu.findItem(R.id.action_show_calendar).setVisible(false);
			} else {
				thisMenu.findItem(R.id.action_show_calendar).setVisible(true);
			}
		}		
	}

	@Override
	protected void setListOnScrollListener() {
		extendedListView.setOnScrollListener(getScrollListener());
	}
	
	@Override
	protected void setListOnClickListener() {
		extendedListView.setOnItemClickListener(getPageviewClickListener());
	}

	@Override
	protected void resetListForType() {
		listAdapter = null;
	}

	@Override
	protected void updateArraysWithItems(JSONObject jsonEvents, Boolean promoted) {
		super.updateArraysWithItems(jsonEvents, promoted);

		// A parser is built for each response and dropped once its results are appended.
		EventsArrayBuilder parser = new EventsArrayBuilder(jsonEvents, null);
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
		@Override
		public EventyaListFragmentEvents build() {
			// The builder passes itself to the constructor, which hands it on to the base class.
			return new EventyaListFragmentEvents(this);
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
