package com.pelrotor.eventyalibrary.fragments;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.actionbarsherlock.app.SherlockFragment;
import com.pelrotor.eventyalibrary.R;
import com.pelrotor.eventyalibrary.activities.EventyaMainActivity;

/**
 * Shows one web page inside the app, with the given title and Back enabled in the action bar.
 */
@SuppressLint("ValidFragment")
public class FragmentWebview extends SherlockFragment {

	private String title;
	private String url;

	private WebView webview;

	/**
	 * Used by the framework when it re-creates the fragment; onCreate reads the title and URL back
	 * from the arguments.
	 */
	public FragmentWebview() {
	}

	public FragmentWebview(String title, String url) {
		this.title = title;
		this.url = url;
		Bundle arguments = new Bundle();
		arguments.putString("title", title);
		arguments.putString("url", url);
		setArguments(arguments);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		title = getArguments().getString("title");
		url = getArguments().getString("url");
	}

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View pageView = inflater.inflate(R.layout.fragment_webview, null);

		webview = (WebView) pageView.findViewById(R.id.webView);
		webview.getSettings().setJavaScriptEnabled(true);
		// Links open inside this WebView rather than in a browser
		webview.setWebViewClient(new WebViewClient());
		webview.loadUrl(url);

		return pageView;
	}

	@Override
	public void onResume() {
		super.onResume();
		if (getActivity() != null) {
			((EventyaMainActivity) getActivity()).setTitle(title, true);
		}
	}
}
