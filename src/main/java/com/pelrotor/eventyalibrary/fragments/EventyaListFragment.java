/*
 * Shows downloaded items as a list and loads more pages on scroll, with optional featured items
 * and filter dialogs for category, attribute and date. The main download ends in updateView and
 * the featured download ends in getFeaturedItems' callbacks; each sets its own flag, and whichever
 * finishes second calls listUpdate. listUpdate either builds the list (page 1) or refreshes it
 * (later pages). Subclasses fill the arrays in updateArraysWithItems and attach views in
 * setListAdapter, setListOnClickListener and setListOnScrollListener. Each filter change calls
 * resetList, updates the keeper and then calls callUrl, so the new request starts from page 1.
 */
package com.pelrotor.eventyalibrary.fragments;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.Tracker;
import com.pelrotor.eventyalibrary.R;
import com.pelrotor.eventyalibrary.activities.AppController;
import com.pelrotor.eventyalibrary.activities.EventyaMainActivity;
import com.pelrotor.eventyalibrary.adapters.GridItemAdapterFiltersDownload;
import com.pelrotor.eventyalibrary.adapters.GridItemAdapterFiltersLocal;
import com.pelrotor.eventyalibrary.array_builders.FilterKeywordsLocalArrayBuilder;
import com.pelrotor.eventyalibrary.helpers.DateTimeHelpers;
import com.pelrotor.eventyalibrary.helpers.http_utils.EventyaJsonDownloader;
import com.pelrotor.eventyalibrary.objects.FilterKeywordsFieldsDefinition;
import com.pelrotor.eventyalibrary.view_pagers.FragmentViewPager;
import com.roomorama.caldroid.CaldroidFragment;
import com.roomorama.caldroid.CaldroidListener;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class EventyaListFragment extends EventyaFragment {
	protected int listItemResId;
	protected int listItemSmallResId;
	protected int separatorResId;
	/**
	 * Boxed Boolean so that null can mark an instance built by the no-argument constructor, whose
	 * settings must be read back from the arguments in onCreate.
	 */
	protected Boolean hasFeatured;
	protected Boolean hasActionBarButtons;
	
	/**
	 * Set when the featured request has finished, whatever its outcome; the list is built only
	 * once this and firstUrlResponse are both true.
	 */
	protected boolean featuredResponse;
	protected ArrayList<Object> objectsArray = null, promotedObjectsArray = null;
	protected ArrayList<String> namesArray = null, promotedNamesArray = null;
	protected Boolean hasTypeFilter=false;
	/**
	 * pageNr is the page last requested, starting at 1; noOfPages is read from "total_pages" when
	 * page 1 is built and caps the pages the scroll listener asks for.
	 */
	private int pageNr=1, noOfPages;
	/**
	 * True while a next-page request is in flight, so repeated scroll events do not request the
	 * same page twice; updateView and resetList clear it.
	 */
	private boolean flagLoading=false;
	private boolean firstUrlResponse;
	
	public EventyaListFragment() {
	}

	/**
	 * Copies every builder setting into the fragment and into its arguments bundle, so onCreate
	 * can restore them when the framework re-creates the fragment without the builder.
	 */
	public EventyaListFragment(Builder<?> builder) {
        super(builder);
        this.listItemResId = builder.listItemResId;
        this.listItemSmallResId = builder.listItemSmallResId;
        this.separatorResId = builder.separatorResId;
        this.isPaginated = builder.isPaginated;
        this.hasFeatured = builder.hasFeatured;
        this.hasActionBarButtons = builder.hasActionBarButtons;
        
        this.firstUrlResponse = false;
        this.featuredResponse = false;
        getArguments().putInt("listItemResId", listItemResId);
        getArguments().putInt("listItemSmallResId", listItemSmallResId);
        getArguments().putInt("separatorResId", separatorResId);
        getArguments().putBoolean("isPaginated", isPaginated);
        getArguments().putBoolean("hasFeatured", hasFeatured);
        getArguments().putBoolean("hasActionBarButtons", hasActionBarButtons);
    }

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Re-created by the framework: the builder's values come back from the arguments.
		if (hasFeatured == null) {
			// The defaults here are 0 and false for keys that were never stored.
			listItemResId = getArguments().getInt("listItemResId");
			listItemSmallResId = getArguments().getInt("listItemSmallResId");
			separatorResId = getArguments().getInt("separatorResId");
			isPaginated = getArguments().getBoolean("isPaginated");
			hasFeatured = getArguments().getBoolean("hasFeatured");
			hasActionBarButtons = getArguments().getBoolean("hasActionBarButtons");
		}
		super.onCreate(savedInstanceState);
	}
   
	public static Builder<?> builder() {
        return new Builder2();
    }
	@Override
	protected void onAlreadyInitialized(){
		// optString gives an empty string when "total_pages" is missing, so the empty case is
		// caught by the length check (an object with no keys) or by a page count of exactly "0".
		if (getVolleyResultJSON().optString("total_pages").compareToIgnoreCase("0")==0 || getVolleyResultJSON().length() == 0){
			//no results found
			noInternet.setVisibility(View.GONE);
			nowLoading.setVisibility(View.GONE);
			noItemFound.setVisibility(View.VISIBLE);
			pageWrapper.setVisibility(View.GONE);
		} else{
			//results found succesfully
			resetListForType();
			noInternet.setVisibility(View.GONE);
			nowLoading.setVisibility(View.GONE);
			noItemFound.setVisibility(View.GONE);
			pageWrapper.setVisibility(View.VISIBLE);			
			initListAdapter();
		}	
	}
	
	@Override
	public void onResume() {		
		super.onResume();
		// Run after every resume and again after each list update in listUpdate.
		fixForChildFragmentManager();
	}
	
	/*
	 * Sets the Fragment field mChildFragmentManager to null through reflection
	 */
	private void fixForChildFragmentManager(){
		// Sets the support Fragment's private mChildFragmentManager field on this instance to null
		// by reflection. If the field is not found or cannot be written, the checked exception is
		// rethrown as a RuntimeException, which ends the app.
		try {
			Field childFragmentManager = Fragment.class.getDeclaredField("mChildFragmentManager");
			childFragmentManager.setAccessible(true);
			childFragmentManager.set(this, null);
			return;
		} catch (NoSuchFieldException e) {
			throw new RuntimeException(e);
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
	}

	@Override
	protected void addToOnCreateView(View view) {
		// DO NOTHING by default - intended to be implemented by children
	}
	protected void resetListForType(){
		// DO NOTHING by default - intended to be implemented by children
	}
	@Override
	protected void updateView(JSONObject jsonObject, View view){
		// Clearing the flag first lets the scroll listener ask for the next page once this one is
		// handled.
		flagLoading=false;
		updateArraysWithItems(jsonObject, false);
		// Marks the main response as arrived; if the featured request is still pending, its
		// callback will call listUpdate instead.
		firstUrlResponse=true;
		if (featuredResponse){
			listUpdate();
		}
	}
	private void listUpdate(){
		//called in updateView() AND getFeaturedItems() once both update the array AND check if both async calls are finished		
		if(pageNr == 1){
			// Page 1 reads the page count and attaches adapter and listeners; later pages only
			// refresh the adapter, since the subclass appended the new items to the same arrays.
			initList(getVolleyResultJSON());
		}else{
			updateList(getVolleyResultJSON());
		}		
		fixForChildFragmentManager();
	}
	@Override
	public void resetList(){
		// Returns paging to page 1 and drops the main arrays, so the next response starts new
		// ones. Any download in progress is cancelled so its result is not appended to the new
		// list.
		pageNr=1;
		objectsArray = null;
		namesArray = null;
		downloader.onCancelDownload();
		flagLoading=false;
		super.resetList();
		resetListForType();
		// The loading indicator stays visible until the next response arrives and
		// onAlreadyInitialized or the subclass hides it.
		nowLoading.setVisibility(View.VISIBLE);
		noItemFound.setVisibility(View.GONE);
	}
	
	private void updateList(JSONObject jsonObject){
		setListAdapter();
	}
	private void initList(JSONObject jsonObject) {		
		// optInt gives 0 when the key is missing, and then the scroll listener never asks for a
		// second page.
		noOfPages = jsonObject.optInt("total_pages");
		initListAdapter();
		if (noInternet!=null){
			noInternet.setVisibility(View.GONE);
		}
	}
	protected void initListAdapter() {
		setListAdapter();
		setListOnClickListener();
		// The scroll listener is attached only when the builder enabled paging, so an unpaginated
		// list never calls makeCall beyond the first request.
		if (isPaginated){
			setListOnScrollListener();
		}		
	}
	protected void getFeaturedItems(){
		// The featured request is separate from the main download. Every callback sets
		// featuredResponse and builds the list when the main response has already arrived.
		EventyaJsonDownloader featuredDownloader = new EventyaJsonDownloader.Builder(getActivity(), SCREEN_NAME).contentToGet(contentType, "featured").setUrl(keeper.getFeaturedUrl()).build();
		// onSuccess, onError and onNoItemFound all set featuredResponse, so a failed or empty
		// featured request never blocks the main list.
		featuredDownloader.setResponseListener(new EventyaJsonDownloader.ResponseListener() {
			@Override
			public void onSuccess(JSONObject response) {
				Log.e("featured list", "success response");
				updateArraysWithItems(response, true);
				featuredResponse = true;
				if (firstUrlResponse){
					//url has already been parsed, so update view now
					listUpdate();
				}
			}			
			@Override
			public void onError() {
				featuredResponse = true;
				if (firstUrlResponse) listUpdate();
			}			
			@Override
			public void onNoItemFound(JSONObject response) {
				Log.e("featured list", "no item found");
				featuredResponse = true;
				if (firstUrlResponse) listUpdate();
			}
		});
		// The featured list is requested with page argument 0, while the main list counts pages
		// from 1.
		featuredDownloader.makeCall(0);
	}
	
	protected void updateArraysWithItems(JSONObject json, Boolean featured){
		//make sure arrays are initialized
		if (json!=null){
			// Creates only the arrays for the kind of response received, and only when it is not
			// null. Later pages find the arrays already present, so subclasses append to them.
			if (featured){
				if (promotedObjectsArray==null){
					promotedObjectsArray = new ArrayList<Object>();
					promotedNamesArray = new ArrayList<String>();
				}	
			} else{
				if (objectsArray==null){
					objectsArray = new ArrayList<Object>();
					namesArray = new ArrayList<String>();
				}	
			}
		}	
	}
	protected void setListAdapter(){
		//not implemented by default - intended to be implemented by children
	}
	protected void setListOnClickListener(){
		//not implemented by default - intended to be implemented by children
	}
	protected void setListOnScrollListener(){
		//not implemented by default - intended to be implemented by children
	}
	
	/**
	 * Shared by subclasses in setListOnScrollListener; requests go through the fragment's main
	 * downloader, whose response comes back through updateView.
	 */
	protected AbsListView.OnScrollListener getScrollListener() {
        return new AbsListView.OnScrollListener() {
        	@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {}
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// Requests the next page once the last visible row has come within 5 of the end.
				// Example: 30 items, first visible 20, 5 visible gives 25 >= 30 - 5.
				if( firstVisibleItem + visibleItemCount >= (totalItemCount -5) && totalItemCount != 0){
				    if (!flagLoading){
				    	// pageNr is raised before the bound check. Example with noOfPages 3:
				    	// scrolling moves it to 2 and then to 3, each with a request; the next
				    	// step reaches 4 and makes no call.
				    	pageNr++;
				    	if (pageNr<=noOfPages){
					    	flagLoading=true;
					    	downloader.makeCall(pageNr);
				    	}
				    }
				}
			}
        };
    }
	/**
	 * Opens the pager screen at the tapped item after logging the item's name as a category event.
	 */
	protected AdapterView.OnItemClickListener getPageviewClickListener(){
		return new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (getActivity()!=null){
					int thisPosition;
					// With promoted items present, positions above 0 are moved down by one to
					// index namesArray and objectsArray, so positions 0 and 1 both give index 0.
					// Example: position 4 gives index 3.
					if (promotedObjectsArray==null){
						thisPosition = position;
					} else{
						if (position!=0){
							thisPosition=position-1;
						} else{
							thisPosition=position;
						}						
					}
					//tracker
					Tracker gaTracker = GoogleAnalytics.getInstance(getActivity()).getTracker(getResources().getString(AppController.getInstance().getEventyaResources().getGaTrackingId()));
			        // Analytics hit parameters: screen name (&cd), event category (&ec), action
			        // (&ea) and label (&el).
			        HashMap<String, String> hitParameters = new HashMap<String, String>();
			        hitParameters.put("&cd", SCREEN_NAME);
					hitParameters.put("&ec", SCREEN_NAME);
					hitParameters.put("&ea", "Filter by category");
					hitParameters.put("&el", namesArray.get(thisPosition));
					gaTracker.send(MapBuilder.createAppView().setAll(hitParameters).build());
					//show next screen
					EventyaMainActivity act = (EventyaMainActivity) getActivity();
					// The pager receives the loaded objects and names, the current page and page
					// count, the content type, the keeper and the chosen index.
					Fragment fragment = new FragmentViewPager(objectsArray, contentType, pageNr, noOfPages, thisPosition, keeper, namesArray);
					act.switchContent(fragment);
				}
				
			}
		};
	}

	@Override
	public void onPause() {
		super.onPause();
		
	}
	/**
	 * Fills the category pop-up from a local XML array resource.
	 */
	protected void buildCategoriesDialog(int arrayResId){
		//parse xml resource file
		FilterKeywordsLocalArrayBuilder arrayBuilder = new FilterKeywordsLocalArrayBuilder(getActivity(), arrayResId, R.integer.number_of_items_in_popup_array);
		// Entry 0 of this list stands for all types; the item click handler below relies on that.
		final ArrayList<FilterKeywordsFieldsDefinition> adapterData = arrayBuilder.getAllFiltersParsed();
		//build and customize pop-up window
		LayoutInflater inflater = getActivity().getLayoutInflater();
		View view = inflater.inflate(R.layout.dialog_filters_layout, null);
		ListView popupList = (ListView) view.findViewById(R.id.popup_list);
		popupList.setAdapter(new GridItemAdapterFiltersLocal(getActivity(), R.layout.dialog_filters_list_item_local, adapterData));
		//click actions
		DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
		    @Override
		    public void onClick(DialogInterface dialog, int which) {
		        // Neither button case does any work; the Cancel button only closes the dialog.
		        switch (which){
		        case DialogInterface.BUTTON_POSITIVE:		           
		            break;
		        case DialogInterface.BUTTON_NEGATIVE:
		            //No button clicked
		            break;
		        }
		    }
		};
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setView(view).setNegativeButton(getActivity().getResources().getString(R.string.popup_filter_cancel), dialogClickListener).setTitle(getResources().getString(R.string.popup_filter_title));
		final AlertDialog filterKeysDialog = builder.create();
		filterKeysDialog.show();
		// The listener is attached after show and closes over filterKeysDialog, so a tap can
		// dismiss the pop-up once the new request has started.
		popupList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				//tracker
				Tracker gaTracker = GoogleAnalytics.getInstance(getActivity()).getTracker(getResources().getString(AppController.getInstance().getEventyaResources().getGaTrackingId()));
		        HashMap<String, String> hitParameters = new HashMap<String, String>();
		        hitParameters.put("&cd", SCREEN_NAME);
				hitParameters.put("&ec", "change filter");
				hitParameters.put("&ea", "change category");
				hitParameters.put("&el", adapterData.get(position).key);
				gaTracker.send(MapBuilder.createAppView().setAll(hitParameters).build());
				//change keywords scope
				if (position==0){
					//all types
					hasTypeFilter=false;
				} else{
					hasTypeFilter=true;
				}
				// Order matters: resetList clears the old pages and cancels the download, the
				// keeper then gets the new type, and only after that does callUrl request page 1.
				resetList();
				keeper.clearCustomParams();
				keeper.setType(adapterData.get(position).key);
				title = adapterData.get(position).value;				
				setTitle();
				callUrl();
				filterKeysDialog.dismiss();
			}
		});
	}
	public void buildListDialog(JSONObject allAttributes, final String urlListAttribute){
		// Shows nothing and returns quietly when there is no JSON, no "attributes" array, or an
		// empty one.
		if (allAttributes==null || allAttributes.optJSONArray("attributes")==null || allAttributes.optJSONArray("attributes").length()<=0){
			//nothing to show
		} else{
			//build and customize pop-up window
			LayoutInflater inflater = getActivity().getLayoutInflater();
			View view = inflater.inflate(R.layout.dialog_filters_layout, null);
			ListView popupList = (ListView) view.findViewById(R.id.popup_list);
			JSONArray attributesArray = allAttributes.optJSONArray("attributes");
	
			// Built from the downloaded attributes, not from a resource.
			final ArrayList<FilterKeywordsFieldsDefinition> adapterData = new FilterKeywordsLocalArrayBuilder(attributesArray).getAllFiltersParsed();			
			popupList.setAdapter(new GridItemAdapterFiltersDownload(getActivity(), R.layout.dialog_filters_list_item_downloaded, adapterData));
			
			//click actions
			DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
			    @Override
			    public void onClick(DialogInterface dialog, int which) {
			        switch (which){
			        case DialogInterface.BUTTON_POSITIVE:		           
			            break;
			        case DialogInterface.BUTTON_NEGATIVE:
			            //No button clicked
			            break;
			        }
			    }
			};
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			builder.setView(view).setNegativeButton(getActivity().getResources().getString(R.string.popup_filter_cancel), dialogClickListener).setTitle(getResources().getString(R.string.popup_filter_title));
			final AlertDialog filterKeysDialog = builder.create();
			filterKeysDialog.show();
			
			popupList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					//change map scope
					keeper.clearCustomParams();
					// The chosen key and title come from the tag object on the tapped row's name
					// view, not from adapterData by position. The keeper is updated before
					// resetList here, and callUrl still runs last.
					keeper.setScopeAttributes(urlListAttribute, ((FilterKeywordsFieldsDefinition)view.findViewById(R.id.name).getTag()).key);
					title = ((FilterKeywordsFieldsDefinition)view.findViewById(R.id.name).getTag()).value;
					resetList();
					setTitle();
					callUrl();                                
		    		filterKeysDialog.dismiss(); 
				}
			});			
		}
	}
	protected void showCalendarDialog(){
		Bundle args = new Bundle();
	    Calendar cal = Calendar.getInstance();
	    caldroidFragment = new CaldroidFragment();
	    // Setup arguments	    
	    args.putInt("startDayOfWeek", CaldroidFragment.MONDAY);
	    // Calendar.MONTH counts from 0 and the value is raised by one, so the calendar opens on
	    // the current month: March gives 2, sent as 3.
	    args.putInt("month", cal.get(Calendar.MONTH) + 1);
	    args.putInt("year", cal.get(Calendar.YEAR));	    
	    caldroidFragment.setArguments(args);
	    caldroidFragment.show(getActivity().getSupportFragmentManager(), "TAG");
		// The listener is set after show. onSelectDate uses the caldroidFragment field to close
		// the pop-up.
		caldroidFragment.setCaldroidListener(caldroidListener);
	}
	private CaldroidFragment caldroidFragment;
	/**
	 * Only a date tap does anything: it logs the date, resets the list, moves the keeper to that
	 * day with the title set to the formatted date, requests page 1 and closes the calendar.
	 */
	final CaldroidListener caldroidListener = new CaldroidListener() {	 
		@Override
	    public void onSelectDate(Date date, View view) {
			//tracker
			Tracker gaTracker = GoogleAnalytics.getInstance(getActivity()).getTracker(getResources().getString(AppController.getInstance().getEventyaResources().getGaTrackingId()));
	        HashMap<String, String> hitParameters = new HashMap<String, String>();
	        hitParameters.put("&cd", SCREEN_NAME);
			hitParameters.put("&ec", "change filter");
			hitParameters.put("&ea", "change date");
			hitParameters.put("&el", date.toString());
			gaTracker.send(MapBuilder.createAppView().setAll(hitParameters).build());
			//reset list and update url for new date
			resetList();
			keeper.clearCustomParams();
			keeper.setDate(date);
			DateTimeHelpers dtHelper = new DateTimeHelpers(date);
			title = dtHelper.getFormattedDate();
			setTitle();
			callUrl();
			caldroidFragment.dismiss();			
	    }		
		@Override
		public void onChangeMonth(int month, int year) {}
		@Override
		public void onLongClickDate(Date date, View view) {}
		@Override
		public void onCaldroidViewCreated() {}
	};
	
    /**
     * Concrete builder type returned by builder(); self() returns the builder typed as its own
     * subclass so chained setters keep that type.
     */
    private static class Builder2 extends Builder<Builder2> {
        @Override
        protected Builder2 self() { return this; }
    }
 
    /**
     * Defaults: no layout ids (0), no paging, no featured items and action bar buttons shown. Each
     * setter returns self() so calls can be chained before build().
     */
    public static abstract class Builder<T extends Builder<T>>  extends EventyaFragment.Builder<T>{
    	private int separatorResId=0;
    	private int listItemResId=0;
    	private int listItemSmallResId=0;
    	private Boolean isPaginated=false;
    	private Boolean hasFeatured=false;
    	private Boolean hasActionBarButtons=true;
    	
    	/**
		 * Use the list double constructor when the list to be displayed will have double items: blocks of 2, both with the same boundaries (like 2 photos side by side)
		 */
		public T setListDouble(int listItemResId, int listItemSmallResId){
	        this.listItemResId = listItemResId;
	        this.listItemSmallResId = listItemSmallResId;
	        return self();
	    }
		/**
		 * Tells the fragment to generate featured items when creating the list (not done by default)
		 */
		public T setHasFeatured(){
	        this.hasFeatured = true;
	        return self();
	    }
		/**
		 * Removes the action bar buttons for fragments that do not need them
		 */
		public T setNoActionBarButtons(){
	        this.hasActionBarButtons = false;
	        return self();
	    }
		/**
		 * Use the list simple constructor when the list to be displayed will have one width item per row (a long rectangle, not a square)
		 */
		public T setListSimple(int listItemResId){
	        this.listItemResId = listItemResId;
	        return self();
	    }
		/**
		 * Use the sticky grid list constructor to have the stickyHeaderGrids list view, in order to display a grid menu with separators
		 */
		public T setListGridSeparators(int listItemResId, int separatorResId){
	        this.listItemResId = listItemResId;
	        this.separatorResId = separatorResId;
	        return self();
	    }
		/**
		 * Takes a Boolean, and the constructor passes it on to a boolean argument.
		 */
		public T isPaginated(Boolean isPaginated){
	        this.isPaginated = isPaginated;
	        return self();
	    }
        @Override
        public EventyaListFragment build() {
            return new EventyaListFragment(this);
        }
    }
}
