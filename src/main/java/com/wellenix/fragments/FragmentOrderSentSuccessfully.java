/*
 * Thank-you screen shown after an order is sent, filled from the server's reply passed in the
 * arguments under "orderSentResponse". onCreateView looks up the title, message and payment-detail
 * views, sets their typeface, then hands the reply to updateView. updateView shows each text only
 * when the reply holds a non-null value for it, and raises an error message when the reply carries
 * an "error". While this view exists, MainActivity's products-in-basket flag is off; onDestroy
 * turns it back on. The single button returns to the root fragment with the back stack cleared.
 */
package com.wellenix.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;
import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.Tracker;
import com.wellenix.AppController;
import com.wellenix.MainActivity;
import com.wellenix.R;
import com.wellenix.helpers.Utils_Local;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class FragmentOrderSentSuccessfully extends SherlockFragment{
	
	private Button button_go_to_campaigns;
	
	private TextView payment_details_total_order;
	private TextView payment_details_order;
	private TextView payment_details_warning_message;
	private TextView payment_details_bank;
	private TextView payment_details_iban;
	private TextView payment_details_company;
	
	private TextView payment_details_title;
	private TextView thanks_title;
	private TextView thanks_message;
	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
	}
	
	@Override
	public void onDestroy() {
		// Restores the flag cleared in onCreateView before the base class tears the fragment down,
		// so the flag is true again once this screen is gone.
		MainActivity.getInstance().setGetProductsInBasketFlag(true);
		super.onDestroy();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View pageView = inflater.inflate(R.layout.fragment_order_sent_successfully, null);
		
		// Cleared here and set back in onDestroy. Each view creation clears it again, for example
		// when this screen is rebuilt from the back stack.
		MainActivity.getInstance().setGetProductsInBasketFlag(false);
		
		// Logs one app-view hit named "Android: Thank You Page" each time the view is created.
		Tracker easyTracker = GoogleAnalytics.getInstance(getActivity()).getTracker(getResources().getString(R.string.ga_trackingId));
	    HashMap<String, String> hitParameters = new HashMap<String, String>();
		hitParameters.put("&cd","Android: Thank You Page");
		easyTracker.send(MapBuilder.createAppView().setAll(hitParameters).build());
		
		button_go_to_campaigns = (Button) pageView.findViewById(R.id.button_go_to_campaigns);
		
		thanks_title = (TextView) pageView.findViewById(R.id.thanks_title);
		thanks_title.setTypeface(MainActivity.tf);
		
		thanks_message = (TextView) pageView.findViewById(R.id.thanks_message);
		thanks_message.setTypeface(MainActivity.tf);
		
		payment_details_title = (TextView) pageView.findViewById(R.id.payment_details_title);
		payment_details_title.setTypeface(MainActivity.tf);
		
		payment_details_company = (TextView) pageView.findViewById(R.id.payment_details_company);
		payment_details_company.setTypeface(MainActivity.tf);
		
		payment_details_bank = (TextView) pageView.findViewById(R.id.payment_details_bank);
		
		payment_details_bank.setTypeface(MainActivity.tf);
		
		payment_details_iban = (TextView) pageView.findViewById(R.id.payment_details_iban);
		
		payment_details_iban.setTypeface(MainActivity.tf);
		
		payment_details_total_order = (TextView) pageView.findViewById(R.id.payment_details_total_order);
		
		payment_details_total_order.setTypeface(MainActivity.tf);
		
		payment_details_order = (TextView) pageView.findViewById(R.id.payment_details_order);
		
		payment_details_order.setTypeface(MainActivity.tf);
		
		payment_details_warning_message = (TextView) pageView.findViewById(R.id.payment_details_warning_message);
		
		payment_details_warning_message.setTypeface(MainActivity.tf);
		
		 // Retrieve data passed as argumments when the Fragment is intstantiated
		 String orderSentResponse = getArguments().getString("orderSentResponse");
		 
		 // Called only after every view field is assigned, because updateView writes to all of
		 // them.
		 updateView(orderSentResponse);
		 
		 button_go_to_campaigns.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// Navigation happens only when the host is a MainActivity; in any other activity
				// the tap does nothing.
				if(FragmentOrderSentSuccessfully.this.getActivity() instanceof MainActivity) {
					((MainActivity) FragmentOrderSentSuccessfully.this.getActivity()).goToRootFragment_ClearBackStack();
				}
				
			}
		});
		
		 // Like the other resource lookups, this chain throws if "thanks_page" or
		 // "back_to_campaigns" is missing, because optJSONObject returns null for absent keys.
		 button_go_to_campaigns.setText(AppController.getInstance().getAppResources().optJSONObject("thanks_page").optJSONObject("back_to_campaigns").optString("label"));
		
		return pageView;
		
	}
	
	/**
	 * Parses the order reply and fills the screen from it. A value is shown only if optString does
	 * not give "null" in any letter case, and optString turns a JSON null into that text. So
	 * {"thanks_title": null} leaves the title untouched, while {"thanks_title": "Thank you"} sets
	 * and reveals it. A missing key gives an empty string, which passes the check, so that view is
	 * made visible with no text.
	 */
	private void updateView(String string) {
		 
		 JSONObject jsResponse = null;
		 try {
			 // If the string cannot be parsed, the stack trace is printed and nothing on the
			 // screen changes.
			 jsResponse = new JSONObject(string);
		 } catch (JSONException e) {
			e.printStackTrace();
		}
		 
		 if(jsResponse != null) {
			 if(jsResponse.optString("thanks_title").compareToIgnoreCase("null") != 0) {
				 thanks_title.setText(jsResponse.optString("thanks_title"));
				 thanks_title.setVisibility(View.VISIBLE);
			 }
			 if(jsResponse.optString("thanks_message").compareToIgnoreCase("null") != 0) {
				 thanks_message.setText(jsResponse.optString("thanks_message"));
				 thanks_message.setVisibility(View.VISIBLE);
			 }
			 
			 // Each payment field re-reads the "payment_details" object and is skipped when that
			 // object is absent. A reply without it therefore shows only the thanks texts.
			 if((jsResponse.optJSONObject("payment_details") != null) && (jsResponse.optJSONObject("payment_details").optString("title").compareToIgnoreCase("null") != 0)) {
				payment_details_title.setText(jsResponse.optJSONObject("payment_details").optString("title"));
				payment_details_title.setVisibility(View.VISIBLE);
			 }
			 if((jsResponse.optJSONObject("payment_details") != null) && (jsResponse.optJSONObject("payment_details").optString("company").compareToIgnoreCase("null") != 0)) {
				payment_details_company.setText(jsResponse.optJSONObject("payment_details").optString("company"));
				payment_details_company.setVisibility(View.VISIBLE);
			 }
			 if((jsResponse.optJSONObject("payment_details") != null) && (jsResponse.optJSONObject("payment_details").optString("bank").compareToIgnoreCase("null") != 0)) {
				payment_details_bank.setText(jsResponse.optJSONObject("payment_details").optString("bank"));
				payment_details_bank.setVisibility(View.VISIBLE);
			 }
			 if((jsResponse.optJSONObject("payment_details") != null) && (jsResponse.optJSONObject("payment_details").optString("iban").compareToIgnoreCase("null") != 0)) {
				payment_details_iban.setText(jsResponse.optJSONObject("payment_details").optString("iban"));
				payment_details_iban.setVisibility(View.VISIBLE);
			 }
			 if((jsResponse.optJSONObject("payment_details") != null) && (jsResponse.optJSONObject("payment_details").optString("total_order").compareToIgnoreCase("null") != 0)) {
				payment_details_total_order.setText(jsResponse.optJSONObject("payment_details").optString("total_order"));
				payment_details_total_order.setVisibility(View.VISIBLE);
			 }
			 if((jsResponse.optJSONObject("payment_details") != null) && (jsResponse.optJSONObject("payment_details").optString("order").compareToIgnoreCase("null") != 0)) {
				payment_details_order.setText(jsResponse.optJSONObject("payment_details").optString("order"));
				payment_details_order.setVisibility(View.VISIBLE);
			 }
			 if((jsResponse.optJSONObject("payment_details") != null) && (jsResponse.optJSONObject("payment_details").optString("warning_message").compareToIgnoreCase("null") != 0)) {
				payment_details_warning_message.setText(jsResponse.optJSONObject("payment_details").optString("warning_message"));
				payment_details_warning_message.setVisibility(View.VISIBLE);
			 }
			 
			 // The "error" check runs after the thanks and payment texts are applied, so one reply
			 // can fill the screen and also raise an error message through Utils_Local.
			 if((jsResponse.optString("error")).compareToIgnoreCase("null") != 0) {
				 Utils_Local.showErrorMessage(jsResponse.optString("error"), getActivity(), false);
			 }
		 }
	 }
}
