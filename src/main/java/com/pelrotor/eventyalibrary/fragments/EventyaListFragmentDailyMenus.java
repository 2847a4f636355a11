/*
 * Shows daily menus in a sticky-header grid with separator rows, using the paging and reset flow
 * of EventyaListFragment. Each response is parsed by DailyMenusArrayBuilder and appended to the
 * main or the promoted arrays. addToOnCreateView marks the featured side as done, so each main
 * response builds or refreshes the grid at once. The adapter is created on the first update and
 * then only notified until resetListForType drops it. A tap opens the chosen menu by its id.
 */
package com.pelrotor.eventyalibrary.fragments;

import android.view.View;
import android.widget.AdapterView;

import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.Tracker;
import com.pelrotor.eventyalibrary.R;
import com.pelrotor.eventyalibrary.activities.AppController;
import com.pelrotor.eventyalibrary.activities.EventyaMainActivity;
import com.pelrotor.eventyalibrary.adapters.EventyaGridSeparatorsAdapter;
import com.pelrotor.eventyalibrary.array_builders.DailyMenusArrayBuilder;
import com.pelrotor.eventyalibrary.helpers.ContentTypeHelpers;
import com.pelrotor.eventyalibrary.helpers.lists.CallablesGenerator;
import com.pelrotor.eventyalibrary.objects.ItemDailyMenu;
import com.tonicartos.widget.stickygridheaders.StickyGridHeadersGridView;

import java.util.HashMap;

import org.json.JSONObject;

public class EventyaListFragmentDailyMenus extends EventyaListFragment {
	private StickyGridHeadersGridView separatorsGridView;
	private EventyaGridSeparatorsAdapter gridSeparatorsAdapter = null;
	
	public EventyaListFragmentDailyMenus() {
	}

	public EventyaListFragmentDailyMenus(Builder<?> builder) {
        super(builder);        
    }
   
	public static Builder<?> builder() {
        return new Builder2();
    }
	@Override
	protected void resetListForType(){
		// With the adapter gone, the next setListAdapter builds a new one over the current
		// objectsArray.
		gridSeparatorsAdapter = null;
	}	
	
	@Override
	protected void addToOnCreateView(View view) {
		separatorsGridView = (StickyGridHeadersGridView) view.findViewById(R.id.eventya_list_view);
		// Nothing here requests featured items, so the flag is set up front; otherwise listUpdate
		// would never run after the main response.
		featuredResponse = true;
	}
	
	@Override
	protected void setListAdapter(){
		// The adapter is built with the separator and item layouts, plus views and ids from
		// CallablesGenerator for this content type; later pages only notify it.
		if (gridSeparatorsAdapter==null){			
			gridSeparatorsAdapter = new EventyaGridSeparatorsAdapter(getActivity(), objectsArray, separatorResId, listItemResId, CallablesGenerator.getCallableView(contentType), CallablesGenerator.getSeparatorView(contentType), CallablesGenerator.getSeparatorId(contentType));
			separatorsGridView.setAdapter(gridSeparatorsAdapter);
		} else{			
			gridSeparatorsAdapter.notifyDataSetChanged();
		}
	}
	private AdapterView.OnItemClickListener getClickListener(){
		return new AdapterView.OnItemClickListener() {			
			@Override
			public void onItemClick(AdapterView<?> parentView, View childView, int position, long id) {
				if (getActivity()!=null){					
					//tracker
					Tracker gaTracker = GoogleAnalytics.getInstance(getActivity()).getTracker(getResources().getString(AppController.getInstance().getEventyaResources().getGaTrackingId()));
			        HashMap<String, String> hitParameters = new HashMap<String, String>();
			        hitParameters.put("&cd", SCREEN_NAME);
					hitParameters.put("&ec", SCREEN_NAME);
					hitParameters.put("&ea", "Filter by category");
					hitParameters.put("&el", namesArray.get(position));
					gaTracker.send(MapBuilder.createEvent(SCREEN_NAME, "Filter by category", namesArray.get(position), null).setAll(hitParameters).build());
					//show next screen
					EventyaMainActivity act = (EventyaMainActivity) getActivity();
					// Unlike the base click listener, the position is used directly with no
					// promoted-row shift; the menu id is turned into a string by adding it to "".
					act.switchNewFragment(ContentTypeHelpers.DAILY_MENU, null, ""+((ItemDailyMenu)objectsArray.get(position)).getId(), null, namesArray.get(position));
				}				
			}
		};
	}
	@Override
	protected void setListOnScrollListener(){
		separatorsGridView.setOnScrollListener(getScrollListener());
	}
	@Override
	protected void setListOnClickListener(){
		separatorsGridView.setOnItemClickListener(getClickListener());
	}
	@Override
	protected void updateArraysWithItems(JSONObject json, Boolean featured){		
		// The super call makes sure the target arrays exist when the JSON is not null; items are
		// then appended, so page 2 follows page 1 in the same arrays.
		super.updateArraysWithItems(json, featured);
		//parse json and add items to arrays
		DailyMenusArrayBuilder builder = new DailyMenusArrayBuilder(json);
		if (featured){
			promotedObjectsArray.addAll(builder.getAllEventsParsed());
			promotedNamesArray.addAll(builder.getAllNamesParsed());
		} else{
			objectsArray.addAll(builder.getAllEventsParsed());
			namesArray.addAll(builder.getAllNamesParsed());
		}
	}
    private static class Builder2 extends Builder<Builder2> {
        @Override
        protected Builder2 self() { return this; }
    }
 
    public static abstract class Builder<T extends Builder<T>>  extends EventyaListFragment.Builder<T>{    	
        @Override
        public EventyaListFragmentDailyMenus build() {
            return new EventyaListFragmentDailyMenus(this);
        }
    }    
}
