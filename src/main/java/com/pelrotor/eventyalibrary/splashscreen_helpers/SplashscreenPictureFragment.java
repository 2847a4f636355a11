/*
 * Shows one introductory splash page: an image, a title and a text chosen by a 1-based page number
 * held as a string. newInstance stores the number, onSaveInstanceState writes it under TAG, and
 * onCreate reads it back, so a recreated fragment shows the same page. onCreateView then parses
 * the number and indexes three arrays returned by AppController's getEventyaResources().
 */
package com.pelrotor.eventyalibrary.splashscreen_helpers;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.pelrotor.eventyalibrary.R;
import com.pelrotor.eventyalibrary.activities.AppController;

public final class SplashscreenPictureFragment extends Fragment {
	
	private static final String TAG = SplashscreenPictureFragment.class.getName();
	/**
	 * Starts as the class name, which is not a number, so the parseInt in onCreateView throws
	 * NumberFormatException unless newInstance or saved state has replaced it.
	 */
	private String mContent = TAG;
	
	private NetworkImageView intro_image;
	private TextView splash_page_title;
	private TextView splash_page_text;

	public static SplashscreenPictureFragment newInstance(String content) {
		SplashscreenPictureFragment fragment = new SplashscreenPictureFragment();
		fragment.mContent = content;
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		if ((savedInstanceState != null) && savedInstanceState.containsKey(TAG)) {
			mContent = savedInstanceState.getString(TAG);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)  {
		
		View pageView = inflater.inflate(AppController.getInstance().getEventyaResources().getLayoutActivitySplashscreenIndicatorFragment(), null);
		
		intro_image = (NetworkImageView) pageView.findViewById(R.id.intro_image);
		splash_page_title = (TextView) pageView.findViewById(R.id.splash_page_title);
		splash_page_text = (TextView) pageView.findViewById(R.id.splash_page_text);

		// mContent holds the 1-based page number
		int intContent = Integer.parseInt(mContent);
		
		// Page "2" gives index 1 in the drawable, title and subtitle arrays alike, so all three
		// arrays need at least as many entries as there are pages.
		intro_image.setDefaultImageResId(AppController.getInstance().getEventyaResources().getDrawableIntro()[intContent - 1]);
		splash_page_title.setText(getResources().getString(AppController.getInstance().getEventyaResources().getTextIntroTitle()[intContent - 1]));
		splash_page_text.setText(getResources().getString(AppController.getInstance().getEventyaResources().getTextIntroSubtitle()[intContent - 1]));

		return pageView;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString(TAG, mContent);
	}
}
