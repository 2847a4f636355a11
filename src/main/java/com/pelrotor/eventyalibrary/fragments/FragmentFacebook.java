package com.pelrotor.eventyalibrary.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.actionbarsherlock.app.SherlockFragment;
import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.UiLifecycleHelper;
import com.facebook.widget.LoginButton;
import com.pelrotor.eventyalibrary.activities.AppController;
import com.pelrotor.eventyalibrary.helpers.User;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the Facebook login button. Screens put it into their R.id.fb_holder and either show the
 * button or click it through fbButtonPerformClick: with no open session the click logs in, with
 * an open session it logs out at once. An opened session is exchanged with the city-guide server
 * for its user (stored with User.userLoginSetup) before onLoggedIn; a closed one clears that user
 * before onLoggedOut.
 */
public class FragmentFacebook extends SherlockFragment {

	private static final String TAG = FragmentFacebook.class.getName();

	private UiLifecycleHelper uiHelper;

	private LoginButton loginButton;

	/**
	 * Only one listener is held; setting a new one replaces the previous one.
	 */
	private ResponseListener responseListener = null;

	// facebook session callback
	private Session.StatusCallback callback = new Session.StatusCallback() {
		@Override
		public void call(Session session, SessionState state, Exception exception) {
			onSessionStateChange(session, state, exception);
		}
	};

	public FragmentFacebook() {
	}

	public void setResponseListener(ResponseListener observer) {
		responseListener = observer;
	}

	/**
	 * Clicks the Facebook login button, so a hidden button works the same as a visible one.
	 */
	public void fbButtonPerformClick() {
		loginButton.performClick();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		uiHelper = new UiLifecycleHelper(getActivity(), callback);
		uiHelper.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		loginButton = new LoginButton(getActivity());
		// The login activity's result comes back to this fragment
		loginButton.setFragment(this);
		// no tooltip bubble, which would ask Facebook for its settings
		loginButton.setToolTipMode(LoginButton.ToolTipMode.NEVER_DISPLAY);

		return loginButton;
	}

	private void onSessionStateChange(Session session, SessionState state, Exception exception) {
		if (state.isOpened()) {
			loginWithServer(session.getAccessToken());
		} else if (state.isClosed()) {
			// no url carries the user's token any more
			User user = AppController.getInstance().getCurrentUser();
			user.setUserAuthToken("");
			user.setUserServerId("");
			user.setUserFacebookPicture(null);
			if (responseListener != null) {
				responseListener.onLoggedOut();
			}
		}
	}

	/**
	 * POST users/facebook_login.json with the Facebook access token; the server answers with its
	 * user_token, user_id and user_avatar_url. On an error the user stays logged out of the
	 * city-guide server and onLoggedIn is not called.
	 */
	private void loginWithServer(final String accessToken) {
		StringRequest request = new StringRequest(Request.Method.POST,
				AppController.getInstance().getUrlBuilder().getUrlForBody("users/facebook_login.json"),
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						try {
							AppController.getInstance().getCurrentUser().userLoginSetup(new JSONObject(response));
						} catch (JSONException e) {
							Log.e(TAG, "Bad login answer: " + response);
							return;
						}
						if (responseListener != null) {
							responseListener.onLoggedIn();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						Log.e(TAG, "Login failed: " + error);
					}
				}) {
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				Map<String, String> headers = new HashMap<String, String>();
				headers.put("Authorization", AppController.getInstance().getUrlBuilder().getHeaderAuth());
				return headers;
			}

			@Override
			protected Map<String, String> getParams() {
				Map<String, String> params = new HashMap<String, String>();
				params.put("access_token", accessToken);
				return params;
			}
		};
		AppController.getInstance().addToRequestQueue(request, TAG);
	}

	@Override
	public void onResume() {
		super.onResume();
		uiHelper.onResume();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		uiHelper.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onPause() {
		super.onPause();
		uiHelper.onPause();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		uiHelper.onDestroy();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		uiHelper.onSaveInstanceState(outState);
	}

	public interface ResponseListener {
		public void onLoggedIn();
		public void onLoggedOut();
	}
}
