/*
 * Loads a place's menu or price list from the server and shows it as an expandable list of groups
 * and items. The type, item id, title and layout ids travel through the fragment arguments, so a
 * re-created fragment behaves the same. onCreateView inflates the page and starts an authorized
 * GET request. The response is turned into menu objects by a type-specific builder and handed to
 * an adapter. Pending requests are cancelled when the fragment is destroyed.
 */
package com.pelrotor.eventyalibrary.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragment;
import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.pelrotor.eventyalibrary.R;
import com.pelrotor.eventyalibrary.activities.AppController;
import com.pelrotor.eventyalibrary.activities.EventyaMainActivity;
import com.pelrotor.eventyalibrary.adapters.PlacesMenuListAdapter;
import com.pelrotor.eventyalibrary.array_builders.PlaceMenuArrayBuilder;
import com.pelrotor.eventyalibrary.array_builders.PlacePriceListArrayBuilder;
import com.pelrotor.eventyalibrary.common_objects.ItemsExtraMenuObject;
import com.pelrotor.eventyalibrary.helpers.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class FragmentPlaceMenuPriceList extends SherlockFragment {

	private ExpandableListView expandableListView;
	/**
	 * Values for type. Any value other than TYPE_MENU is treated as a price list.
	 */
	public static final int TYPE_MENU = 0;
	public static final int TYPE_PRICE_LIST = 1;
	private int type;
	private String itemId;
	private String itemName;
	private int layoutPage;
	private int layoutChild;
	private int layoutGroup;
	private String TAG = FragmentPlaceMenuPriceList.class.getName();
	/**
	 * Used by the framework when it re-creates the fragment; onCreate reads the values back from
	 * the arguments.
	 */
	public FragmentPlaceMenuPriceList() {
	}

	/**
	 * Values are mirrored into the arguments because only the arguments survive re-creation
	 * through the empty constructor.
	 */
	public FragmentPlaceMenuPriceList(int type,
									  String itemId,
									  String itemName,
									  int layoutPage,
									  int layoutChild,
									  int layoutGroup) {
		this.type = type;
		this.itemId = itemId;
		this.itemName = itemName;
		this.layoutChild = layoutChild;
		this.layoutGroup = layoutGroup;
		this.layoutPage = layoutPage;
		Bundle arguments = new Bundle();
		arguments.putInt("type", type);
		arguments.putString("itemId", itemId);
		arguments.putString("itemName", itemName);
		arguments.putInt("layoutPage", layoutPage);
		arguments.putInt("layoutChild", layoutChild);
		arguments.putInt("layoutGroup", layoutGroup);
		setArguments(arguments);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		type = getArguments().getInt("type");
		itemId = getArguments().getString("itemId");
		itemName = getArguments().getString("itemName");
		layoutPage = getArguments().getInt("layoutPage");
		layoutChild = getArguments().getInt("layoutChild");
		layoutGroup = getArguments().getInt("layoutGroup");
		// The fragment adds no action-bar items of its own.
		setHasOptionsMenu(false);
	}

	@Override
	public View onCreateView(LayoutInflater inflater,
							 ViewGroup container,
							 Bundle savedInstanceState) {
		View pageView = inflater.inflate(layoutPage, null);
		expandableListView = (ExpandableListView) pageView.findViewById(R.id.expandable_list_view);

		String callUrl;
		// The path is relative and is expanded by the URL builder. For example, itemId "42" as a
		// menu gives "/menus/42.json?per_page=1000", while a price list also asks for its
		// categories.
		if (type == TYPE_MENU){
			callUrl = "/menus/" + itemId + ".json?per_page=1000";
		}
		else {
			callUrl = "/price_lists/" + itemId + ".json?fields=with_categories&per_page=1000";
		}
		// A new request is sent each time the view is created, e.g. after returning from the back
		// stack.
		callJsObjRequest(callUrl);
		return pageView;
	}

	@Override
	public void onResume() {
		// The title is only set while attached; the cast assumes the host is an
		// EventyaMainActivity.
		if (getActivity() != null){
			((EventyaMainActivity)getActivity()).setTitle(itemName, true);
		}
		super.onResume();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		// Cancels pending requests queued under TAG, the tag given to addToRequestQueue below.
		AppController.getInstance().getRequestQueue().cancelAll(TAG);
	}

	private void callJsObjRequest(String callUrl){

		// The loading dialog opened here is closed by whichever listener runs, success or error.
		AppController.getInstance().showLoadingDialog(getActivity());
		String urlForBody = AppController.getInstance().getUrlBuilder().getUrlForBody(
				callUrl);
		JsonObjectRequest jsObjRequest = new JsonObjectRequest(Request.Method.GET, urlForBody, null,
				new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						// Cancel dialog
						AppController.getInstance().cancelLoadingDialog();
						Utils.printLongLog(TAG, response.toString());
						// The adapter is built only when a response object arrived.
						if (response != null){
							updateView(response);
						}
					}
				}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// Cancel dialog
				AppController.getInstance().cancelLoadingDialog();
				// Error message to user
				Toast.makeText(getActivity(), "Something went wrong! Please try again", Toast.LENGTH_LONG).show();
			}
		}) {
			// Every request carries the Authorization header value supplied by the URL builder.
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				HashMap<String, String> headers = new HashMap<String, String>();
				headers.put("Authorization",
						AppController.getInstance().getUrlBuilder().getHeaderAuth());
				return headers;
			}

		};

// Adding request to request queue
		AppController.getInstance().addToRequestQueue(jsObjRequest, TAG);
	}

	/**
	 * type picks the builder that parses the response into ItemsExtraMenuObject groups; both
	 * builders produce the same list type, so one adapter serves both.
	 */
	private void updateView(JSONObject response) {
		// Array builder
		// Create arraylist
		ArrayList<ItemsExtraMenuObject> itemMenuArray = type == TYPE_MENU
				? new PlaceMenuArrayBuilder(response).getMenuCollection() : new PlacePriceListArrayBuilder(response).getMenuCollection();

		// Create adapter
		PlacesMenuListAdapter expandableListAdapter =
				new PlacesMenuListAdapter(getActivity(), itemMenuArray, layoutChild, layoutGroup);

		// Set adapter
		expandableListView.setAdapter(expandableListAdapter);

		// Collapse them all
		for(int i=0; i < expandableListAdapter.getGroupCount(); i++) {
			// Each group is collapsed after the adapter is set, so the list opens with only group
			// headers showing.
			expandableListView.collapseGroup(i);
		}
	}
}
