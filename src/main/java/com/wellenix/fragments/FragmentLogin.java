/*
 * Runs the sign-in page: it fills hints and labels from the app's JSON resources, then offers
 * three ways to get an auth token: email and password, a new-account sign-up, or a Facebook
 * session whose access token is exchanged on the server. Every path ends in the same chain: the
 * token goes to getDataForUserToken, which fetches the profile, and storeUserSessionData copies it
 * into the shared current user and marks it logged in. That flag fires the listener registered in
 * onCreateView, which leaves the page and refreshes the view pager. Each request first sets a
 * relative path on the shared rest helper and then reads the full URL back, so those two calls
 * must stay next to each other.
 */
package com.wellenix.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.JsonObjectRequest;
import com.facebook.LoggingBehavior;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.Settings;
import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.Tracker;
import com.pelrotor.eventyalibrary.helpers.Utils;
import com.wellenix.AppController;
import com.wellenix.MainActivity;
import com.wellenix.R;
import com.wellenix.helpers.User;
import com.wellenix.helpers.Utils_Local;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * The view fields are only set in onCreateView, so the click handlers, validation and callbacks
 * below assume the view has been inflated first.
 */
public class FragmentLogin extends SherlockFragment {
       
    private Button button_enter_account;
    private Button button_fb_login;
    private Button button_register;
    private Button button_register_new_user;
    
    private EditText login_email;
    private EditText login_nume_prenume;    
    private EditText login_password;
    
    private TextView text_agreed_terms_conditions;
    private TextView text_join_members;
    private TextView text_no_account;
    
	/**
	 * Set by setupFacebook; the other methods read Session.getActiveSession() instead of this
	 * field.
	 */
	private Session session;
	private Animation shake;
	
	/**
	 * Requested only when onFacebookLogin opens a session that is neither opened nor closed; the
	 * other branch there opens without them.
	 */
	private String[] fbPermissions = new String[] { "email", "user_birthday" };
	private String TAG = FragmentLogin.class.getName();
	
	/**
	 * One shared instance, so the removeCallback in onStop removes the same object that onStart
	 * added.
	 */
	private Session.StatusCallback statusCallback = new SessionStatusCallback();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);

		final View pageView = inflater.inflate(R.layout.fragment_login, null);
		
		// One screen view is sent each time the view is created, so a recreated fragment counts
		// again.
		Tracker easyTracker = GoogleAnalytics.getInstance(getActivity()).getTracker(getResources().getString(R.string.ga_trackingId));
        
        HashMap<String, String> hitParameters = new HashMap<String, String>();
        hitParameters.put("&cd", "Android: Login Page");
        
        easyTracker.send(MapBuilder.createAppView().setAll(hitParameters).build());
		
		// Loaded once and reused by every field that fails validation.
		shake = AnimationUtils.loadAnimation(getActivity(), R.anim.shake_view);
		
		// Every id must exist in fragment_login, otherwise the setTypeface call right after the
		// lookup throws.
		button_enter_account = (Button) pageView.findViewById(R.id.button_enter_account);
		button_enter_account.setTypeface(MainActivity.tf);
		button_fb_login = (Button) pageView.findViewById(R.id.button_fb_login);
		button_fb_login.setTypeface(MainActivity.tf);
		button_register = (Button) pageView.findViewById(R.id.button_register);
		button_register.setTypeface(MainActivity.tf);
		button_register_new_user = (Button) pageView.findViewById(R.id.button_register_new_user);
		button_register_new_user.setTypeface(MainActivity.tf);
		
		login_nume_prenume = (EditText) pageView.findViewById(R.id.login_nume_prenume);
		login_nume_prenume.setTypeface(MainActivity.tf);
		login_email = (EditText) pageView.findViewById(R.id.login_email);
		login_email.setTypeface(MainActivity.tf);
		login_password = (EditText) pageView.findViewById(R.id.login_password);
		login_password.setTypeface(MainActivity.tf);
		
		text_no_account = (TextView) pageView.findViewById(R.id.text_no_account);
		text_no_account.setTypeface(MainActivity.tf);
		text_join_members = (TextView) pageView.findViewById(R.id.text_join_members);
		text_join_members.setTypeface(MainActivity.tf);
		text_agreed_terms_conditions = (TextView) pageView.findViewById(R.id.text_agreed_terms_conditions);
		text_agreed_terms_conditions.setTypeface(MainActivity.tf);
		
		//set values from app resources
		//hintul la input text
		login_nume_prenume.setHint(AppController.getInstance().getAppResources().optJSONObject("login_register").optJSONObject("name_input").optString("placeholder"));
		// optJSONObject returns null for a missing key, so a missing section throws on the next
		// call, while a missing "placeholder" only gives an empty hint.
		login_email.setHint(AppController.getInstance().getAppResources().optJSONObject("login_register").optJSONObject("email_input").optString("placeholder"));
		login_password.setHint(AppController.getInstance().getAppResources().optJSONObject("login_register").optJSONObject("password_input").optString("placeholder"));
		
		//textul de pe butoane
		button_enter_account.setText(AppController.getInstance().getAppResources().optJSONObject("login_register").optJSONObject("login_btn").optString("label"));
		button_fb_login.setText(AppController.getInstance().getAppResources().optJSONObject("login_register").optJSONObject("facebok_login_btn").optString("label"));
		// Both register buttons show the same "registration_btn" label.
		button_register_new_user.setText(AppController.getInstance().getAppResources().optJSONObject("login_register").optJSONObject("registration_btn").optString("label"));
		button_register.setText(AppController.getInstance().getAppResources().optJSONObject("login_register").optJSONObject("registration_btn").optString("label"));
		
		//text-uri
		text_no_account.setText(AppController.getInstance().getAppResources().optJSONObject("login_register").optJSONObject("account").optString("label"));
		text_join_members.setText(AppController.getInstance().getAppResources().optJSONObject("login_register").optJSONObject("join").optString("label"));
		text_agreed_terms_conditions.setText(AppController.getInstance().getAppResources().optJSONObject("login_register").optJSONObject("terms").optString("label"));
		//hide right action button while the login page is shown
		if (getActivity() instanceof MainActivity){
			((MainActivity) getActivity()).hideRightActionItem();
		}
		
		button_enter_account.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onEmailPassLogin();
			}
		});
		
		// The indicator starts after onFacebookLogin returns; if the session never reaches an
		// opened state no request is sent, so only onStop stops it.
		button_fb_login.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onFacebookLogin();
				AppController.getInstance().getCustomLoadingIndicator().start(getActivity());
			}
		});
		
		// Switches the page to sign-up mode by visibility alone; the same email and password
		// fields are then read by onRegister.
		button_register.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				changeViewRegister();
				if (getActivity() instanceof MainActivity){
					((MainActivity) getActivity()).getActionBarController().showTitle(AppController.getInstance().getAppResources().optJSONObject("login_register").optJSONObject("register").optJSONObject("layer_options").optString("title"));
				}
			}
		});
		
		button_register_new_user.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onRegister(((Button)v).getText().toString());
			}
		});
		
        // Runs here so an active session exists before onStart, which calls addCallback on
        // Session.getActiveSession() without a null check.
        setupFacebook(savedInstanceState);
        
      // storeUserSessionData triggers this through setUserIsLoggedIn(true); the getActivity()
      // checks are needed because by then the fragment may already be detached.
      AppController.getInstance().getCurrentUser().setOnUserLoggedInOutEventListener(new User.OnUserLoggedInOutListener() {
    	
		@Override
		public void onUserLoggedInOrOut(Boolean _userIsLoggedIn) {
			
			//preluam tokenul pt notificari push
	      	if(getActivity() != null && getActivity() instanceof MainActivity){
	      		((MainActivity)getActivity()).handleDeviceServerRegistration();
	      	}
			
			// Logged in: return to the previous page and show the right menu button before
			// refreshing the pager.
			if(_userIsLoggedIn && getActivity() != null && getActivity() instanceof MainActivity) {
				//va fi in starea de logged in
				if(getActivity() != null && getActivity() instanceof MainActivity){
					MainActivity activity = (MainActivity) getActivity();
					activity.goToPreviousPage(true);
					activity.showRightMenuActionButton();
				}
				// Any exception from the pager refresh is swallowed, so it cannot stop the login
				// flow.
				try {
					if(FragmentViewPager.viewPagerAdapter != null){
						FragmentViewPager.viewPagerAdapter.notifyDataSetChanged();
					}
				}catch(Exception e) { }
			}else if(!_userIsLoggedIn && getActivity() != null && getActivity() instanceof MainActivity) {
				//va fi in starea de logged out
				((MainActivity)getActivity()).hideBasketButton();
			}
		}
      });
		
		return pageView;
	}
	
	
	/**
	 * Restores the right action item that onCreateView hid, before the fragment is torn down.
	 */
	@Override
	public void onDestroy() {
		if (getActivity() instanceof MainActivity){
			((MainActivity) getActivity()).showRightActionItem();
		}
	    super.onDestroy();
	}
	
	/**
	 * Shows the terms text, the name field and the sign-up button, and hides the login-only views.
	 */
	protected void changeViewRegister(){
		text_agreed_terms_conditions.setVisibility(View.VISIBLE);
		text_no_account.setVisibility(View.GONE);
		text_join_members.setVisibility(View.GONE);
		button_register.setVisibility(View.GONE);
		button_enter_account.setVisibility(View.GONE);
		button_register_new_user.setVisibility(View.VISIBLE);
		login_nume_prenume.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Name and password are URL-encoded before the length checks, so those checks count encoded
	 * characters: "Ăn" is 2 characters but becomes "%C4%82n", 7, and passes the 4-character
	 * minimum. The email is checked raw and encoded only after validation.
	 */
	protected void onRegister(String _itemName){

		String nume_prenume = login_nume_prenume.getText().toString();
		String email = login_email.getText().toString();
		String password = login_password.getText().toString();
		Boolean validFields = true;

		try {
			nume_prenume = URLEncoder.encode(nume_prenume, "UTF-8");
		} catch (UnsupportedEncodingException e1) {
			validFields = false;
			e1.printStackTrace();
		}
		
		try {
			password = URLEncoder.encode(password, "UTF-8");
		} catch (UnsupportedEncodingException e1) {
			validFields = false;
			e1.printStackTrace();
		}
		
		// The analytics hit is sent on every tap, even when validation then fails.
		Tracker easyTracker = GoogleAnalytics.getInstance(getActivity()).getTracker(getResources().getString(R.string.ga_trackingId));
        
        HashMap<String, String> hitParameters = new HashMap<String, String>();
        hitParameters.put("&cd", "Android: Register New Account");
        
        easyTracker.send(MapBuilder.createAppView().setAll(hitParameters).build());

		if (nume_prenume.isEmpty() || nume_prenume.length() < 4) {
			login_nume_prenume.startAnimation(shake);
			validFields = false;
		}

		// Needs at least 4 characters plus an "@" and a "." anywhere, so "a@b." passes.
		if (email.isEmpty() || email.length() < 4 || !email.contains("@") || !email.contains(".")) {
			login_email.startAnimation(shake);
			validFields = false;
		}

		if (password.isEmpty() || password.length() < 4) {
			// apply animation to password edit text
			login_password.startAnimation(shake);
			validFields = false;
		}

		// All three checks run before this, so every invalid field shakes at once.
		if (validFields) {

			try {
				// If encoding fails here the method returns without any message.
				email = URLEncoder.encode(email, "UTF-8");
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
				return;
			}
			
	        AppController.getInstance().getCustomLoadingIndicator().start(getActivity());

			String URL = "user_signup?name="+nume_prenume+"&email="+email;
			// the password goes in the POST body, not in the URL
			final String body = "password="+password;
			AppController.getInstance().getRestHelpers().setFinalUrl(URL);
			
			Utils.printLongLog(TAG, "user_signup");
			// The JSON body argument is null; the getBody override supplies the form body instead,
			// and since URL-encoded text is plain ASCII, the default charset used by getBytes does
			// not change its bytes.
			JsonObjectRequest req = new JsonObjectRequest(Request.Method.POST, AppController.getInstance().getRestHelpers().getFinalUrl(), null, new Response.Listener<JSONObject>() {
				@Override
				public void onResponse(JSONObject response) {
					AppController.getInstance().getCustomLoadingIndicator().stop();
					if (response != null) {
						// The sign-up reply goes through the same token check as an email login.
						onUserTokenReceived(response);
					}
					Utils.printLongLog(TAG, response.toString());
				}
			}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					// Failures only stop the indicator and log; the user sees no message.
					AppController.getInstance().getCustomLoadingIndicator().stop();
					VolleyLog.e("Error: ", error.getMessage());
				}
			}) {
				@Override
				public String getBodyContentType() {
					return "application/x-www-form-urlencoded; charset=UTF-8";
				}

				@Override
				public byte[] getBody() {
					return body.getBytes();
				}
			};

			AppController.getInstance().addToRequestQueue(req);
		}
	}
	
	/**
	 * "error" counts as absent when optString gives "" or the text "null" in any case, which is
	 * what a JSON null becomes. For example {"error":null,"auth_token":"abc"} fetches the profile
	 * for "abc", while {"error":"Bad pass"} shows that message, but only if the fragment is still
	 * added.
	 */
	protected void onUserTokenReceived(JSONObject jsonResponse) {
		if (jsonResponse != null) {
			if (jsonResponse.optString("error").compareToIgnoreCase("null") != 0 && !jsonResponse.optString("error").isEmpty()) {
				if (isAdded()) {
					showError(jsonResponse.optString("error"));
				}
			} else {
				getDataForUserToken(jsonResponse.optString("auth_token"));
			}
		}
	}
	
	/**
	 * Unlike onRegister, validation here uses the raw text and encoding happens afterwards, so the
	 * minimum lengths count typed characters.
	 */
	private void onEmailPassLogin(){

		String email = login_email.getText().toString();
		String password = login_password.getText().toString();
		Boolean validFields = true;

		if (email.isEmpty() || email.length() < 4 || !email.contains("@") || !email.contains(".")) {
			// apply animation to email edit text
			login_email.startAnimation(shake);
			validFields = false;
		}

		if (password.isEmpty() || password.length() < 4) {
			// apply animation to password edit text
			login_password.startAnimation(shake);
			validFields = false;
		}

		try {
			email = URLEncoder.encode(email, "UTF-8");
		} catch (UnsupportedEncodingException e1) {
			login_email.startAnimation(shake);
			validFields = false;
			e1.printStackTrace();
		}
		
		try {
			password = URLEncoder.encode(password, "UTF-8");
		} catch (UnsupportedEncodingException e1) {
			login_password.startAnimation(shake);
			validFields = false;
			e1.printStackTrace();
		}

		if (validFields) {

			// Called only after validation passes, before the request is built.
			Utils.hideSoftKeyboard(getActivity());
			
			String URL = "user_auth_email?email="+email;
			// the password goes in the POST body, not in the URL
			final String body = "password="+password;
			// The relative path must be set immediately before getFinalUrl is read, because the
			// rest helper is shared by every request.
			AppController.getInstance().getRestHelpers().setFinalUrl(URL);
			Log.e(TAG, "user_auth_email");
			JsonObjectRequest req = new JsonObjectRequest(Request.Method.POST, AppController.getInstance().getRestHelpers().getFinalUrl(), null, new Response.Listener<JSONObject>() {
				@Override
				public void onResponse(JSONObject response) {
					AppController.getInstance().getCustomLoadingIndicator().stop();
					if (response != null) {
						onUserTokenReceived(response);
					}
				}
			}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					AppController.getInstance().getCustomLoadingIndicator().stop();
				}
			}) {
				@Override
				public String getBodyContentType() {
					return "application/x-www-form-urlencoded; charset=UTF-8";
				}

				@Override
				public byte[] getBody() {
					return body.getBytes();
				}
			};
			// Started just before queuing; both listeners stop it.
			AppController.getInstance().getCustomLoadingIndicator().start(getActivity());
			AppController.getInstance().addToRequestQueue(req);
		}
	}
	
	/**
	 * Stops the indicator first so that no error path leaves it running behind the message.
	 */
	protected void showError(String error){
		AppController.getInstance().getCustomLoadingIndicator().stop();
		Utils_Local.showErrorMessage(error, getActivity(), false);
	}

	
	/**
	 * Forwards every Facebook session change to onSessionStateChange.
	 */
	private class SessionStatusCallback implements Session.StatusCallback {
		@Override
		public void call(Session session, SessionState state, Exception exception) {
			onSessionStateChange(session, state, exception);
		}
	}
	
	
	/**
	 * Does nothing if a session is already active. Otherwise it restores one from saved state, or
	 * creates a new one, and makes it active. If a cached token was loaded it opens the session
	 * straight away, so a returning user is exchanged without pressing the button.
	 */
	private void setupFacebook(Bundle savedInstanceState) {
		Settings.addLoggingBehavior(LoggingBehavior.INCLUDE_ACCESS_TOKENS);
		session = Session.getActiveSession();
		if (session == null) {
			if (savedInstanceState != null) {
				session = Session.restoreSession(getActivity(), null, statusCallback, savedInstanceState);
			}
			if (session == null) {
				session = new Session(getActivity().getApplicationContext());
			}
			Session.setActiveSession(session);
			if (session.getState().equals(SessionState.CREATED_TOKEN_LOADED)) {
				session.openForRead(new Session.OpenRequest(this).setCallback(statusCallback));
			}
		}
	}
	
	/**
	 * A session that is neither opened nor closed, such as a newly created one, is opened with the
	 * read permissions. An opened or closed one is replaced by openActiveSession, which may show
	 * the login UI.
	 */
	private void onFacebookLogin() {
		Session session = Session.getActiveSession();
		if (!session.isOpened() && !session.isClosed()) {
			session.openForRead(new Session.OpenRequest(this).setPermissions(fbPermissions).setCallback(statusCallback));
		} 
		else {
			Session.openActiveSession(getActivity().getApplicationContext(), this, true, statusCallback);
		}
	}
	
	@Override
	public void onStart() {
		super.onStart();
		Session.getActiveSession().addCallback(statusCallback);
	}

	/**
	 * Removing the callback means state changes while the fragment is stopped send no token
	 * exchange; the indicator is also stopped here.
	 */
	@Override
	public void onStop() {
		super.onStop();
		AppController.getInstance().getCustomLoadingIndicator().stop();
		Session.getActiveSession().removeCallback(statusCallback);
	}
	
	/**
	 * The session needs this result to finish a login done through another activity; without it
	 * the session does not leave its opening state.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Session.getActiveSession().onActivityResult(getActivity(), requestCode, resultCode, data);
	}
	
	/**
	 * Saved so that setupFacebook can restore the session when the view is recreated.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		Session session = Session.getActiveSession();
		Session.saveSession(session, outState);
	}
	
	/**
	 * Acts only on opened states with a MainActivity; closed or failed states are ignored. Any
	 * opened state, including an updated token, sends a new exchange.
	 */
	private void onSessionStateChange(Session session, SessionState state,
			Exception exception) {
		if (getActivity() instanceof MainActivity && state.isOpened()) {
			// exchange the Facebook access token for the app's auth token
			String URL = "user_auth_facebook?access_token="+session.getAccessToken().toString();
			AppController.getInstance().getRestHelpers().setFinalUrl(URL);
			
			Log.e(TAG, "user_auth_facebook");
			
			// Without a method argument and with a null body, Volley sends this as a GET.
			JsonObjectRequest req = new JsonObjectRequest(AppController.getInstance().getRestHelpers().getFinalUrl(), null, new Response.Listener<JSONObject>() {
				@Override
				public void onResponse(JSONObject response) {
					AppController.getInstance().getCustomLoadingIndicator().stop();
					// Process the JSON
					if (response != null) {
						// Here only the exact text "null" (any case) means success; a missing or
						// empty "error" or a real error message does nothing except stop the
						// indicator.
						if (response.optString("error").compareToIgnoreCase("null") == 0) {
							//am reusit sa obtinem token-ul userului, il folosim pentru a lua useru
							getDataForUserToken(response.optString("auth_token"));
						}
					}
				}
			}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					AppController.getInstance().getCustomLoadingIndicator().stop();

					Log.e("Error: ", String.valueOf(error.getMessage()));
					VolleyLog.e("Error: ", error.getMessage());
				}
			});

			AppController.getInstance().getCustomLoadingIndicator().start(getActivity());
			AppController.getInstance().addToRequestQueue(req);
		}
	}
	
	/**
	 * auth_token is final so the response listener can pass it on to storeUserSessionData.
	 */
	private void getDataForUserToken(final String auth_token){

		String URL = "user_get_profile?auth_token="+auth_token;
		AppController.getInstance().getRestHelpers().setFinalUrl(URL);
		
		Log.e(TAG, "user_get_profile");
		
		// A GET for the profile; the indicator is restarted below because the previous request's
		// listener already stopped it.
		JsonObjectRequest req = new JsonObjectRequest(AppController.getInstance().getRestHelpers().getFinalUrl(), null, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				AppController.getInstance().getCustomLoadingIndicator().stop();
				if (response != null) {
					storeUserSessionData(response, auth_token);
				}

				Log.v("Response:%n %s", response.toString());
			}

		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				AppController.getInstance().getCustomLoadingIndicator().stop();
				VolleyLog.e("Error: ", error.getMessage());
			}
		});

		AppController.getInstance().getCustomLoadingIndicator().start(getActivity());
		AppController.getInstance().addToRequestQueue(req);
	}
	
	/**
	 * Missing keys become "" for text, 0 for newsletter and false for hasPassword, so a partial
	 * profile still logs the user in.
	 */
	protected void storeUserSessionData(JSONObject userData, String _auth_token) {
		
		AppController.getInstance().getCurrentUser().setUserName(userData.optString("name"));
		AppController.getInstance().getCurrentUser().setUserEmail(userData.optString("email"));
		AppController.getInstance().getCurrentUser().setUserGender(userData.optString("gender"));
		AppController.getInstance().getCurrentUser().setUserBirthday(userData.optString("birthday"));
		AppController.getInstance().getCurrentUser().setUserNewsletter(userData.optInt("newsletter"));
		AppController.getInstance().getCurrentUser().setUserHasPassword(userData.optBoolean("hasPassword", false));
		AppController.getInstance().getCurrentUser().setUserAuthToken(_auth_token);
		
		// Runs before the logged-in flag is set, while getActivity() can still return the
		// activity.
		if(getActivity() != null && getActivity() instanceof MainActivity){
			((MainActivity)getActivity()).updateBasketCaseButtonView(true);
		}
		// last: its listener closes this page, and getActivity() is null from then on
		AppController.getInstance().getCurrentUser().setUserIsLoggedIn(true);
		
	}

}
