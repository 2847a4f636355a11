/*
 * Shows the bank-transfer payment details of an order, taken from a JSON string passed in the
 * fragment's arguments under "payment_details". onCreateView looks up six text views and gives
 * each the shared MainActivity.tf typeface. It then parses the string and copies its company,
 * bank, iban, total_order, order and warning_message fields into those views.
 */
package com.wellenix.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;
import com.wellenix.MainActivity;
import com.wellenix.R;

import org.json.JSONException;
import org.json.JSONObject;

public class FragmentMyOrders_DeliveryDetails extends SherlockFragment{
	private TextView payment_details_total_order;
	private TextView payment_details_order;
	private TextView payment_details_warning_message;
	
	
	private TextView payment_details_bank;
	private TextView payment_details_iban;
	
	private TextView payment_details_company;
	
	
	/**
	 * Raw JSON text read from the arguments Bundle, which must be present. The value is null when
	 * the key is absent, and the views then keep their layout text.
	 */
	private String payment_details_string = null;
	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
	}
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View pageView = inflater.inflate(R.layout.fragment_my_orders_delivery_details, null);
		
		// Retrieve data passed as argumments when the Fragment is intstantiated
		payment_details_string = getArguments().getString("payment_details");
		
		// All view lookups happen before the JSON is applied, because the setText calls below need
		// these fields to be non-null.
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
		
		if(payment_details_string != null) {
			JSONObject payment_details_jsobject = null;
			// A malformed string only prints the stack trace and leaves the object null. The
			// screen still appears, just without the values filled in.
			try {
				payment_details_jsobject = new JSONObject(payment_details_string);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			if(payment_details_jsobject != null) {
				 // optString gives an empty string for a missing key, so a field absent from the
				 // JSON blanks its view instead of failing.
				 payment_details_company.setText(payment_details_jsobject.optString("company"));
				 payment_details_bank.setText(payment_details_jsobject.optString("bank"));
				 payment_details_iban.setText(payment_details_jsobject.optString("iban"));
				 payment_details_total_order.setText(payment_details_jsobject.optString("total_order"));
				 payment_details_order.setText(payment_details_jsobject.optString("order"));
				 payment_details_warning_message.setText(payment_details_jsobject.optString("warning_message"));
			}
		}
		
		return pageView;
		
	}
}
