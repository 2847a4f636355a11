/*
 * Builds the change-password form, reports a screen view to Google Analytics, and fills the hints
 * and button label from the shared resources JSON held by AppController. If the current user
 * record says the user has no password, the current-password field is hidden. Tapping save runs
 * validateAndModifyPassword, which URL-encodes the field values into a form body and posts it on
 * AppController's Volley queue under TAG. The loading indicator is started before queuing and
 * stopped in both callbacks. A reply goes to parseResponse, which shows the server's errors, or a
 * success popup and empties the fields. onDestroy asks AppController to cancel whatever is still
 * pending under TAG.
 */
package com.wellenix.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.actionbarsherlock.app.SherlockFragment;
import com.android.volley.Request;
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
import java.util.Map;

import org.json.JSONObject;

public class FragmentModifyPassword extends SherlockFragment {

	private Button button_save_data;
	/**
	 * When the user has no password, userCurrentPassword is hidden and its text is never sent,
	 * because validateAndModifyPassword checks the same getUserHasPassword flag.
	 */
	private EditText userCurrentPassword, userNewPassword, userNewPasswordConfirmation;
	
	//this will be used for request cancel
	private String TAG = FragmentModifyPassword.class.getName();
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);

		View pageView = inflater.inflate(R.layout.fragment_modify_password, null);
		
		// get the tracker
		Tracker easyTracker = GoogleAnalytics.getInstance(getActivity()).getTracker(getResources().getString(R.string.ga_trackingId));
		
		// screen name
		Map<String,String> customDimesion = new HashMap<String,String>();
		customDimesion.put("&cd", "Android: Change password");
		
		// send app view
		easyTracker.send(MapBuilder.createAppView().setAll(customDimesion).build());
		
		userCurrentPassword = (EditText) pageView.findViewById(R.id.userCurrentPassword);
		userCurrentPassword.setTypeface(MainActivity.tf);
		
		userNewPassword = (EditText) pageView.findViewById(R.id.userNewPassword);
		userNewPassword.setTypeface(MainActivity.tf);
		
		userNewPasswordConfirmation = (EditText) pageView.findViewById(R.id.userNewPasswordConfirmation);
		userNewPasswordConfirmation.setTypeface(MainActivity.tf);
		
		button_save_data = (Button) pageView.findViewById(R.id.button_save_data);
		
		// This test must match the one in validateAndModifyPassword: one decides whether the field
		// is shown, the other whether its value goes into the body.
		if(!AppController.getInstance().getCurrentUser().getUserHasPassword())
			userCurrentPassword.setVisibility(View.GONE);
		
		button_save_data.setOnClickListener(new View.OnClickListener() {
			
	    	public void onClick(View v) {
	    		validateAndModifyPassword();
	    	}
	    });
		
		//setHint to edittexts
		userCurrentPassword.setHint(AppController.getInstance().getAppResources().optJSONObject("user_account").optJSONObject("change_password_view").optJSONObject("current_password_input").optString("placeholder"));
		// Each label sits in the resources JSON under user_account, then change_password_view,
		// then an object per input, so those objects must be present before this view is built.
		userNewPassword.setHint(AppController.getInstance().getAppResources().optJSONObject("user_account").optJSONObject("change_password_view").optJSONObject("password_input").optString("placeholder"));
		userNewPasswordConfirmation.setHint(AppController.getInstance().getAppResources().optJSONObject("user_account").optJSONObject("change_password_view").optJSONObject("repeat_password_input").optString("placeholder"));
		
		button_save_data.setText(AppController.getInstance().getAppResources().optJSONObject("user_account").optJSONObject("change_password_view").optJSONObject("save_btn").optString("label"));
		
		return pageView;
	}
	
	public void onDestroy() {
		// Cancels by the same TAG the request was queued with, before the fragment is torn down.
		AppController.getInstance().cancelPendingRequests(TAG);
		
	    super.onDestroy();
    }
	
	/**
	 * encode the entered passwords and send the change password request
	 * 
	 * */
	protected void validateAndModifyPassword() {
		// Each value is encoded on its own, so & or = inside a password can't split the form body;
		// for example a&b is sent as a%26b. UTF-8 is a charset every Java platform must support,
		// so the catch blocks are not expected to run; if one did, the raw text would be kept.
		String currentPassword = userCurrentPassword.getText().toString();
		try {
			currentPassword = URLEncoder.encode(currentPassword, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		String newPassword = userNewPassword.getText().toString();
		try {
			newPassword = URLEncoder.encode(newPassword, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		String newPasswordConfirmation = userNewPasswordConfirmation.getText().toString();
		try {
			newPasswordConfirmation = URLEncoder.encode(newPasswordConfirmation, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// With a password, the body starts with the current-password pair, as in
		// current_password=old&password=n1&retype_password=n1. Without one, it starts with the
		// separator, as in &password=n1&retype_password=n1.
		if(AppController.getInstance().getCurrentUser().getUserHasPassword()) {
			currentPassword = "current_password="+currentPassword;
		} else {
			currentPassword = "";
		}
		// This endpoint key is stored in the shared rest helper by setFinalUrl and read straight
		// back with getFinalUrl, so those two calls must stay next to each other and in this
		// order.
		String URL = "user_change_password";
		// the passwords go in the POST body, not in the URL
		final String body = currentPassword +"&password="+ newPassword +"&retype_password="+ newPasswordConfirmation;
		
		// set the final url
		AppController.getInstance().getRestHelpers().setFinalUrl(URL);
		
		// The JSON request body is null; the anonymous subclass overrides the content type and
		// body so the form string is sent instead, while the reply is still parsed as a JSON
		// object.
		JsonObjectRequest req = new JsonObjectRequest(Request.Method.POST, AppController.
				getInstance().getRestHelpers().getFinalUrl(), null,
	            new Response.Listener<JSONObject>() {
	                @Override
	                public void onResponse(JSONObject response) {
	                	 //hide loading
 	                    AppController.getInstance().getCustomLoadingIndicator().stop();
 	                    // Server-side validation failures arrive here as normal JSON replies, so
 	                    // parseResponse, not the error listener, has to tell success from failure.
 	                    parseResponse(response);
	                }
	            }, new Response.ErrorListener() {
	                @Override
	                public void onErrorResponse(VolleyError error) {
	                	//hide loading
	                    AppController.getInstance().getCustomLoadingIndicator().stop();
	                	// show validation errors
						Utils_Local.showErrorMessage(error.getMessage(), getActivity(), false);	
						
	                	VolleyLog.e("Error: ", error.getMessage());
	                	
	                }
	            }) {
	                @Override
	                public String getBodyContentType() {
	                    return "application/x-www-form-urlencoded; charset=UTF-8";
	                }

	                @Override
	                public byte[] getBody() {
	                    // Returns the form string built above; the anonymous class can capture it
	                    // because body is final.
	                    return body.getBytes();
	                }
	            };
	 
	        // Adding request to request queue
		//start loading
	 	AppController.getInstance().getCustomLoadingIndicator().start(getActivity());
	 	// The TAG here is what lets onDestroy find and cancel this request.
	 	AppController.getInstance().addToRequestQueue(req,TAG);
	}
	
	private void parseResponse(JSONObject jsonResponse) {
		
		if(jsonResponse != null)
		{
			// Success only when the error value reads as the text null, ignoring case, which is
			// what a JSON null gives; any other value, including a missing key that gives an empty
			// string, takes the error path.
			if(jsonResponse.optString("error").compareToIgnoreCase("null") != 0)
			{
				// An error array shows one message per entry; any other error value is shown whole
				// as a single message.
				if(jsonResponse.optJSONArray("error") != null && jsonResponse.optJSONArray("error").length() > 0)
					for (int i=0; i<jsonResponse.optJSONArray("error").length(); i++ ) {
						Utils_Local.showErrorMessage(jsonResponse.optJSONArray("error").optString(i), getActivity(), false);	
					}
				else				
					Utils_Local.showErrorMessage(jsonResponse.optString("error"), getActivity(), false);	
			}
			else
			{
				// The popup title and message come from change_password_popup in the resources
				// JSON, under layer_options and success.
				Utils_Local.showInfoMessage(AppController.getInstance().getAppResources().optJSONObject("user_account").optJSONObject("change_password_view").optJSONObject("change_password_popup").optJSONObject("layer_options").optString("title"), 
						AppController.getInstance().getAppResources().optJSONObject("user_account").optJSONObject("change_password_view").optJSONObject("change_password_popup").optJSONObject("success").optString("label"), getActivity());
				
				//reset password fields inside view
				userCurrentPassword.setText("");
				userNewPassword.setText("");
				userNewPasswordConfirmation.setText("");
			}
		}
	}
}
