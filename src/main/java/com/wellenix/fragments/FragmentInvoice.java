/*
 * Shows an invoice-details form whose fields are driven by a JSON object passed in the
 * "delivery_invoices" argument, then submits the entries to the checkout endpoint. onCreateView
 * parses that JSON, and updateView fills each EditText's text, hint and tag, hides fields marked
 * not visible, and loads the state spinner. On the continue button, submitAddressForm appends
 * every visible field as InvoiceInfo[key]=value to the "cartCheckoutUrl" argument and queues a
 * Volley request under the fragment's TAG, which onDestroy cancels. handleCartCheckoutResponse
 * then shows errors or switches MainActivity to the card-payment web view or to the
 * order-confirmation fragment.
 */
package com.wellenix.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import com.actionbarsherlock.app.SherlockFragment;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.Tracker;
import com.wellenix.AppController;
import com.wellenix.MainActivity;
import com.wellenix.R;
import com.wellenix.helpers.Utils_Local;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FragmentInvoice extends SherlockFragment {

	/**
	 * Each EditText's tag holds the server key from the JSON config, and submitAddressForm uses it
	 * as the parameter name.
	 */
	private EditText company,cui,reg_com,bank,bank_account,street_address_1,street_address_2,city;
	private Spinner spinner_states;
	/**
	 * Field config: each field's sub-object has "label", "placeholder", "key" and "visible", and
	 * "state" also has an "options" array of label/value pairs.
	 */
	private JSONObject deliveryInvoicesObject;
	private Button button_go_further_from_company;

	// tag for this fragment's pending requests
	private String TAG = FragmentInvoice.class.getName();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		super.onCreateView(inflater, container, savedInstanceState);

		View pageView = inflater.inflate(R.layout.fragment_invoice, null);


		/**
		 * adding analytics tracking
		 */
		Tracker t = GoogleAnalytics.getInstance(getActivity()).getTracker(getResources().getString(R.string.ga_trackingId));
		HashMap <String,String> dimsMap = new HashMap<String,String>();
		// The "&cd" key carries the screen name for this app-view hit.
		dimsMap.put("&cd", "Android: Delivery Invoice");

		t.send(MapBuilder
				.createAppView()
				.setAll(dimsMap)
				.build()
				);

		spinner_states = (Spinner) pageView.findViewById(R.id.spinner_states);
		company = (EditText) pageView.findViewById(R.id.company);
		cui = (EditText) pageView.findViewById(R.id.cui);
		reg_com = (EditText) pageView.findViewById(R.id.reg_com);
		bank = (EditText) pageView.findViewById(R.id.bank);
		bank_account = (EditText) pageView.findViewById(R.id.bank_account);
		street_address_1 = (EditText) pageView.findViewById(R.id.street_address_1);
		street_address_2 = (EditText) pageView.findViewById(R.id.street_address_2);
		city = (EditText) pageView.findViewById(R.id.city);
		button_go_further_from_company = (Button) pageView.findViewById(R.id.button_go_further_from_company);

		// now set the fields with content

		if(getArguments().getString("delivery_invoices") != null){
			JSONObject delivery_invoices_object = null;
			try {
				delivery_invoices_object = new JSONObject(getArguments().getString("delivery_invoices"));
			} catch (JSONException e) {
				// A parse failure is only printed, so the object is not set from this argument.
				e.printStackTrace();
			}
			if(delivery_invoices_object != null){
				setDeliveryInvoicesObject(delivery_invoices_object);
			}					
		}

		// updateView reads deliveryInvoicesObject throughout, so it has to be set before this
		// call.
		updateView();

		button_go_further_from_company.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				submitAddressForm();
			}
		});
		
		/**
		 * update text labels
		 */

		button_go_further_from_company.setText(AppController.getInstance().getAppResources().optJSONObject("delivery_invoice").optJSONObject("continue_btn").optString("title"));


		return pageView;
	}


	@Override
	public void onDestroy() {
		// Cancels every request queued under this fragment's TAG, so Volley delivers no response
		// to handleCartCheckoutResponse once the fragment is destroyed.
		AppController.getInstance().cancelPendingRequests(TAG);
		super.onDestroy();
	}





	/**
	 * Builds the query by appending to the "cartCheckoutUrl" argument; for example "?a=1" plus a
	 * company field keyed "company" holding "ACME SRL" becomes
	 * "?a=1&InvoiceInfo[company]=ACME+SRL", because URLEncoder turns spaces into '+' while the
	 * brackets stay literal.
	 */
	protected void submitAddressForm() {
		//user clicked continue, so ready to send command to server to receive checkout info
		//use cartCheckoutUrl string as starter string and just add the fields we want

		String invoiceCheckoutParams = getArguments().getString("cartCheckoutUrl");

		try {
			// Only visible fields are sent, so fields hidden by updateView are left out of the
			// request; their tags were set there from the config's "key".
			if(company.getVisibility() == View.VISIBLE){
				invoiceCheckoutParams += "&InvoiceInfo[" + URLEncoder.encode(company.getTag().toString(),"UTF-8") + "]=" + URLEncoder.encode(company.getText().toString(),"UTF-8");
			}
			if(cui.getVisibility() == View.VISIBLE){
				invoiceCheckoutParams += "&InvoiceInfo[" + URLEncoder.encode(cui.getTag().toString(),"UTF-8") + "]=" + URLEncoder.encode(cui.getText().toString(),"UTF-8");
			}
			if(reg_com.getVisibility() == View.VISIBLE){
				invoiceCheckoutParams += "&InvoiceInfo[" + URLEncoder.encode(reg_com.getTag().toString(),"UTF-8") + "]=" + URLEncoder.encode(reg_com.getText().toString(),"UTF-8");
			}
			if(bank.getVisibility() == View.VISIBLE){
				invoiceCheckoutParams += "&InvoiceInfo[" + URLEncoder.encode(bank.getTag().toString(),"UTF-8") + "]=" + URLEncoder.encode(bank.getText().toString(),"UTF-8");
			}
			if(bank_account.getVisibility() == View.VISIBLE){
				invoiceCheckoutParams += "&InvoiceInfo[" + URLEncoder.encode(bank_account.getTag().toString(),"UTF-8") + "]=" + URLEncoder.encode(bank_account.getText().toString(),"UTF-8");
			}
			if(street_address_1.getVisibility() == View.VISIBLE){
				invoiceCheckoutParams += "&InvoiceInfo[" + URLEncoder.encode(street_address_1.getTag().toString(),"UTF-8") + "]=" + URLEncoder.encode(street_address_1.getText().toString(),"UTF-8");
			}
			if(street_address_2.getVisibility() == View.VISIBLE){
				invoiceCheckoutParams += "&InvoiceInfo[" + URLEncoder.encode(street_address_2.getTag().toString(),"UTF-8") + "]=" + URLEncoder.encode(street_address_2.getText().toString(),"UTF-8");
			}
			if(city.getVisibility() == View.VISIBLE){
				invoiceCheckoutParams += "&InvoiceInfo[" + URLEncoder.encode(city.getTag().toString(),"UTF-8") + "]=" + URLEncoder.encode(city.getText().toString(),"UTF-8");
			}
			if(spinner_states.getVisibility() == View.VISIBLE){
				// The spinner sends the selected option's "value", not the label the user sees,
				// looked up by position in the options array.
				invoiceCheckoutParams += "&InvoiceInfo[" + URLEncoder.encode(spinner_states.getTag().toString(),"UTF-8") + "]=" + URLEncoder.encode(getStateIdFromPosition(spinner_states.getSelectedItemPosition()),"UTF-8");
			}
		} catch (UnsupportedEncodingException e) {
			// UTF-8 is always available on Java, so this is not expected to run; if it did, the
			// parameters appended so far would still be sent.
			e.printStackTrace();
		}

		// The relative path plus parameters goes through the rest helpers, and the request uses
		// whatever getFinalUrl returns.
		String URL = "cart_checkout" + invoiceCheckoutParams;

		AppController.getInstance().getRestHelpers().setFinalUrl(URL);

		// With a null request body, Volley's JsonObjectRequest issues a GET.
		JsonObjectRequest req = new JsonObjectRequest(AppController.getInstance().getRestHelpers().getFinalUrl(), null,
				new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				AppController.getInstance().getCustomLoadingIndicator().stop();
				handleCartCheckoutResponse(response);


			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// On failure the indicator is stopped and the error logged; the user stays on the
				// form and can press continue again.
				AppController.getInstance().getCustomLoadingIndicator().stop();
				VolleyLog.e("Error: ", error.getMessage());
			}
		});

		// Adding request to request queue
		AppController.getInstance().getCustomLoadingIndicator().start(getActivity());
		// Queued under TAG so onDestroy can cancel it.
		AppController.getInstance().addToRequestQueue(req,TAG);
	}

	/**
	 * optString returns "" for a missing key and "null" for a JSON null, hence the "null"
	 * comparisons. The empty-cart messages are shown but do not stop the flow, while either error
	 * key below blocks navigation.
	 */
	protected void handleCartCheckoutResponse(JSONObject jsResponse) {
		//check for errors
		if((jsResponse.optString("empty_cart_message").compareToIgnoreCase("null") != 0)  && (jsResponse.optString("empty_cart_message") != null) && !(jsResponse.optString("empty_cart_message").isEmpty())){
			Utils_Local.showErrorMessage(jsResponse.optString("empty_cart_message"), getActivity(),true);
		}else if((jsResponse.optString("cart_is_empty_msg").compareToIgnoreCase("null") != 0)  && (jsResponse.optString("cart_is_empty_msg") != null) && !(jsResponse.optString("cart_is_empty_msg").isEmpty())){
			Utils_Local.showErrorMessage(jsResponse.optString("cart_is_empty_msg"), getActivity(),true);
		}
		// "delivery_invoice_error" takes precedence over "error"; when both are present, only the
		// first is shown.
		if(!jsResponse.optString("delivery_invoice_error").isEmpty() && jsResponse.optString("delivery_invoice_error").compareToIgnoreCase("null") != 0){
			Utils_Local.showErrorMessage(jsResponse.optString("delivery_invoice_error"), getActivity(),false);
		}else if(!jsResponse.optString("error").isEmpty() && jsResponse.optString("error").compareToIgnoreCase("null") != 0){
			Utils_Local.showErrorMessage(jsResponse.optString("error"), getActivity(),false);
		}else{

			// Trimmed, case-insensitive match, so " Credit Card " selects the web view; any other
			// payment type goes to the confirmation page.
			if(jsResponse.optString("payment_type").trim().compareToIgnoreCase("credit card") == 0){

				Bundle bundle = new Bundle();
				// The whole response is handed on as a JSON string for the next fragment to parse.
				bundle.putString("creditCardPayment", jsResponse.toString());
				//next view is web view, so load it
				MainActivity act = (MainActivity) getActivity(); 
				Fragment frag = new FragmentWebview();
				frag.setArguments(bundle);
				// Assumes the host activity is MainActivity; the cast fails with any other host.
				act.switchContent(frag);
			}else{
				Bundle bundle = new Bundle();
				// The confirmation title comes from the app resources' "thanks_page" config, not
				// from this response.
				bundle.putString("itemName", AppController.getInstance().getAppResources().optJSONObject("thanks_page").optJSONObject("layer_options").optString("title"));
				bundle.putString("orderSentResponse", jsResponse.toString());
				//next view is the order confirmation, so load it
				MainActivity act = (MainActivity) getActivity(); 
				Fragment frag = new FragmentOrderSentSuccessfully();
				frag.setArguments(bundle);
				act.switchContent(frag);
			}
		}

	}



	/**
	 * Expects the config to contain company, cui, reg_com, bank, bank_account, street_address_1,
	 * street_address_2, city and a state with options, since each lookup is dereferenced directly.
	 */
	protected void updateView() {
		// The adapter is filled first so that setSelection further down has items to select.
		updateStateIdSpinner(this.getDeliveryInvoicesObject().optJSONObject("state").optJSONArray("options"));

		// The config's "label" is used as the prefilled text, "placeholder" as the hint and "key"
		// as the tag.
		company.setText(this.getDeliveryInvoicesObject().optJSONObject("company").optString("label"));
		company.setHint(this.getDeliveryInvoicesObject().optJSONObject("company").optString("placeholder"));
		company.setTag(this.getDeliveryInvoicesObject().optJSONObject("company").optString("key"));
		// optBoolean defaults to false, so a field without "visible" is hidden; this code only
		// hides fields and never makes one visible again.
		if(!this.getDeliveryInvoicesObject().optJSONObject("company").optBoolean("visible")){
			company.setVisibility(View.GONE);
		}

		cui.setText(this.getDeliveryInvoicesObject().optJSONObject("cui").optString("label"));
		cui.setHint(this.getDeliveryInvoicesObject().optJSONObject("cui").optString("placeholder"));
		cui.setTag(this.getDeliveryInvoicesObject().optJSONObject("cui").optString("key"));
		if(!this.getDeliveryInvoicesObject().optJSONObject("cui").optBoolean("visible")){
			cui.setVisibility(View.GONE);
		}

		reg_com.setText(this.getDeliveryInvoicesObject().optJSONObject("reg_com").optString("label"));
		reg_com.setHint(this.getDeliveryInvoicesObject().optJSONObject("reg_com").optString("placeholder"));
		reg_com.setTag(this.getDeliveryInvoicesObject().optJSONObject("reg_com").optString("key"));
		if(!this.getDeliveryInvoicesObject().optJSONObject("reg_com").optBoolean("visible")){
			reg_com.setVisibility(View.GONE);
		}

		bank.setText(this.getDeliveryInvoicesObject().optJSONObject("bank").optString("label"));
		bank.setHint(this.getDeliveryInvoicesObject().optJSONObject("bank").optString("placeholder"));
		bank.setTag(this.getDeliveryInvoicesObject().optJSONObject("bank").optString("key"));
		if(!this.getDeliveryInvoicesObject().optJSONObject("bank").optBoolean("visible")){
			bank.setVisibility(View.GONE);
		}

		bank_account.setText(this.getDeliveryInvoicesObject().optJSONObject("bank_account").optString("label"));
		bank_account.setHint(this.getDeliveryInvoicesObject().optJSONObject("bank_account").optString("placeholder"));
		bank_account.setTag(this.getDeliveryInvoicesObject().optJSONObject("bank_account").optString("key"));
		if(!this.getDeliveryInvoicesObject().optJSONObject("bank_account").optBoolean("visible")){
			bank_account.setVisibility(View.GONE);
		}

		street_address_1.setText(this.getDeliveryInvoicesObject().optJSONObject("street_address_1").optString("label"));
		street_address_1.setHint(this.getDeliveryInvoicesObject().optJSONObject("street_address_1").optString("placeholder"));
		street_address_1.setTag(this.getDeliveryInvoicesObject().optJSONObject("street_address_1").optString("key"));
		if(!this.getDeliveryInvoicesObject().optJSONObject("street_address_1").optBoolean("visible")){
			street_address_1.setVisibility(View.GONE);
		}

		street_address_2.setText(this.getDeliveryInvoicesObject().optJSONObject("street_address_2").optString("label"));
		street_address_2.setHint(this.getDeliveryInvoicesObject().optJSONObject("street_address_2").optString("placeholder"));
		street_address_2.setTag(this.getDeliveryInvoicesObject().optJSONObject("street_address_2").optString("key"));
		if(!this.getDeliveryInvoicesObject().optJSONObject("street_address_2").optBoolean("visible")){
			street_address_2.setVisibility(View.GONE);
		}

		city.setText(this.getDeliveryInvoicesObject().optJSONObject("city").optString("label"));
		city.setHint(this.getDeliveryInvoicesObject().optJSONObject("city").optString("placeholder"));
		city.setTag(this.getDeliveryInvoicesObject().optJSONObject("city").optString("key"));
		if(!this.getDeliveryInvoicesObject().optJSONObject("city").optBoolean("visible")){
			city.setVisibility(View.GONE);
		}

		// Matches the state's stored "label" against the options' "value"s and falls back to
		// position 0 when none match.
		spinner_states.setSelection(getSelectedStatePosition(this.getDeliveryInvoicesObject().optJSONObject("state").optString("label"),this.getDeliveryInvoicesObject().optJSONObject("state").optJSONArray("options")));
		spinner_states.setTag(this.getDeliveryInvoicesObject().optJSONObject("state").optString("key"));

		// Every selection change re-runs the capital check on the city field.
		spinner_states.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int pos, long id) {
				disableCityIfCapital();
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				disableCityIfCapital();
			}
		});

	}




	/**
	 * If the selected state's label contains "bucuresti" or "Bucuresti", the city is forced to
	 * "Bucuresti" and the field is locked. Another state unlocks it and drops the capital's name.
	 */
	protected void disableCityIfCapital() {
		// With nothing selected the position is -1, optJSONObject returns null for it, and
		// stateName comes back null.
		String stateName = getStateNameFromPosition(spinner_states.getSelectedItemPosition());
		// no state selected, nothing to check
		if(stateName == null){
			return;
		}
		// Matching is case-sensitive on these two spellings only, so a label such as "Municipiul
		// Bucuresti" locks the city while "BUCURESTI" does not.
		if( (stateName.contains("bucuresti")) ||  (stateName.contains("Bucuresti")) ){
			city.setText("Bucuresti");
			city.setEnabled(false);
		}else if(!city.isEnabled()){
			if(city.getText().toString().equals("Bucuresti")){
				city.setText("");
			}
			city.setEnabled(true);
		}
	}




	/**
	 * The last matching index wins, and comparison is trimmed and case-insensitive; for values
	 * ["AB","B"] and input " b ", the result is 1.
	 */
	private int getSelectedStatePosition(String optString, JSONArray allCityes) {
		int selected = 0;
		for (int i = 0; i< allCityes.length(); i++){
			if (optString.trim().compareToIgnoreCase(allCityes.optJSONObject(i).optString("value")) == 0){
				selected = i;
			}
		}
		return selected;
	}




	/**
	 * The labels keep the order of the options array, so a spinner position is also an index into
	 * options, which getStateIdFromPosition and getStateNameFromPosition depend on.
	 */
	private void updateStateIdSpinner(JSONArray optJSONArray) {
		//to update the state id spinner, we only need to add the values to it
		String[] spinnerArray = new String[optJSONArray.length()];

		for (int i = 0; i < optJSONArray.length(); i++){
			spinnerArray[i] = optJSONArray.optJSONObject(i).optString("label");
		}

		ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(
				getActivity(), android.R.layout.simple_spinner_dropdown_item, spinnerArray);

		spinner_states.setAdapter(spinnerArrayAdapter);

	}

	/**
	 * Returns the option's "value", or null when the position is outside the options array.
	 */
	private String getStateIdFromPosition(int selectedItemPosition) {
		String response = null;
		if(this.getDeliveryInvoicesObject().optJSONObject("state").optJSONArray("options").optJSONObject(selectedItemPosition) != null){
			response = this.getDeliveryInvoicesObject().optJSONObject("state").optJSONArray("options").optJSONObject(selectedItemPosition).optString("value");
		}
		return response;
	}

	/**
	 * Same lookup as getStateIdFromPosition but returns the displayed "label", which
	 * disableCityIfCapital checks.
	 */
	private String getStateNameFromPosition(int selectedItemPosition) {
		String response = null;
		if(this.getDeliveryInvoicesObject().optJSONObject("state").optJSONArray("options").optJSONObject(selectedItemPosition) != null){
			response = this.getDeliveryInvoicesObject().optJSONObject("state").optJSONArray("options").optJSONObject(selectedItemPosition).optString("label");
		}
		return response;
	}

	public JSONObject getDeliveryInvoicesObject() {
		return deliveryInvoicesObject;
	}

	/**
	 * Must be called before updateView or any state lookup, all of which read this object.
	 */
	public void setDeliveryInvoicesObject(JSONObject deliveryInvoicesObject) {
		this.deliveryInvoicesObject = deliveryInvoicesObject;
	}

}
