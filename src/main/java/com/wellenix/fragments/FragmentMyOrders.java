/*
 * Lists order history one server page at a time. onCreateView asks for page 1, and the getItems
 * handler sends a reply to updateView while no adapter exists yet, or to addItemsToList after
 * that. updateView stores the page count, then shows no_result for an empty first page. Otherwise
 * it creates the adapter, a scroll listener that requests the next page when the last row shows
 * and no load is pending, and a click handler that opens delivery details. pageNr, totalPages,
 * flag_loading and the myOrdersArray list are shared by all these steps.
 */
package com.wellenix.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;
import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.Tracker;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.wellenix.AppController;
import com.wellenix.MainActivity;
import com.wellenix.R;
import com.wellenix.helpers.Utils_Local;
import com.wellenix.models.adapters.Adapter_MyOrder;
import com.wellenix.models.array_builders.MyOrders_ArrayBuilder;
import com.wellenix.models.objects.MyOrder_Object;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class FragmentMyOrders extends SherlockFragment {
	
	private ListView 	listView;
	private TextView 	no_result;
	private MyOrders_ArrayBuilder myOrdersArray;
	private ListAdapter 	adapter;
	
	//pagination
	private Boolean flag_loading = false;
	/**
	 * Taken from the first reply's pages value; it stays 0 until then.
	 */
	private Integer totalPages = 0;
	/**
	 * The last page asked for: the scroll listener raises it before requesting, and onFailure
	 * lowers it again.
	 */
	private Integer pageNr = 1;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);

		View pageView = inflater.inflate(R.layout.fragment_my_orders, null);
		listView = (ListView) pageView.findViewById(R.id.listView);
		no_result = (TextView) pageView.findViewById(R.id.no_result);
		
		// get the tracker
		Tracker easyTracker = GoogleAnalytics.getInstance(getActivity()).getTracker(getResources().getString(R.string.ga_trackingId));
		
		// screen name
		Map<String,String> customDimesion = new HashMap<String,String>();
		customDimesion.put("&cd", "Android: My Orders");
		
		// send app view
		easyTracker.send(MapBuilder.createAppView().setAll(customDimesion).build());
		
		no_result.setText(AppController.getInstance().getAppResources().optJSONObject("user_orders_history").optJSONObject("no_orders").optString("label"));
			
		getItems(pageNr);
		
		return pageView;
	}
	
	/**
	 * Must run only after updateView has created the adapter. It appends the new page to the list
	 * handed to Adapter_MyOrder in updateView, then notifies the adapter; the cast requires that
	 * adapter to be an ArrayAdapter.
	 */
	private void addItemsToList(String response) {
		
		//create list builder
		MyOrders_ArrayBuilder myNewOrdersArray = new MyOrders_ArrayBuilder(response);
		
		//add items to our current items array
		myOrdersArray.getAllItemsParsed().addAll(myNewOrdersArray.getAllItemsParsed());
	    
	    ((ArrayAdapter<MyOrder_Object>)adapter).notifyDataSetChanged();
	  
	    //set flag_loading to false
	    flag_loading = false;
	}
	
	private void updateView(String response) {
		
		JSONObject jsResponse = null;
		try {
			jsResponse = new JSONObject(response);
		} catch (JSONException e) {
			e.printStackTrace();
			// not the server's JSON (an error page, a cut reply): the general error, and nothing to show
			Utils_Local.showErrorMessage(AppController.getInstance().getAppResources().optJSONObject("general").optJSONObject("error").optString("label"), getActivity(), false);
			return;
		}
		
		//get total pages
		totalPages = jsResponse.optInt("pages");
		
		myOrdersArray = new MyOrders_ArrayBuilder(response);
		
		// An empty first page leaves adapter null and installs no scroll listener, so no further
		// page is ever requested.
		if(myOrdersArray.getAllItemsParsed().size() < 1)
		{
			no_result.setVisibility(View.VISIBLE);
		}
		else
		{
		    adapter = new Adapter_MyOrder(getActivity(),
		      R.layout.item_my_order, myOrdersArray.getAllItemsParsed());
			listView.setAdapter(adapter);
			
			//add scroll listener
			listView.setOnScrollListener(new AbsListView.OnScrollListener() {
				
				public void onScrollStateChanged(AbsListView view, int scrollState) {
				}
				
				public void onScroll(AbsListView view, int firstVisibleItem,
						int visibleItemCount, int totalItemCount) {
					
					//load more items on listview
					if (firstVisibleItem + visibleItemCount == totalItemCount && totalItemCount != 0)
		                if(flag_loading == false) {
		                	// With totalPages 2, a scroll to the end after page 2 raises pageNr to
		                	// 3 and sends no request, so flag_loading stays false.
		                	FragmentMyOrders.this.pageNr++;
		                	if(FragmentMyOrders.this.pageNr <= totalPages)	{
		                		getItems(FragmentMyOrders.this.pageNr);
		                		// Set as soon as the request is queued, so further scroll events
		                		// can't send another request until addItemsToList or onFailure
		                		// clears it.
		                		flag_loading = true;
		                	}
		                	
		                }
				}
			});
			
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					
					//add fragments when item is clicked
					if(FragmentMyOrders.this.myOrdersArray.getAllItemsParsed().get(position).getPayment_details() != null)
					{	
						if(getActivity() != null && getActivity() instanceof MainActivity) {
							Bundle bundle = new Bundle();
							bundle.putString("itemName", FragmentMyOrders.this.myOrdersArray.getAllItemsParsed().get(position).getPayment_details().optString("title"));
							// A Bundle can't hold a JSONObject, so the details are passed as their
							// JSON text.
							bundle.putString("payment_details", FragmentMyOrders.this.myOrdersArray.getAllItemsParsed().get(position).getPayment_details().toString());
						
							MainActivity act = (MainActivity)getActivity();
							Fragment fragment = new FragmentMyOrders_DeliveryDetails();
							fragment.setArguments(bundle);
							act.switchContent(fragment);
						}
					}
				}
			});
		}
	}
	
	private void getItems(Integer page_nr) {
	
		// The page number is sent as a query parameter, starting from 1.
		AppController.getInstance().getRestHelpers().get("user_get_orders_history?page="+page_nr, null, new AsyncHttpResponseHandler() {
			
			@Override
			public void onStart() {
				//start loading
			 	AppController.getInstance().getCustomLoadingIndicator().start(getActivity());
				super.onStart();
			}

			@Override
			public void onFinish() {
				// hide loading
				AppController.getInstance().getCustomLoadingIndicator().stop();
				super.onFinish();
			}

			@Override
			public void onSuccess(String response) {
				//hide loading
				AppController.getInstance().getCustomLoadingIndicator().stop();
								
				// A null adapter means no list is built yet, so the reply is treated as the first
				// page.
				if(FragmentMyOrders.this.adapter == null)
				{
					updateView(response);
				}
				else
				{	
					addItemsToList(response);
				}
			}
	
			@Override
			public void onFailure(Throwable error, String content) {
				// a later page failed: the next scroll to the end asks for it again
				if(page_nr > 1) {
					// If page 3 fails, pageNr goes back to 2, and the next scroll to the end
					// raises it to 3 and requests that page again; a failed first page only shows
					// the error.
					FragmentMyOrders.this.pageNr = page_nr - 1;
					flag_loading = false;
				}
				Utils_Local.showErrorMessage(content, getActivity(), false);
			}
		});
	}
}
