package com.pelrotor.eventyalibrary.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.actionbarsherlock.app.SherlockFragment;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.UiLifecycleHelper;
import com.facebook.widget.LoginButton;

/**
 * Holds the Facebook login button. Screens put it into their R.id.fb_holder and either show the
 * button or click it through fbButtonPerformClick: with no open session the click logs in, with
 * an open session it offers to log out. Session changes are reported to the ResponseListener.
 */
public class FragmentFacebook extends SherlockFragment {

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
		if (responseListener != null) {
			if (state.isOpened()) {
				responseListener.onLoggedIn();
			} else if (state.isClosed()) {
				responseListener.onLoggedOut();
			}
		}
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
