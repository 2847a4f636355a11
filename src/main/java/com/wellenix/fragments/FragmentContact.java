/*
 * A contact screen whose labels, button texts, targets and dialog texts come from the contact
 * section of the app resources JSON. onCreateView logs an analytics view and gives each text view
 * the shared MainActivity.tf typeface. It fills the texts and stores the facebook, email and phone
 * values in fields that the three click handlers read later. Facebook opens its value in a
 * FragmentWebview swapped in through MainActivity.switchContent. Email opens an app chooser with a
 * prepared subject and body, and phone asks for confirmation before starting a call.
 */
package com.wellenix.fragments;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragment;
import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.Tracker;
import com.wellenix.AppController;
import com.wellenix.MainActivity;
import com.wellenix.R;

import java.util.HashMap;

public class FragmentContact extends SherlockFragment {

	private TextView contact_label_fb;
	private Button contact_button_fb;
	
	private TextView contact_label_email;
	private Button contact_button_email;
	
	private TextView contact_label_phone;
	private Button contact_button_phone;
	
	private TextView contact_clients_relations_title;
	private TextView contact_clients_relations_content;	
	
	
	
	/**
	 * Each pair is read from the same "value" key: the plain field is the target used on click,
	 * and the _hint copy is the button text, so each button shows its own target.
	 */
	private	String facebook;
	private	String facebook_hint;
	private	String email;
	private	String email_hint;
	private	String phone;
	private	String phone_hint;
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);

		View pageView = inflater.inflate(R.layout.fragment_contact, null);
		
		Tracker tracker = GoogleAnalytics.getInstance(getActivity()).getTracker(getResources().getString(R.string.ga_trackingId));
		HashMap<String, String> hitParameters = new HashMap<String, String>();
		hitParameters.put("&cd", "Android: Contact");
		tracker.send(MapBuilder.createAppView().setAll(hitParameters).build());
		
		
		contact_label_fb = (TextView) pageView.findViewById(R.id.contact_label_fb);
		contact_label_fb.setTypeface(MainActivity.tf);
		contact_label_email = (TextView) pageView.findViewById(R.id.contact_label_email);
		contact_label_email.setTypeface(MainActivity.tf);
		contact_label_phone = (TextView) pageView.findViewById(R.id.contact_label_phone);
		contact_label_phone.setTypeface(MainActivity.tf);
		
		contact_clients_relations_title = (TextView) pageView.findViewById(R.id.contact_clients_relations_title);
		contact_clients_relations_title.setTypeface(MainActivity.tf);
		contact_clients_relations_content = (TextView) pageView.findViewById(R.id.contact_clients_relations_content);
		contact_clients_relations_content.setTypeface(MainActivity.tf);
		
		contact_button_fb = (Button) pageView.findViewById(R.id.contact_button_fb);
		contact_button_fb.setTypeface(MainActivity.tf);
		
		contact_button_email = (Button) pageView.findViewById(R.id.contact_button_email);
		contact_button_email.setTypeface(MainActivity.tf);
		
		contact_button_phone = (Button) pageView.findViewById(R.id.contact_button_phone);
		contact_button_phone.setTypeface(MainActivity.tf);
		
		
		// The handlers read fields that are only filled further down, which works because clicks
		// cannot happen before this method returns the view.
		contact_button_fb.setOnClickListener(new View.OnClickListener() {
			   public void onClick(View v) {				  
				   contactFB();
			   }
		 });
		
		
		contact_button_email.setOnClickListener(new View.OnClickListener() {
			   public void onClick(View v) {
				   contactEmail();
			   }
		 });
		
		
		contact_button_phone.setOnClickListener(new View.OnClickListener() {
			   public void onClick(View v) {
				   contactPhone();
			   }
		 });
		
		
				
	

		// Each optJSONObject chain needs every key present, or the following call throws
		// NullPointerException.
		contact_label_fb.setText( AppController.getInstance().getAppResources().optJSONObject("contact").optJSONObject("facebook").optString("label"));
        contact_label_email.setText( AppController.getInstance().getAppResources().optJSONObject("contact").optJSONObject("email").optString("label"));
        contact_label_phone.setText( AppController.getInstance().getAppResources().optJSONObject("contact").optJSONObject("phone").optString("label"));

        phone =  AppController.getInstance().getAppResources().optJSONObject("contact").optJSONObject("phone").optString("value");
        phone_hint =  AppController.getInstance().getAppResources().optJSONObject("contact").optJSONObject("phone").optString("value");

        email =  AppController.getInstance().getAppResources().optJSONObject("contact").optJSONObject("email").optString("value");
        email_hint =  AppController.getInstance().getAppResources().optJSONObject("contact").optJSONObject("email").optString("value");

        facebook =  AppController.getInstance().getAppResources().optJSONObject("contact").optJSONObject("facebook").optString("value");
        facebook_hint =  AppController.getInstance().getAppResources().optJSONObject("contact").optJSONObject("facebook").optString("value");



		// The customer_schedule entry supplies the title from its label and the body text from its
		// value.
		contact_clients_relations_title.setText( AppController.getInstance().getAppResources().optJSONObject("contact").optJSONObject("customer_schedule").optString("label"));
		contact_clients_relations_content.setText( AppController.getInstance().getAppResources().optJSONObject("contact").optJSONObject("customer_schedule").optString("value"));
		
		
		contact_button_fb.setText(facebook_hint);
		contact_button_email.setText(email_hint);
		contact_button_phone.setText(phone_hint);
		

			
		  return pageView;
	}


	
	protected void contactFB() {
		
		Bundle bundle = new Bundle();
    	bundle.putString("itemName", facebook_hint);
    	bundle.putString("urlToOpen",  facebook);
    	
    	// Switching content needs the hosting activity to be MainActivity; any other host throws
    	// ClassCastException here.
    	MainActivity act = (MainActivity) getActivity();
		Fragment fragment = new FragmentWebview();
		// The web view fragment gets the button text as itemName and the stored facebook value as
		// urlToOpen.
		fragment.setArguments(bundle);				
		act.switchContent(fragment);

    	
	}
	
	protected void contactEmail() {

		Intent i = new Intent(Intent.ACTION_SEND);
    	// The message/rfc822 type limits the chooser to apps that handle email-style messages;
    	// EXTRA_EMAIL must be a String array, even for one address.
    	i.setType("message/rfc822");
    	i.putExtra(Intent.EXTRA_EMAIL  , new String[]{email});

        i.putExtra(Intent.EXTRA_SUBJECT, AppController.getInstance().getAppResources().optJSONObject("contact").optJSONObject("send_email").optJSONObject("subject").optString("label"));
        i.putExtra(Intent.EXTRA_TEXT   , AppController.getInstance().getAppResources().optJSONObject("contact").optJSONObject("send_email").optJSONObject("message").optString("label"));
    	
    	try {
    		// The chooser title comes from the resources. ActivityNotFoundException is caught
    		// below so a device without a matching app shows a toast instead of crashing.
    		startActivity(Intent.createChooser(i, AppController.getInstance().getAppResources().optJSONObject("contact").optJSONObject("send_email").optJSONObject("layer_options").optString("title")));
    	} catch (ActivityNotFoundException ex) {
    		Toast.makeText(getActivity(), "There are no email clients installed.", Toast.LENGTH_SHORT).show();
    	}
		
	}
	
	protected void contactPhone() {
		
		// One listener serves both dialog buttons and tells them apart by the which argument; the
		// negative button does nothing, and closing the dialog is left to AlertDialog.
		DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
		    @Override
		    public void onClick(DialogInterface dialog, int which) {
		        switch (which){
		        case DialogInterface.BUTTON_POSITIVE:
		        	// ACTION_CALL places the call at once without the dialer screen, which needs
		        	// the CALL_PHONE permission; the number is the stored phone value after
		        	// "tel:".
		        	Intent callIntent = new Intent(Intent.ACTION_CALL);
			  	    callIntent.setData(Uri.parse("tel:"+phone));
			  	    startActivity(callIntent);
		            break;

		        case DialogInterface.BUTTON_NEGATIVE:
		            //No button clicked
		            break;
		        }
		    }
		};

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		// The message and both button labels come from the send_call section, so the dialog
		// carries no text of its own.
		builder.setMessage(AppController.getInstance().getAppResources().optJSONObject("contact").optJSONObject("send_call").optJSONObject("layer_options").optString("title")).setPositiveButton(AppController.getInstance().getAppResources().optJSONObject("contact").optJSONObject("send_call").optJSONObject("accept_btn").optString("label"), dialogClickListener)
		    .setNegativeButton(AppController.getInstance().getAppResources().optJSONObject("contact").optJSONObject("send_call").optJSONObject("cancel_btn").optString("label"), dialogClickListener).show();
		
	}

	
}
