/*
 * A screen for editing the current user's name, email, gender and birthday. onCreateView logs an
 * analytics screen view, reads hints, the save label and the gender options from the app resources
 * JSON, and fills the form from the current user through updateUserDataView. The gender spinner
 * shows option labels. The separate genderArray, kept index-aligned with those labels, supplies
 * the value stored in _userGender. Saving sends the form as GET query parameters through the rest
 * helpers and, on a parsable reply, writes the returned fields into the current user and refreshes
 * the form.
 */
package com.wellenix.fragments;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;

import com.actionbarsherlock.app.SherlockFragment;
import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.Tracker;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.wellenix.AppController;
import com.wellenix.R;
import com.wellenix.helpers.DateTimeHelpers;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FragmentAccountData extends SherlockFragment {
	
	private EditText userName;
	private EditText userEmail;
	/**
	 * spinnerArray holds the labels shown in the spinner and genderArray the matching label-value
	 * pairs; both are filled in the same loop, so position i refers to the same option in each.
	 */
	private ArrayList<String> spinnerArray;
	private ArrayList<GenderObject> genderArray;
	private Spinner userGender;
	/**
	 * The value of the selected gender option, sent as the gender parameter on save; it stays null
	 * until the spinner reports a selection.
	 */
	private String _userGender;
	private DatePicker datePicker;
	private Button button_save_data;
	
	/**
	 * Pairs the value sent to and stored by the server with the label shown to the user.
	 */
	private class GenderObject{
		private String value;
		private String label;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		
		View pageView = inflater.inflate(R.layout.fragment_account_data, null);
		
		Tracker tracker = GoogleAnalytics.getInstance(getActivity()).getTracker(getResources().getString(R.string.ga_trackingId));
		HashMap<String, String> hitParameters = new HashMap<String, String>();
		// The "&cd" parameter sets the screen name recorded for this app view hit.
		hitParameters.put("&cd", "Android: Edit Account");
		tracker.send(MapBuilder.createAppView().setAll(hitParameters).build());
		
		userName = (EditText) pageView.findViewById(R.id.userName);
		userEmail = (EditText) pageView.findViewById(R.id.userEmail);
		
		userGender = (Spinner) pageView.findViewById(R.id.userGender);
		
		datePicker = (DatePicker) pageView.findViewById(R.id.datePicker);
		
		button_save_data = (Button) pageView.findViewById(R.id.button_save_data);
		
		
		// optJSONObject returns null for a missing key, so every key in each chain must exist in
		// the app resources or the next call throws NullPointerException.
		userEmail.setHint(AppController.getInstance().getAppResources().optJSONObject("user_account").optJSONObject("update_account_view").optJSONObject("email_input").optString("placeholder"));
		userName.setHint(AppController.getInstance().getAppResources().optJSONObject("user_account").optJSONObject("update_account_view").optJSONObject("name_input").optString("placeholder"));
        button_save_data.setText(AppController.getInstance().getAppResources().optJSONObject("user_account").optJSONObject("update_account_view").optJSONObject("save_btn").optString("label"));
        

        //SPINNER
        spinnerArray = new ArrayList<String>();
        genderArray = new ArrayList<GenderObject>();

        JSONArray jsonGenderArray = AppController.getInstance().getAppResources().optJSONObject("user_account").optJSONObject("update_account_view").optJSONObject("gender_input").optJSONArray("options");
        // Adds one label and one GenderObject per option in the same order, which keeps the two
        // lists aligned.
        for(int i=0; i < jsonGenderArray.length(); i++){
            spinnerArray.add(jsonGenderArray.optJSONObject(i).optString("label"));

            GenderObject genderObject = new GenderObject();
            genderObject.value = jsonGenderArray.optJSONObject(i).optString("value");
            genderObject.label = jsonGenderArray.optJSONObject(i).optString("label");

            genderArray.add(genderObject);

        }
        

        
        ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(this.getActivity(), android.R.layout.simple_spinner_dropdown_item, spinnerArray);

        userGender.setAdapter(spinnerArrayAdapter);


        //Spinner listener
        userGender.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {

                // The spinner position indexes genderArray, so the stored value is the one paired
                // with the shown label.
                _userGender = genderArray.get(position).value;

            }

        @Override
        public void onNothingSelected(AdapterView<?> parentView) {

            // With nothing selected, the gender already stored on the current user is kept as the
            // value to send.
            _userGender = AppController.getInstance().getCurrentUser().getUserGender();

        }
    });
        
		
        
        button_save_data.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // Zero-pads to two digits. A birthday of 5 March 1990 gives getMonth() 2, and the
                // query gets birthday=1990-03-05.
                String format = "%1$02d";
                String name = userName.getText().toString();
                String email = userEmail.getText().toString();
                try {
                    // Encoding keeps spaces and ampersands from breaking the query: "Ann Lee"
                    // becomes "Ann+Lee".
                    name = URLEncoder.encode(name, "UTF-8");
                    email = URLEncoder.encode(email, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }

                //MAKE THE CALL
                AppController.getInstance().getRestHelpers().get("user_update_profile?name=" + name + "&email=" + email + "&gender=" + _userGender + "&birthday=" + datePicker.getYear()+"-"+String.format(format, datePicker.getMonth() + 1)+"-"+String.format(format, datePicker.getDayOfMonth()), null, new AsyncHttpResponseHandler() {

                    @Override
                    public void onStart() {
                        // The loading indicator is started when the request starts and stopped in
                        // onFinish.
                        AppController.getInstance().getCustomLoadingIndicator().start(getActivity());
                        super.onStart();
                    }

                    @Override
                    public void onFinish() {
                        AppController.getInstance().getCustomLoadingIndicator().stop();
                        super.onFinish();
                    }

                    @Override
                    public void onSuccess(String content) {
                        Log.e("onSuccess(String )", "" + content);

                        // A null or empty reply skips both the user update and the form refresh.
                        if (content != null && !content.isEmpty()) {

                            //OBJECT
                            JSONObject response = null;
                            try {
                                // If the reply is not valid JSON, response stays null. The user is
                                // left unchanged but the form is still refreshed from the stored
                                // data, undoing unsaved edits.
                                response = new JSONObject(content);
                            } catch (JSONException e1) {
                                e1.printStackTrace();
                            }

                            if (response != null) {
                                AppController.getInstance().getCurrentUser().setUserName(response.optString("name"));
                                AppController.getInstance().getCurrentUser().setUserEmail(response.optString("email"));
                                AppController.getInstance().getCurrentUser().setUserGender(response.optString("gender"));
                                AppController.getInstance().getCurrentUser().setUserBirthday(response.optString("birthday"));

                            }
                            //ALERT -> USERDATA UPDATED, UPDATE ITS VIEW
                            updateUserDataView();
                        }

                    }
                });
            }
        });
        
        
        // Fills the form once, after the gender options exist, so the saved gender can be matched
        // to a spinner position.
        updateUserDataView();
		
		return pageView;
	}
	
	
	
	private void updateUserDataView(){
		userName.setText(AppController.getInstance().getCurrentUser().getUserName());
		userEmail.setText(AppController.getInstance().getCurrentUser().getUserEmail());
		
		// Matches on the value, which is what is sent and stored, ignoring case. If several options
		// match, the last wins; with no match, the spinner keeps its current position.
		for(int i = 0; i < genderArray.size(); i++)
		if(genderArray.get(i).value.compareToIgnoreCase(AppController.getInstance().getCurrentUser().getUserGender()) == 0)
			userGender.setSelection(i);
		
		
		
		// The stored birthday is parsed with the same yyyy-MM-dd pattern that the save request
		// sends.
		DateTimeHelpers _userBirthday = new DateTimeHelpers(AppController.getInstance().getCurrentUser().getUserBirthday(), "yyyy-MM-dd");
		
		// Each helper result must be a string of digits for Integer.valueOf. The month is reduced
		// by one for the zero-based DatePicker, so "1990-03-05" sets 1990, 2, 5.
		datePicker.init(Integer.valueOf(_userBirthday.getFormattedYear()), (Integer.valueOf(_userBirthday.getMonth()) - 1), Integer.valueOf(_userBirthday.getFormattedDay()), new DatePicker.OnDateChangedListener() {
			
			@Override
			public void onDateChanged(DatePicker view, int year, int monthOfYear,
					int dayOfMonth) {
				
				
			}
		});
		
		
	}
	
	
}
