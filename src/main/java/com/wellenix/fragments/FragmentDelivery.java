/*
 * Drives the delivery-address step of checkout. When its view is created it logs a screen view and
 * asks the server for delivery settings. The response decides which fields are shown, gives each
 * field the parameter key it is sent under, fills the saved-address and state spinners, and
 * prefills the form from a saved address. Choosing a saved address refills the form, and choosing
 * a state can lock the city. The continue button sends the visible fields as URL-encoded query
 * parameters of a cart checkout request. Its response leads to an error message or to the invoice,
 * card-payment or order-confirmation screen.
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
import android.widget.CheckBox;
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
import com.pelrotor.eventyalibrary.helpers.Utils;
import com.wellenix.AppController;
import com.wellenix.MainActivity;
import com.wellenix.R;
import com.wellenix.helpers.Utils_Local;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class FragmentDelivery extends SherlockFragment{
	private Spinner spinner_addresses;
	private Spinner spinner_states;
	/**
	 * Query string built by submitAddressForm: "?order_invoice=yes" or "=no", then one
	 * "&DeliveryAddress[key]=value" pair per visible field; the invoice screen also receives it.
	 */
	private String deliveryCheckoutParams;
	
	private EditText first_name;
	private EditText last_name;
	private EditText street_address_1;
	private EditText street_address_2;
	private EditText postal_code;
	private EditText city;
	private EditText phone;
	private CheckBox require_invoice;
	
	private Button button_go_further_from_delivery;
	/**
	 * The "delivery" section of the settings response; fillFieldsWithSelectedAddress reads it
	 * again each time a saved address is picked.
	 */
	private JSONObject deliveryObject;
	/**
	 * The "delivery_invoices" section of the settings response, passed on as a string when the
	 * invoice screen is opened.
	 */
	private JSONObject deliveryInvoicesObject;
	/**
	 * Tag put on every Volley request this fragment queues, so onDestroy can cancel all of them in
	 * one call.
	 */
	private String TAG = FragmentDelivery.class.getName();
	/**
	 * State options from the settings response, each with a "value" id and a "label"; because the
	 * state spinner is built from the same array, spinner position i always maps to entry i here.
	 */
	private JSONArray allCityes;
	
	public FragmentDelivery() {
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View pageView = inflater.inflate(R.layout.fragment_delivery, null);
		
		// Reports a screen view, passing the screen name in the "&cd" parameter.
		Tracker  t = GoogleAnalytics.getInstance(getActivity()).getTracker(getResources().getString(R.string.ga_trackingId));
		HashMap<String, String> gaProperties = new HashMap<String, String>();
		gaProperties.put("&cd", "Android: Delivery Address");
		t.send(MapBuilder.createAppView().setAll(gaProperties).build());
		
		spinner_addresses = (Spinner)pageView.findViewById(R.id.spinner_addresses);
		spinner_states = (Spinner)pageView.findViewById(R.id.spinner_states);
		first_name = (EditText)pageView.findViewById(R.id.first_name);
		last_name = (EditText)pageView.findViewById(R.id.last_name);
		street_address_1 = (EditText)pageView.findViewById(R.id.street_address_1);
		street_address_2 = (EditText)pageView.findViewById(R.id.street_address_2);
		postal_code = (EditText)pageView.findViewById(R.id.postal_code);
		city = (EditText)pageView.findViewById(R.id.city);
		phone = (EditText)pageView.findViewById(R.id.phone);
		require_invoice = (CheckBox)pageView.findViewById(R.id.require_invoice);
		button_go_further_from_delivery = (Button)pageView.findViewById(R.id.button_go_further_from_delivery);
		//load the field settings from the server; the response decides which fields are shown
		makeFiledsCall();
		
		button_go_further_from_delivery.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				submitAddressForm();
			}
		});
		// The checkbox and button labels come from the app-wide resources under "delivery", not
		// from the settings request, so they can be set before that request answers.
		require_invoice.setText(AppController.getInstance().getAppResources().optJSONObject("delivery").optJSONObject("invoice_check_input").optString("label"));
		button_go_further_from_delivery.setText(AppController.getInstance().getAppResources().optJSONObject("delivery").optJSONObject("continue_btn").optString("label"));
			
		return pageView;
	}
	
	@Override
	public void onDestroy() {
		// Cancelling by tag means no response listener runs after this fragment is gone, so none
		// of them touches its views.
		AppController.getInstance().cancelPendingRequests(TAG);
		super.onDestroy();
	}

	/**
	 * Reads each field's tag as its parameter name and adds only visible fields, so fields the
	 * server hid are never sent; e.g. invoice unchecked and a visible first name tagged "fname"
	 * holding "Ana Maria" give "?order_invoice=no&DeliveryAddress[fname]=Ana+Maria".
	 */
	protected void submitAddressForm() {
		// Assigning rather than appending starts the string afresh on every submit, so parameters
		// from an earlier tap do not pile up.
		deliveryCheckoutParams = require_invoice.isChecked() ? "?order_invoice=yes"  : "?order_invoice=no";
		try {
			if(first_name.getVisibility() == View.VISIBLE){
				
				deliveryCheckoutParams += "&DeliveryAddress[" + URLEncoder.encode(first_name.getTag().toString(), "UTF-8") + "]=" + URLEncoder.encode(first_name.getText().toString(),"UTF-8");	
			}
			if(last_name.getVisibility() == View.VISIBLE){
				
				deliveryCheckoutParams += "&DeliveryAddress[" + URLEncoder.encode(last_name.getTag().toString(), "UTF-8") + "]=" + URLEncoder.encode(last_name.getText().toString(),"UTF-8");	
			}
			if(street_address_1.getVisibility() == View.VISIBLE){
				
				deliveryCheckoutParams += "&DeliveryAddress[" + URLEncoder.encode(street_address_1.getTag().toString(), "UTF-8") + "]=" + URLEncoder.encode(street_address_1.getText().toString(),"UTF-8");	
			}
			if(street_address_2.getVisibility() == View.VISIBLE){
				
				deliveryCheckoutParams += "&DeliveryAddress[" + URLEncoder.encode(street_address_2.getTag().toString(), "UTF-8") + "]=" + URLEncoder.encode(street_address_2.getText().toString(),"UTF-8");	
			}
			if(postal_code.getVisibility() == View.VISIBLE){
				
				deliveryCheckoutParams += "&DeliveryAddress[" + URLEncoder.encode(postal_code.getTag().toString(), "UTF-8") + "]=" + URLEncoder.encode(postal_code.getText().toString(),"UTF-8");	
			}
			if(spinner_states.getVisibility() == View.VISIBLE){
				
				// For the state, the selected entry's "value" id is sent, not the label shown in
				// the spinner.
				deliveryCheckoutParams += "&DeliveryAddress[" + URLEncoder.encode(spinner_states.getTag().toString(), "UTF-8") + "]=" + URLEncoder.encode(getStateIdFromPosition(spinner_states.getSelectedItemPosition()),"UTF-8");	
			}
			if(city.getVisibility() == View.VISIBLE){
				
				deliveryCheckoutParams += "&DeliveryAddress[" + URLEncoder.encode(city.getTag().toString(), "UTF-8") + "]=" + URLEncoder.encode(city.getText().toString(),"UTF-8");	
			}
			if(phone.getVisibility() == View.VISIBLE){
				
				deliveryCheckoutParams += "&DeliveryAddress[" + URLEncoder.encode(phone.getTag().toString(), "UTF-8") + "]=" + URLEncoder.encode(phone.getText().toString(),"UTF-8");	
			}
			
		} catch (UnsupportedEncodingException e) {
			// UTF-8 is a charset every Java platform must support, so this branch is not expected
			// to run.
			e.printStackTrace();
		}
		// The endpoint name is stored in the shared REST helper and read back from it just below,
		// so setFinalUrl must come before getFinalUrl.
		String URL = "cart_checkout" + this.deliveryCheckoutParams;
		
		AppController.getInstance().getRestHelpers().setFinalUrl(URL);
		Utils.printLongLog(TAG,AppController.getInstance().getRestHelpers().getFinalUrl());
		JsonObjectRequest req = new JsonObjectRequest(AppController.getInstance().getRestHelpers().getFinalUrl(), null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                    	Utils.printLongLog(TAG,response.toString());
                    	AppController.getInstance().getCustomLoadingIndicator().stop();
                    	if(response != null){
                    		// Reads the field when the response arrives, which is the string built
                    		// for this request unless another submit has replaced it.
                    		handleCartCheckoutResponse(response, deliveryCheckoutParams);
                    		
                    	}
                    }
                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                    	AppController.getInstance().getCustomLoadingIndicator().stop();
                        VolleyLog.e("Error: ", error.getMessage());
                    }
                });
			// The loading indicator is started just before queueing, and both the success and the
			// error listener stop it.
			AppController.getInstance().getCustomLoadingIndicator().start(getActivity());
			AppController.getInstance().addToRequestQueue(req, TAG);
	}

	/**
	 * The two empty-cart checks form a separate chain from the one below, so showing an empty-cart
	 * message does not stop the delivery-error check or the navigation that follows.
	 */
	protected void handleCartCheckoutResponse(JSONObject jsResponse, String deliveryCheckoutParams) {
		// A message counts only when it is non-empty and not the text "null" in any letter case;
		// optString yields "" for a missing key, so an absent key shows nothing.
		if(jsResponse.optString("empty_cart_message").compareToIgnoreCase("null") != 0 && jsResponse.optString("empty_cart_message") != null && !jsResponse.optString("empty_cart_message").isEmpty()){
			Utils_Local.showErrorMessage(jsResponse.optString("empty_cart_message"), getActivity(), true);
		}else if(jsResponse.optString("cart_is_empty_msg").compareToIgnoreCase("null") != 0 && jsResponse.optString("cart_is_empty_msg") != null && !jsResponse.optString("cart_is_empty_msg").isEmpty()){
			Utils_Local.showErrorMessage(jsResponse.optString("cart_is_empty_msg"), getActivity(), true);
		}
		
		
		// A delivery error shows a message and stops here; the invoice, card and confirmation
		// branches run only without one.
		if(!jsResponse.optString("delivery_error").isEmpty() && jsResponse.optString("delivery_error").compareToIgnoreCase("null") != 0){
			Utils_Local.showErrorMessage(jsResponse.optString("delivery_error"), getActivity(), false);
		}
		else if(this.require_invoice.isChecked()){
			Bundle bundle = new Bundle();
			bundle.putString("itemName", AppController.getInstance().getAppResources().optJSONObject("delivery_invoice").optJSONObject("layer_options").optString("title"));
			bundle.putString("cartCheckoutUrl", deliveryCheckoutParams);
			bundle.putString("delivery_invoices", deliveryInvoicesObject.toString());
			MainActivity act  = (MainActivity)getActivity();
	        Fragment fragment = new FragmentInvoice();
	        fragment.setArguments(bundle);
	        act.switchContent(fragment);
		}else if(jsResponse.optString("payment_type").trim().compareToIgnoreCase("credit card") == 0){
			Bundle bundle = new Bundle();
			bundle.putString("creditCardPayment", jsResponse.toString());
			MainActivity act  = (MainActivity)getActivity();
	        Fragment fragment = new FragmentWebview();
	        fragment.setArguments(bundle);
	        act.switchContent(fragment);
		}else{
			Bundle bundle = new Bundle();
			bundle.putString("itemName", AppController.getInstance().getAppResources().optJSONObject("thanks_page").optJSONObject("layer_options").optString("title"));
			bundle.putString("orderSentResponse", jsResponse.toString());
			MainActivity act  = (MainActivity)getActivity();
	        Fragment fragment = new FragmentOrderSentSuccessfully();
	        fragment.setArguments(bundle);
	        act.switchContent(fragment);
			
		}
	}

	/**
	 * Fetches the field settings; a success calls updateView, while an error only stops the
	 * indicator and logs, so the fields keep their layout defaults.
	 */
	private void makeFiledsCall() {
		AppController.getInstance().getRestHelpers().setFinalUrl("cart_get_delivery_settings");
		Utils.printLongLog(TAG, AppController.getInstance().getRestHelpers().getFinalUrl());
		
		JsonObjectRequest req = new JsonObjectRequest(AppController.getInstance().getRestHelpers().getFinalUrl(), null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                    	AppController.getInstance().getCustomLoadingIndicator().stop();
                    	updateView(response);
                    	Utils.printLongLog(TAG,response.toString());
                    }
                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                    	AppController.getInstance().getCustomLoadingIndicator().stop();
                        VolleyLog.e("Error: ", error.getMessage());
                    }
                });
			AppController.getInstance().getCustomLoadingIndicator().start(getActivity());
			AppController.getInstance().addToRequestQueue(req, TAG);
		
	}
	
	/**
	 * Order matters here: the adapters and allCityes must be in place before
	 * fillFieldsWithSelectedAddress, because it selects spinner positions and maps the state id
	 * through allCityes.
	 */
	protected void updateView(final JSONObject jsResponse) {
		this.deliveryObject = jsResponse.optJSONObject("delivery");
        this.deliveryInvoicesObject = jsResponse.optJSONObject("delivery_invoices");
        
        initAddressSpinner(deliveryObject.optJSONObject("addresses"));
        inflateAddressSpinner(deliveryObject.optJSONObject("addresses").optJSONArray("options"));
        updateFirstName(deliveryObject.optJSONObject("first_name"));
        updateLastName(deliveryObject.optJSONObject("last_name"));
        updateStreetAddress_1(deliveryObject.optJSONObject("street_address_1"));
        updateStreetAddress_2(deliveryObject.optJSONObject("street_address_2"));
        updatePostalCode(deliveryObject.optJSONObject("postal_code"));
        updateStateId(deliveryObject.optJSONObject("state"));
        updateStateIdSpinner(deliveryObject.optJSONObject("state").optJSONArray("options"));
        updateCity(deliveryObject.optJSONObject("city"));
        updatePhone(deliveryObject.optJSONObject("phone"));
        // Assigned before the prefill below, since getSelectedStatePosition walks this array.
        this.allCityes = deliveryObject.optJSONObject("state").optJSONArray("options");
        //in case the user has completed his data
        fillFieldsWithSelectedAddress(-1, this.deliveryObject);
        //in case we are modifying
        spinner_addresses.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
    	{		    
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int pos, long id) {
				fillFieldsWithSelectedAddress(pos, FragmentDelivery.this.deliveryObject);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				// Checks "selected_item" at the top level of the full settings response, which the
				// listener keeps through the final parameter.
				if(jsResponse.optJSONObject("selected_item") != null){
					fillFieldsWithSelectedAddress(-1, FragmentDelivery.this.deliveryObject);
				}
				
			}
    	});
        
        spinner_states.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
		{		    
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int pos, long id) {
				// Both callbacks run the same check, so the city field follows the state whether
				// or not an item is selected.
				disableCityIfCapital();
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				disableCityIfCapital();
		}
		});
        
        
	}

	/**
	 * The check matches a state label containing "bucuresti" in either of the two cases tested. It
	 * then fixes the city text and locks the field; another state unlocks it and drops the
	 * capital's name (a city an address filled in stays).
	 */
	protected void disableCityIfCapital() {
		// The label is looked up in allCityes at the selected position; e.g. a label "Municipiul
		// Bucuresti" contains "Bucuresti", so the city becomes "Bucuresti" and is locked.
		if(getStateNameFromPosition(spinner_states.getSelectedItemPosition()).contains("bucuresti") || getStateNameFromPosition(spinner_states.getSelectedItemPosition()).contains("Bucuresti")){
			city.setText("Bucuresti");
			city.setEnabled(false);
		}else if(!city.isEnabled()){
			if(city.getText().toString().equals("Bucuresti")){
				city.setText("");
			}
			city.setEnabled(true);
		}
			
	}

	private void emptyAllFields() {
		spinner_addresses.setSelection(0);
		spinner_states.setSelection(0);
		first_name.setText("");
		last_name.setText("");
		street_address_1.setText("");
		street_address_2.setText("");
		city.setText("");
		phone.setText("");
	}

	/**
	 * A position of -1 means: find the address option whose "value" equals "selected_address".
	 * Both sides are trimmed and the match is case-sensitive. If several match, the last one wins;
	 * if none does, the first option is shown, as the address spinner shows it.
	 * Each option holds a "data" object with one entry per field, and that entry holds a "value".
	 */
	private void fillFieldsWithSelectedAddress(int position,JSONObject deliveryObject){
		JSONObject selectedItem = new JSONObject();
		if(position == -1){
			selectedItem = deliveryObject.optJSONObject("addresses").optJSONArray("options").optJSONObject(0);
			position = 0;
			// E.g. option values "12", "15", "15" with selected_address " 15": after trimming,
			// indices 1 and 2 match, so position ends at 2.
			for (int i = 0; i < deliveryObject.optJSONObject("addresses").optJSONArray("options").length(); i++) {
				if(deliveryObject.optJSONObject("addresses").optJSONArray("options").optJSONObject(i).optString("value").trim()
						.compareTo(deliveryObject.optString("selected_address").trim()) == 0){
					selectedItem = deliveryObject.optJSONObject("addresses").optJSONArray("options").optJSONObject(i);
					position = i;
				}
			}
		}else{
			selectedItem = deliveryObject.optJSONObject("addresses").optJSONArray("options").optJSONObject(position);
		}
		spinner_addresses.setSelection(position);
		// The address's state id is turned into a spinner position through allCityes; an id with
		// no match selects the first state.
		spinner_states.setSelection(getSelectedStatePosition(selectedItem.optJSONObject("data").optJSONObject("state").optString("value"), allCityes));
		first_name.setText(selectedItem.optJSONObject("data").optJSONObject("first_name").optString("value"));
		last_name.setText(selectedItem.optJSONObject("data").optJSONObject("last_name").optString("value"));
		street_address_1.setText(selectedItem.optJSONObject("data").optJSONObject("street_address_1").optString("value"));
		street_address_2.setText(selectedItem.optJSONObject("data").optJSONObject("street_address_2").optString("value"));
		postal_code.setText(selectedItem.optJSONObject("data").optJSONObject("postal_code").optString("value"));
		city.setText(selectedItem.optJSONObject("data").optJSONObject("city").optString("value"));
		phone.setText(selectedItem.optJSONObject("data").optJSONObject("phone").optString("value"));
	}
	
	/**
	 * Returns the last index whose "value" equals the trimmed id, ignoring case, or 0 if none
	 * does; only the argument is trimmed, so "7 " matches "7" at index 1 of ["3","7"].
	 */
	private int getSelectedStatePosition(String optString,	JSONArray array) {
		int toReturn = 0; 
		for (int i = 0; i < array.length(); i++) {
			if(optString.trim().compareToIgnoreCase(array.optJSONObject(i).optString("value")) == 0){
				toReturn = i;
			}
		}
		return toReturn;
	}

	/**
	 * Returns null when no entry exists at the position, as with the spinner's -1 when nothing is
	 * selected, since optJSONObject gives null out of range.
	 */
	private String getStateIdFromPosition(int selectedItemPosition) {
		String toReturn = null;
		if(allCityes.optJSONObject(selectedItemPosition) != null){
			toReturn = allCityes.optJSONObject(selectedItemPosition).optString("value");
		}
		return toReturn;
	}
	
	/**
	 * Same lookup as getStateIdFromPosition, but returns the shown "label" instead of the id.
	 */
	private String getStateNameFromPosition(int selectedItemPosition) {
		String toReturn = null;
		if(allCityes.optJSONObject(selectedItemPosition) != null){
			toReturn = allCityes.optJSONObject(selectedItemPosition).optString("label");
		}
		return toReturn;
	}

	/**
	 * Labels are added in array order, so spinner position i is options index i, which
	 * fillFieldsWithSelectedAddress relies on when it is given a position.
	 */
	private void inflateAddressSpinner(JSONArray allAddressesJSONArray) {
		String[] spinnerArray = new String[allAddressesJSONArray.length()];
		for (int i = 0; i < allAddressesJSONArray.length(); i++) {
			spinnerArray[i] = allAddressesJSONArray.optJSONObject(i).optString("label");
		}
		ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_dropdown_item, spinnerArray);
		spinner_addresses.setAdapter(spinnerArrayAdapter);
	}

	/**
	 * Built from the same "options" array that updateView keeps in allCityes, keeping the
	 * positions aligned.
	 */
	private void updateStateIdSpinner(JSONArray optJSONArray) {
		String[] spinnerArray = new String[optJSONArray.length()];
		for (int i = 0; i < optJSONArray.length(); i++) {
			spinnerArray[i] = optJSONArray.optJSONObject(i).optString("label");
		}
		ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_dropdown_item, spinnerArray);
		spinner_states.setAdapter(spinnerArrayAdapter);
	}

	/**
	 * A missing "visible" flag reads as false and hides the field; the "key" stored as the tag
	 * becomes the parameter name in submitAddressForm, and the hint comes from "placeholder".
	 */
	private void updatePhone(JSONObject _phone) {
		if(_phone.optBoolean("visible")){
			phone.setVisibility(View.VISIBLE);
		}else{
			phone.setVisibility(View.GONE);
		}
		phone.setTag(_phone.optString("key"));
		phone.setHint(_phone.optString("placeholder"));
		
		
	}

	private void updateCity(JSONObject _city) {
		if(_city.optBoolean("visible")){
			city.setVisibility(View.VISIBLE);
		}else{
			city.setVisibility(View.GONE);
		}
		city.setTag(_city.optString("key"));
		city.setHint(_city.optString("placeholder"));
	}

	/**
	 * The state spinner gets no hint; its tag is used as the parameter name for the selected state
	 * id.
	 */
	private void updateStateId(JSONObject _state_id) {
		if(_state_id.optBoolean("visible")){
			spinner_states.setVisibility(View.VISIBLE);
		}else{
			spinner_states.setVisibility(View.GONE);
		}
		spinner_states.setTag(_state_id.optString("key"));
	}

	private void updatePostalCode(JSONObject _postal_code) {
		if(_postal_code.optBoolean("visible")){
			postal_code.setVisibility(View.VISIBLE);
		}else{
			postal_code.setVisibility(View.GONE);
		}
		postal_code.setTag(_postal_code.optString("key"));
		postal_code.setHint(_postal_code.optString("placeholder"));
	}
	
	private void updateStreetAddress_2(JSONObject _street_address_2) {
		if(_street_address_2.optBoolean("visible")){
			street_address_2.setVisibility(View.VISIBLE);
		}else{
			street_address_2.setVisibility(View.GONE);
		}
		street_address_2.setTag(_street_address_2.optString("key"));
		street_address_2.setHint(_street_address_2.optString("placeholder"));
		
	}

	private void updateStreetAddress_1(JSONObject _street_address_1) {
		if(_street_address_1.optBoolean("visible")){
			street_address_1.setVisibility(View.VISIBLE);
		}else{
			street_address_1.setVisibility(View.GONE);
		}
		street_address_1.setTag(_street_address_1.optString("key"));
		street_address_1.setHint(_street_address_1.optString("placeholder"));
	}

	private void updateLastName(JSONObject _last_name) {
		if(_last_name.optBoolean("visible")){
			last_name.setVisibility(View.VISIBLE);
		}else{
			last_name.setVisibility(View.GONE);
		}
		last_name.setTag(_last_name.optString("key"));
		last_name.setHint(_last_name.optString("placeholder"));	
	}

	private void updateFirstName(JSONObject _first_name) {
		if(_first_name.optBoolean("visible")){
			first_name.setVisibility(View.VISIBLE);
		}else{
			first_name.setVisibility(View.GONE);
		}
		first_name.setTag(_first_name.optString("key"));
		first_name.setHint(_first_name.optString("placeholder"));	
	}

	/**
	 * The address spinner's visibility and tag come from the server, but submitAddressForm never
	 * sends it; only the fields it fills are sent.
	 */
	private void initAddressSpinner(JSONObject _addresses) {
		if(_addresses.optBoolean("visible")){
			spinner_addresses.setVisibility(View.VISIBLE);
		}else{
			spinner_addresses.setVisibility(View.GONE);
		}
		spinner_addresses.setTag(_addresses.optString("key"));
		
	}

}
