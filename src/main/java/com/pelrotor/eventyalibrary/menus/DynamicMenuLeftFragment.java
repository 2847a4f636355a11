/*
 * Builds the left sliding-menu panel. It fills an expandable menu list from LeftMenuItem data and
 * adds a search box that queries the server and shows the results in a second list. Tapping a
 * selectable menu item or a search result asks EventyaMainActivity to switch to a content
 * fragment. Selection and expansion flags are written onto the shared LeftMenuItem objects, and
 * then the menu adapter is notified so it can redraw them. A Facebook session callback, driven
 * through UiLifecycleHelper, fills or clears the name and picture on the "settings" parent item.
 * Search requests go on the shared Volley queue under this class's TAG, so typing, clearing and
 * destruction can cancel them together.
 */
package com.pelrotor.eventyalibrary.menus;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.format.Time;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;
import com.android.volley.AuthFailureError;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.JsonObjectRequest;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.UiLifecycleHelper;
import com.facebook.model.GraphUser;
import com.google.analytics.tracking.android.Fields;
import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.Tracker;
import com.pelrotor.eventyalibrary.R;
import com.pelrotor.eventyalibrary.activities.AppController;
import com.pelrotor.eventyalibrary.activities.EventyaMainActivity;
import com.pelrotor.eventyalibrary.adapters.MenuLeftDynamicMenuAdapter;
import com.pelrotor.eventyalibrary.adapters.MenuLeftSearchResultsAdapter;
import com.pelrotor.eventyalibrary.array_builders.LeftMenuArrayBuilder;
import com.pelrotor.eventyalibrary.array_builders.SearchResultsArrayBuilder;
import com.pelrotor.eventyalibrary.helpers.ContentTypeHelpers;
import com.pelrotor.eventyalibrary.helpers.Utils;
import com.pelrotor.eventyalibrary.objects.LeftMenuItem;
import com.pelrotor.eventyalibrary.objects.SearchResultsFieldsDefinition;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class DynamicMenuLeftFragment extends SherlockFragment {
	
	// request tag
	private final String TAG = DynamicMenuLeftFragment.class.getName();
	
	/**
	 * Set to the fragment whose onCreateView ran most recently and null before that, so callers of
	 * getInstance must handle null.
	 */
	private static DynamicMenuLeftFragment mInstance = null;
	
	public static synchronized DynamicMenuLeftFragment getInstance() {
		return mInstance;
	}

	/**
	 * Detaching and then attaching in one transaction destroys and rebuilds this fragment's view.
	 * That reruns onCreateView, which builds the menu again from a new LeftMenuArrayBuilder while
	 * the selection fields keep their in-memory values. This needs the fragment to be attached so
	 * getFragmentManager has a manager to return.
	 */
	public void refreshContentView() {
		FragmentTransaction ft = getFragmentManager().beginTransaction();
		ft.detach(this);
		ft.attach(this);
		ft.commit();
	}	

	/**
	 * Created in onCreate, then given each lifecycle call below, so the Facebook session stays in
	 * step with this fragment.
	 */
	private UiLifecycleHelper uiHelper;
	
	// facebook session callback
	private Session.StatusCallback callback = new Session.StatusCallback() {
		@Override
		public void call(Session session, SessionState state, Exception exception) {
			// Session changes reported through the helper go to the same handler that onResume
			// calls directly.
			onSessionStateChange(session, state, exception);
		}
	};
	
	// component
	private ExpandableListView menuLeftList;
	/**
	 * Shown only while a search has results; cancelSearch and empty responses hide it again.
	 */
	private ListView menuLeftListSearchResults;
	private EditText searchInput;
	private TextView noSearchResult;
	private ImageView clearSearchInput;

	// data
	private ArrayList<LeftMenuItem> parentsArrayList;
	
	// adapters
	private MenuLeftDynamicMenuAdapter adapterMenu = null;
	/**
	 * Replaced by a new adapter on every non-empty search response and kept so that an empty
	 * response can still notify it.
	 */
	private MenuLeftSearchResultsAdapter adapterSearchList = null;
	
	// user interaction
	private LeftMenuItem currentGroupSelectedItem = null;
	/**
	 * Both current items are saved in onSaveInstanceState and handed back to the menu builder when
	 * the view is rebuilt, so the selection survives recreation.
	 */
	private LeftMenuItem currentChildSelectedItem = null;
	
	// searching
	private Time searchTime;
	/**
	 * A delayed search runnable fires only while this is false. It starts true, so nothing is
	 * pending before the first keystroke.
	 */
	private Boolean searchCanceled = true;
	/**
	 * Holds the last parsed search results and is reset to null when a response has none.
	 */
	private ArrayList<SearchResultsFieldsDefinition> searchResultsArray;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		// set content
		View pageView = inflater.inflate(AppController.getInstance().getEventyaResources().getLayoutLeftMenu(), null);
		
		// keep the instance
		mInstance = this;
		
		// get controler
		menuLeftList = (ExpandableListView) pageView.findViewById(R.id.menu_left_list);
		menuLeftListSearchResults = (ListView) pageView.findViewById(R.id.menu_left_search_results);
		searchInput = (EditText) pageView.findViewById(R.id.search_input);
		noSearchResult = (TextView) pageView.findViewById(R.id.no_search_result);
		clearSearchInput = (ImageView) pageView.findViewById(R.id.clear_search_input);


        // get current items
		if (savedInstanceState != null) {
			// The keys must match the ones written in onSaveInstanceState.
			currentGroupSelectedItem = (LeftMenuItem) savedInstanceState.getSerializable("currentGroupSelectedItem");
			currentChildSelectedItem = (LeftMenuItem) savedInstanceState.getSerializable("currentChildSelectedItem");
		}
		
		// set menu array
		LeftMenuArrayBuilder menuLeftArrayBuilder = new LeftMenuArrayBuilder();
		// The builder receives the previous group and child selection so it can report which item
		// should come back marked as selected.
		menuLeftArrayBuilder.setMenuCollection(null, currentGroupSelectedItem, currentChildSelectedItem, null);
		
		// mark the selected item
		if (menuLeftArrayBuilder.getSelectedMenuItem() != null)
			setCurrentSelectedItem(menuLeftArrayBuilder.getSelectedMenuItem().getIsGroupSelected(), menuLeftArrayBuilder.getSelectedMenuItem());
		
		// set search field
		setSearchField();
		
		// set adapter
		if (menuLeftArrayBuilder.getMenuCollection() != null && menuLeftArrayBuilder.getMenuCollection().size() > 0)
			adapterMenu = new MenuLeftDynamicMenuAdapter(getActivity(), menuLeftArrayBuilder.getMenuCollection());
		
		// populate list
		menuLeftList.setAdapter(adapterMenu);
		
		// get parrent arraylist
		parentsArrayList = new ArrayList<LeftMenuItem>();
		// Only the group keys are collected. The collapse and expand loops pass an index in this
		// list as a group position, so they rely on this order matching the adapter's group order.
		for (LeftMenuItem menuParent : menuLeftArrayBuilder.getMenuCollection().keySet())
			parentsArrayList.add(menuParent);
		
		// handle possible keyboard problem
		handleKeyboardOnMenuClose();
		
		
		// send google analytics
		Tracker t = GoogleAnalytics.getInstance(getActivity()).getTracker(getResources().getString(AppController.getInstance().getEventyaResources().getGaTrackingId()));
        // One screen-view hit is sent each time the view is created, including each rebuild
        // through refreshContentView.
        HashMap<String, String> hitParameters = new HashMap<String, String>();
        hitParameters.put(Fields.SCREEN_NAME, "Left menu");
        t.send(MapBuilder.createAppView().setAll(hitParameters).build());
		
		return pageView;
	}
	
	private void handleKeyboardOnMenuClose() {
		// hide keyboard when the menu closes
		if(getActivity() instanceof EventyaMainActivity) {
			// The listener is attached only when the host is EventyaMainActivity, because only
			// that activity exposes the sliding menu.
			EventyaMainActivity mainActivity = (EventyaMainActivity)getActivity();
			mainActivity.getSlidingMenu().setOnClosedListener(new SlidingMenu.OnClosedListener() {
				@Override
				public void onClosed() {
					InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(
						      Context.INPUT_METHOD_SERVICE);
						// The search box's window token is used, so a keyboard opened for
						// searching is dismissed whenever the menu closes.
						imm.hideSoftInputFromWindow(searchInput.getWindowToken(), 0);
				}
			});
		}
	}
	
	@Override
	public void onStart() {
		super.onStart();
		
		// Listeners are attached in onStart, after onCreateView has assigned menuLeftList, and
		// they are set again on each start.
		menuLeftList.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v,
					int groupPosition, long id) {
				
				// The item comes from a tag that the adapter stores on the group view under
				// menu_group_item. A non-selectable group skips selection and only reaches the
				// show-more handling below.
				LeftMenuItem selectedItem = getCurrentGroupItemFromTag(v);
				if (selectedItem.getIsSelectable()) {
					
					// set selected item
					LeftMenuItem menuItem = setCurrentSelectedItem(true, selectedItem);
					
					// switc fragment
					if (menuItem != null)
						((EventyaMainActivity)getActivity()).switchNewFragment(
								ContentTypeHelpers.getContentType(menuItem.getType()),
								menuItem.getParams(),
								null, null, menuItem.getName());
					
					// send google analytics
					Tracker t = GoogleAnalytics.getInstance(getActivity()).getTracker(getResources().getString(AppController.getInstance().getEventyaResources().getGaTrackingId()));
			        // The event label is the selected item's name, so each hit records which menu
			        // entry was opened.
			        HashMap<String, String> hitParameters = new HashMap<String, String>();
			        hitParameters.put(Fields.SCREEN_NAME, "Left menu");
			        hitParameters.put(Fields.EVENT_CATEGORY, "Left menu");
			        hitParameters.put(Fields.EVENT_ACTION, "item_selected");
			        hitParameters.put(Fields.EVENT_LABEL, menuItem.getName());
			        t.send(MapBuilder.createAppView().setAll(hitParameters).build());
					
				}
				
				// expand prev group
				expandCollapsePreviousGroup(v, groupPosition);
				
				// Returning true consumes the click, so ExpandableListView does not toggle the
				// tapped group itself. Groups then change only through expandCollapsePreviousGroup
				// and the login collapse.
				return true;
			}
		});
				
		menuLeftList.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

			@Override
			public boolean onChildClick(ExpandableListView parent, View v,
					int groupPosition, int childPosition, long id) {

				// Child rows carry their item under the menu_child_item tag instead of the group
				// tag.
				LeftMenuItem selectedItem = getCurrentChildItemFromTag(v);
				if (selectedItem.getIsSelectable()) {
					// set selected item
					LeftMenuItem menuItem = setCurrentSelectedItem(false, selectedItem);
					
					// switch fragment
					((EventyaMainActivity)getActivity()).switchNewFragment(
							ContentTypeHelpers.getContentType(menuItem.getType()),
							menuItem.getParams(),
							null, null, menuItem.getName());
					
					// send google analytics
					Tracker t = GoogleAnalytics.getInstance(getActivity()).getTracker(getResources().getString(AppController.getInstance().getEventyaResources().getGaTrackingId()));
			        HashMap<String, String> hitParameters = new HashMap<String, String>();
			        hitParameters.put(Fields.SCREEN_NAME, "Left menu");
			        hitParameters.put(Fields.EVENT_CATEGORY, "Left menu");
			        hitParameters.put(Fields.EVENT_ACTION, "item_selected");
			        hitParameters.put(Fields.EVENT_LABEL, menuItem.getName());
			        t.send(MapBuilder.createAppView().setAll(hitParameters).build());
				}
				
				
				// The click is consumed so the list applies no default handling to the child row.
				return true;
			}
		});
		

	}
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The helper must exist before onResume, onPause and the other forwarding calls, which use
        // it without a check.
        uiHelper = new UiLifecycleHelper(getActivity(), callback);
        uiHelper.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        // trigger the session state change if the session is open or closed
        Session session = Session.getActiveSession();
        // Closed sessions are handled too, so a logout that happened while this fragment was
        // paused still clears the user details when it resumes.
        if (session != null &&
               (session.isOpened() || session.isClosed()) ) {
            onSessionStateChange(session, session.getState(), null);
        }
        uiHelper.onResume();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Activity results are forwarded so the outcome of a Facebook login screen reaches the
        // session.
        uiHelper.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onPause() {
        super.onPause();
        uiHelper.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // After the helper is destroyed, every search request still queued under TAG is cancelled
        // so its listener does not run against a destroyed fragment.
        uiHelper.onDestroy();
     // cancel queue
   	 	AppController.getInstance().getRequestQueue().cancelAll(TAG);
    }
  
	@Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
		
		// putSerializable accepts these items, so LeftMenuItem is Serializable. A null selection
		// is stored as null and read back as null.
		outState.putSerializable("currentGroupSelectedItem", currentGroupSelectedItem);
		outState.putSerializable("currentChildSelectedItem", currentChildSelectedItem);
		
        uiHelper.onSaveInstanceState(outState);
    }
	
	/**
	 * An opened state fetches the user's details and collapses the groups flagged as
	 * expand-if-logged-in. A closed state collapses the same groups and clears the details. Other
	 * states, such as opening, change nothing.
	 */
	private void onSessionStateChange(Session session, SessionState state, Exception exception) {
		// check if the fb account is logged or not
	   if (state.isOpened()) {
		   
		   // set the name of the user
		   makeMeRequest(session);
		   
		   collapseHiddenMenuItems();
		} else if (state.isClosed()) {
			
			// hide logged in menu
			collapseHiddenMenuItems();
			
			removeFacebookDetailsFromMenuItem();
			

		}
    }
	
	/**
	 * Matches the "settings" type without regard to case, updates the first match, notifies the
	 * adapter and stops.
	 */
	private void removeFacebookDetailsFromMenuItem() {
		for (LeftMenuItem menuItem: parentsArrayList) {
			if (menuItem.getType().compareToIgnoreCase("settings") == 0) {
				menuItem.setFacebookName(null);
				menuItem.setFacebookPicture(null);
				notifyMenuDataSetChanged();
				break;
			}
		}
	}
	
	/**
	 * The Graph "me" request runs asynchronously, and its callback later writes the user's name
	 * onto the "settings" item. The picture is taken from AppController's current user, not from
	 * the Graph response, and it is set only when the response has a non-empty id. Otherwise the
	 * item keeps its existing picture.
	 */
	private void makeMeRequest(Session session) {
		Request request = Request.newMeRequest(session, new Request.GraphUserCallback() {
			// callback after Graph API response with user object
		    @Override
			public void onCompleted(GraphUser data, Response response) {
				if (data != null && this != null) {
					
					// search for special item "settings"
					for (LeftMenuItem menuItem: parentsArrayList) {
						// This match is case-sensitive, unlike the one used when clearing details.
						if (menuItem.getType().compareTo("settings") == 0) {
							
							// set logged user
							menuItem.setFacebookName(data.getName());
							
							// set user picture
							if (data.getId() == null || data.getId().isEmpty() == true) {
								// no user id, keep the picture
							} else {
								// retrieve custom picture
								String picture = AppController.getInstance().getCurrentUser().getUserFacebookPicture();
								menuItem.setFacebookPicture(picture);
							}
							notifyMenuDataSetChanged();
							break;
						}
					}
				}
				if (response.getError() != null) {
				}
			}
		});
		request.executeAsync();
	} 
	
	/**
	 * Expands every group flagged to expand when logged in, using each item's index in
	 * parentsArrayList as its group position.
	 */
	private void expandHiddenMenuItems() {
		for (int i = 0; i < parentsArrayList.size(); i++) {
			LeftMenuItem item = parentsArrayList.get(i);
			if (item.getExpandIfLoggedIn())
				menuLeftList.expandGroup(i);
		}
	}
	
	/**
	 * Mirror of the expand loop: it collapses the same flagged groups by the same
	 * index-to-position rule.
	 */
	private void collapseHiddenMenuItems() {
		for (int i = 0; i < parentsArrayList.size(); i++) {
			LeftMenuItem item = parentsArrayList.get(i);
			if (item.getExpandIfLoggedIn())
				menuLeftList.collapseGroup(i);
		}
	}
	
	
	/**
	 * A tapped group tagged with previous_group_item acts as a show more/less toggle for the group
	 * just above it. expandGroup returns false when that group is already open, which is used to
	 * collapse it instead. For example, tapping position 4 while group 3 is closed expands group
	 * 3, sets its flag true and logs "Show more tapped". A second tap gets false from expandGroup,
	 * collapses group 3, sets the flag false and logs "Show less tapped".
	 */
	protected void expandCollapsePreviousGroup(View v, int groupPosition) {
		
		// check if there is anything to expand
		if (v.getTag(R.id.previous_group_item) != null) {
			
			// get items
			LeftMenuItem previousGroupItem = (LeftMenuItem)v.getTag(R.id.previous_group_item);

			// expand
			Boolean expanded = menuLeftList.expandGroup(groupPosition - 1);
			
			// collapse
			if (expanded == false)
				menuLeftList.collapseGroup(groupPosition - 1);
			
			// set the flag
			previousGroupItem.setIsExpanded(expanded);
			// The flag is written onto the previous group's item before notifying, so the
			// adapter's next redraw sees the new state.
			notifyMenuDataSetChanged();
			
			// send google analytics
			String s = "Show less tapped";
			if (expanded) s = "Show more tapped";
			Tracker t = GoogleAnalytics.getInstance(getActivity()).getTracker(getResources().getString(AppController.getInstance().getEventyaResources().getGaTrackingId()));
	        HashMap<String, String> hitParameters = new HashMap<String, String>();
	        hitParameters.put(Fields.SCREEN_NAME, "Left menu");
	        hitParameters.put(Fields.EVENT_CATEGORY, "Left menu");
	        hitParameters.put(Fields.EVENT_ACTION, s);
	        t.send(MapBuilder.createAppView().setAll(hitParameters).build());

		}

	}
	
	/**
	 * Clears both flags on whichever items are currently stored, then places the new item in the
	 * group or child slot and flags it. The other slot keeps its old reference with its flags
	 * cleared. For example, with group A selected and child B tapped, A ends with both flags
	 * false, currentChildSelectedItem becomes B with its child flag set, and
	 * currentGroupSelectedItem still points to A. A non-selectable item changes nothing and
	 * returns null.
	 */
	protected LeftMenuItem setCurrentSelectedItem(Boolean isGroup, LeftMenuItem tempSelectedItem) {
		
		LeftMenuItem menuItem = null;
		
		if (tempSelectedItem.getIsSelectable() && tempSelectedItem != null) {
		
			// check first if there is anything to undo from the tags
			if (currentGroupSelectedItem != null) {
				currentGroupSelectedItem.setIsGroupSelected(false);
				currentGroupSelectedItem.setIsChildSelected(false);
			}
			if (currentChildSelectedItem != null) {
				currentChildSelectedItem.setIsGroupSelected(false);
				currentChildSelectedItem.setIsChildSelected(false);
			}
				
			if (isGroup) {
				
				// set selected item
				currentGroupSelectedItem = tempSelectedItem;
				currentGroupSelectedItem.setIsGroupSelected(true);
				currentGroupSelectedItem.setIsChildSelected(false);
				menuItem = currentGroupSelectedItem;
				
			} else  {
				
				// set selected item
				currentChildSelectedItem = tempSelectedItem;
				currentChildSelectedItem.setIsGroupSelected(false);
				currentChildSelectedItem.setIsChildSelected(true);
				menuItem = currentChildSelectedItem;
				
			}
			
			// view changed
			notifyMenuDataSetChanged();
		}
		
		return menuItem;

	}
	
	private LeftMenuItem getCurrentGroupItemFromTag(View v) {
		
		// Returns null when the view carries no group item tag.
		if (v.getTag(R.id.menu_group_item) != null)
			return (LeftMenuItem)v.getTag(R.id.menu_group_item);
		else
			return null;
		
	}
	
	private LeftMenuItem getCurrentChildItemFromTag(View v) {
		
		// Returns null when the view carries no child item tag.
		if (v.getTag(R.id.menu_child_item) != null)
			return (LeftMenuItem)v.getTag(R.id.menu_child_item);
		else
			return null;
		
	}
	
	// search the events
		private void setSearchField() {
			
			// change listener for search field
			searchInput.addTextChangedListener(new TextWatcher() {

				// Every edit first cancels any in-flight search requests, so a response for older
				// text is not delivered after newer typing.
				@Override
				public void onTextChanged(CharSequence s, int start, int before,
						int count) {
					
					// cancel queue
					AppController.getInstance().getRequestQueue().cancelAll(TAG);
					
					// do not let action happen
					if (s.length() > 0) {
						// Non-empty text re-arms searching and shows the clear button. Empty text
						// runs cancelSearch, which hides the results and the keyboard.
						searchCanceled = false;
						clearSearchInput.setVisibility(View.VISIBLE);
					} else {
						cancelSearch();
					}
					
					// check for min characters
					if (s.length() >= 3) {
					
						// save the current post time
						searchTime = new Time();
						// Each edit of three or more characters stores a new Time object. The
						// runnable below keeps its own reference and later compares it by
						// identity.
						searchTime.setToNow();
						
						// copy time variable to simulate a delay between requests
						final Time thisPostTime = searchTime;
						
						// make the string final
						final String searchString = s.toString();
						
						// perform a search if the input is steady
						Handler handler = new Handler();
						// The handler is created on the UI thread, so the runnable runs there one
						// second later. It sends a request only if no later qualifying edit has
						// replaced searchTime and nothing cancelled the search. For example,
						// typing "par" and then "part" within a second makes the first runnable
						// find a newer Time and do nothing, so only "part" is searched.
						handler.postDelayed(new Runnable() {
							@Override
							public void run() {
								 if (thisPostTime == searchTime && searchCanceled == false) {
									 // perform request
									 try {
										 // The keyword is URL-encoded as UTF-8 before it is
										 // appended to the query string. The analytics label below
										 // also uses the encoded form.
										 makeUrlRequest(URLEncoder.encode(searchString, "UTF-8"));
										 
										// send google analytics
										Tracker t = GoogleAnalytics.getInstance(getActivity()).getTracker(getResources().getString(AppController.getInstance().getEventyaResources().getGaTrackingId()));
								        HashMap<String, String> hitParameters = new HashMap<String, String>();
								        hitParameters.put(Fields.SCREEN_NAME, "Left menu");
								        hitParameters.put(Fields.EVENT_CATEGORY, "Left menu");
								        hitParameters.put(Fields.EVENT_ACTION, "search_for");
								        hitParameters.put(Fields.EVENT_LABEL, URLEncoder.encode(searchString, "UTF-8"));
								        t.send(MapBuilder.createAppView().setAll(hitParameters).build());

									} catch (UnsupportedEncodingException e) {
										// UTF-8 is always supported on the platform, so this
										// branch only prints the trace.
										e.printStackTrace();
									}
								 }
							}
						}, 1000);
					}
					
				}
				
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count,
						int after) {}
				
				@Override
				public void afterTextChanged(Editable s) {}
			});
			
			clearSearchInput.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// cancel queue
   				 	AppController.getInstance().getRequestQueue().cancelAll(TAG);
					// Requests are cancelled and the results hidden before the text is emptied.
					// setText("") then fires onTextChanged with empty text, which runs
					// cancelSearch again.
					cancelSearch();
					searchInput.setText("");
				}
			});
		}
		
		private void cancelSearch() {
			// Setting the flag makes any runnable still waiting on the handler skip its request,
			// even though it has already been posted.
			searchCanceled = true;
			setSearchBarImageNormal();
			menuLeftListSearchResults.setVisibility(View.GONE);
			noSearchResult.setVisibility(View.GONE);
			Utils.hideSoftKeyboard(getActivity());
			clearSearchInput.setVisibility(View.GONE);
		}
		
		private void makeUrlRequest(final String keyWord) {
			
			// The query asks for events, places, offers, menus and price lists in one call,
			// separated by encoded pipe characters.
			final String url = AppController.getInstance().getUrlBuilder().getUrlForBody("searches.json?types=events%7Cplaces%7Coffers%7Cmenus%7Cprice_list&q=" + keyWord);
			
			// The loading icon is shown before the request is queued. A successful response
			// restores the normal icon.
			setSearchBarImageLoading();
			
			// Initialize a new JsonObjectRequest instance
	        JsonObjectRequest jsonObjRequest = new JsonObjectRequest(com.android.volley.Request.Method.GET, url, null, new com.android.volley.Response.Listener<JSONObject>() {
	            @Override
	            public void onResponse(JSONObject response) {
	            	// The response can arrive after the view is destroyed, so both the icon reset
	            	// and the result update first check getView.
	            	if (getView() != null && searchInput != null)
	            		setSearchBarImageNormal();
	            	if (getView() != null)
	            		updateSearchResults(response);
	            }
	        }, new com.android.volley.Response.ErrorListener() {
	            @Override
	            public void onErrorResponse(VolleyError error) {
	                // Failures are only logged at debug level through VolleyLog.
	                VolleyLog.d(TAG, "Error: " + error.getMessage());
	            }
	        }) {
	            @Override
	            public Map<String, String> getHeaders() throws AuthFailureError {
	                HashMap<String, String> headers = new HashMap<String, String>();
	                // Volley reads this header when it sends the request, so every search carries
	                // the Authorization value from the URL builder.
	                headers.put("Authorization", AppController.getInstance().getUrlBuilder().getHeaderAuth());
	                return headers;
	            }
	        };
	        
	     // Add the request to the RequestQueue.
	        AppController.getInstance().addToRequestQueue(jsonObjRequest, TAG);
            
		}
		
		private void setSearchBarImageLoading() {
			// The drawable is loaded through the fragment's resources, so the fragment must be
			// attached to an activity.
			searchInput.setCompoundDrawablesWithIntrinsicBounds(
				getResources().getDrawable(AppController.getInstance().getEventyaResources().getDrawableSearchBarLoading()),
				null,
				null,
				null);
		}
		
		private void setSearchBarImageNormal() {
			// This reads resources through getView, so it needs an existing view, which the
			// response callback checks first.
			searchInput.setCompoundDrawablesWithIntrinsicBounds(
				getView().getResources().getDrawable(AppController.getInstance().getEventyaResources().getDrawableSearchBar()),
				null,
				null,
				null);
		}
		
		public void notifyMenuDataSetChanged() {
			// Does nothing when onCreateView built no adapter because the menu collection was
			// empty.
			if (adapterMenu != null)
				adapterMenu.notifyDataSetChanged();
		}
		
		public void updateSearchResults(JSONObject httpResult) {
			
			// build search result object
			SearchResultsArrayBuilder searchResultsArrayBuilder = new SearchResultsArrayBuilder(getActivity(), httpResult);
			
			// get all events
			searchResultsArray = searchResultsArrayBuilder.getAllEventsParsed();
			
			// build result list
			if (searchResultsArray.size() > 0) {
				
				// set adapter
				adapterSearchList = new MenuLeftSearchResultsAdapter(getActivity(), AppController.getInstance().getEventyaResources().getLayoutSearchListItem(), AppController.getInstance().getEventyaResources().getLayoutSearchSeparator(), searchResultsArray);
				// populate list
				menuLeftListSearchResults.setAdapter(adapterSearchList);
				// The results list replaces the "no result" message, and both views stay visible
				// until the next cancel or empty response.
				menuLeftListSearchResults.setVisibility(View.VISIBLE);
				noSearchResult.setVisibility(View.GONE);
				
				// list events
				menuLeftListSearchResults.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						
						// Rows without a search_result_name view are ignored, and so are clicks
						// that arrive after the activity is gone.
						if (getActivity() != null && view != null && view.findViewById(R.id.search_result_name) != null ) {
						
							// get items from adapter
							String type = view.findViewById(R.id.search_result_name).getTag(R.id.clicked_result_type).toString().trim();
							String consumerData = view.findViewById(R.id.search_result_name).getTag(R.id.clicked_result_id).toString().trim();
							String name = view.findViewById(R.id.search_result_name).getTag(R.id.clicked_result_name).toString().trim();
			        		// switch fragment
			        		EventyaMainActivity act = (EventyaMainActivity)getActivity();
			        		
							// Search results pass the id as consumer data with no params, unlike
							// menu items, which pass their params. An offer, menu or price list
							// result carries its place's id, so it opens the place.
							act.switchNewFragment(
									ContentTypeHelpers.getContentType(type.equals("event") ? type : "place"),
									null,
									consumerData,
									null, 
									name);
							// The keyboard is hidden after the switch so it does not stay over the
							// new content.
							Utils.hideSoftKeyboard(getActivity());
							
							// send google analytics
							Tracker t = GoogleAnalytics.getInstance(getActivity()).getTracker(getResources().getString(AppController.getInstance().getEventyaResources().getGaTrackingId()));
					        HashMap<String, String> hitParameters = new HashMap<String, String>();
					        hitParameters.put(Fields.SCREEN_NAME, "Left menu");
					        hitParameters.put(Fields.EVENT_CATEGORY, "Left menu");
					        hitParameters.put(Fields.EVENT_ACTION, "searched_item_selected");
					        hitParameters.put(Fields.EVENT_LABEL, name);
					        t.send(MapBuilder.createAppView().setAll(hitParameters).build());
						}
						
					}
				});
				
			} else {
				// set not results message
				noSearchResult.setVisibility(View.VISIBLE);
				// The stale adapter is only notified here, not replaced, and its list stays hidden
				// while the message shows.
				menuLeftListSearchResults.setVisibility(View.GONE);
				// reset adapter
				searchResultsArray = null;
				if (adapterSearchList != null)
					adapterSearchList.notifyDataSetChanged();
			}
			
		}
		
	

}
