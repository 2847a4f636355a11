/*
 * Shows the credit history. onCreateView inflates the view, reports a screen view, and starts the
 * load at once through getItems. getItems calls the shared rest helper with the credits-history
 * endpoint, and its handler keeps the loading indicator running for the life of the request. A
 * successful body goes to updateView, which fills the total line and builds the list from the same
 * string; a failure shows the server's content as an error.
 */
package com.wellenix.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.wellenix.models.adapters.Adapter_Credits;
import com.wellenix.models.array_builders.Credits_ArrayBuilder;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class FragmentMyCredits extends SherlockFragment {
	
	private ListView 	listView;
	private TextView 	total_credite_text, total_credite_value;
	private Credits_ArrayBuilder myCreditsArray;
	private ListAdapter 	adapter;
	/**
	 * Values from the last successful reply.
	 */
	private String total_amount, currency;
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);

		View pageView = inflater.inflate(R.layout.fragment_my_credits, null);
		
		// get the tracker
		Tracker easyTracker = GoogleAnalytics.getInstance(getActivity()).getTracker(getResources().getString(R.string.ga_trackingId));
		
		// screen name
		Map<String,String> customDimesion = new HashMap<String,String>();
		customDimesion.put("&cd", "Android: Credits");
		
		// send app view
		easyTracker.send(MapBuilder.createAppView().setAll(customDimesion).build());
		
		listView = (ListView) pageView.findViewById(R.id.listView);
		total_credite_text = (TextView) pageView.findViewById(R.id.total_credite_text);
		total_credite_text.setTypeface(MainActivity.tf);
		total_credite_value = (TextView) pageView.findViewById(R.id.total_credite_value);
		total_credite_value.setTypeface(MainActivity.tf);
		
		
		// The request is asynchronous, so every view it later fills must already be looked up
		// above; only the label line below runs after it is sent.
		getItems();
		
		total_credite_text.setText(AppController.getInstance().getAppResources().optJSONObject("user_credits_history").optJSONObject("total_credits").optString("label"));
		
		return pageView;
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
		// optString gives an empty string for a missing key. A total_amount of 12.50 with currency
		// EUR shows as 12.50 EUR, and both missing show a single space.
		total_amount = jsResponse.optString("total_amount");
		currency = jsResponse.optString("currency");
		total_credite_value.setText(total_amount + " " + currency);
		
		// The list builder parses the raw response string again rather than jsResponse.
		myCreditsArray = new Credits_ArrayBuilder(response);
		
	    adapter = new Adapter_Credits(getActivity(),
	      R.layout.item_credit, myCreditsArray.getAllItemsParsed());
		listView.setAdapter(adapter);
	}
	
	private void getItems() {
	
		AppController.getInstance().getRestHelpers().get("user_get_credits_history", null, new AsyncHttpResponseHandler() {
			
			// The indicator is started here and stopped in onFinish, so it is cleared on success
			// and on failure alike.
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
				updateView(response);
			}
	
			@Override
			public void onFailure(Throwable error, String content) {
				Utils_Local.showErrorMessage(content, getActivity(), false);
			}
		});
	}
}
