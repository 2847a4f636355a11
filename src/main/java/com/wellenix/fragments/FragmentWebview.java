/*
 * Shows a web page in a WebView, either by loading a plain address or by posting a payment form
 * built from a JSON string. onCreateView picks the mode from the arguments and sets up JavaScript
 * with a bridge object named AndroidFunction. onResume then does the actual loading, so nothing is
 * fetched before the fragment is resumed. When the page reports success through the bridge, a
 * thank-you fragment is added over content_frame and receives the same payment JSON; load errors
 * are shown through Utils_Local.showErrorMessage.
 */
package com.wellenix.fragments;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragment;
import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.Tracker;
import com.wellenix.AppController;
import com.wellenix.R;
import com.wellenix.helpers.Utils_Local;

import java.util.HashMap;
import java.util.Map;

import org.apache.http.util.EncodingUtils;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("JavascriptInterface")
public class FragmentWebview extends SherlockFragment {

	private WebView webview;
	/**
	 * Only one of these drives onResume: url when urlToOpen was given, otherwise
	 * creditCardPayment; if both are null, onResume takes its error branch.
	 */
	private String url, creditCardPayment;
	// the card form is posted once into each new web view; a later resume keeps the page it opened
	private boolean creditCardFormPosted;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View pageView = inflater.inflate(R.layout.fragment_webview, null);

		// Get URL
		url = getArguments().getString("urlToOpen");

		if (url == null) {
			// Get credit card payment JSON from the arguments
			creditCardPayment = getArguments().getString("creditCardPayment");
		}

		webview = (WebView) pageView.findViewById(R.id.webView);
		// Reset here because a recreated view starts with an empty WebView, so the form has to be
		// posted again.
		creditCardFormPosted = false;
		webview.getSettings().setJavaScriptEnabled(true);
		// Page scripts reach the JavaScriptInterface methods through the global name
		// AndroidFunction.
		webview.addJavascriptInterface(new JavaScriptInterface(getActivity()), "AndroidFunction");
		webview.setWebViewClient(new WebViewClient() {
			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				Utils_Local.showErrorMessage(description, getActivity(), false);
			}
		});

		return pageView;
	}

	public class JavaScriptInterface {
		Context mContext;

		/** Instantiate the interface and set the context */
		JavaScriptInterface(Context c) {
			mContext = c;
		}

		/** Show a toast from the web page */
		@JavascriptInterface
		public void showToast(String toast) {
			Toast.makeText(mContext, toast, Toast.LENGTH_SHORT).show();
		}

		@JavascriptInterface
		public void redirectToRootPage(String message) {
			// Only a message equal to success after trimming, in any letter case, triggers the
			// switch; any other text is ignored.
			if (message.trim().compareToIgnoreCase("success") == 0) {
				switchToThankYouPage();
			}
		}
	}

	public void switchToThankYouPage() {
		Fragment frag = new FragmentOrderSentSuccessfully();
		Bundle args = new Bundle();
		args.putString("itemName", AppController.getInstance().getAppResources().optJSONObject("thanks_page").optJSONObject("layer_options").optString("title"));
		// PUT SUCCESS_RESPONSE
		args.putString("orderSentResponse", creditCardPayment);
		frag.setArguments(args);
		// The fragment is added on top rather than replacing, with a back-stack entry named after
		// its class; commitAllowingStateLoss lets the transaction run even after the activity's
		// state has been saved.
		getActivity().getSupportFragmentManager().beginTransaction().addToBackStack(frag.getClass().getName()).add(R.id.content_frame, frag, frag.getClass().getName()).commitAllowingStateLoss();
	}

	@Override
	@JavascriptInterface
	public void onResume() {
		super.onResume();

		// A plain address is reloaded on every resume, while the payment form is guarded by
		// creditCardFormPosted so it goes out once per view; the analytics screen view below is
		// still sent on every resume.
		if (url != null) {
			// Open URL in WebView
			openURL(url);

		} else if (creditCardPayment != null) {

			// Send info to the specified URL and open it in WebView

			// Send Google Analytics screen view
			Tracker tracker = GoogleAnalytics.getInstance(getActivity()).getTracker(getResources().getString(R.string.ga_trackingId));
			Map<String, String> hitParameters = new HashMap<String, String>();
			hitParameters.put("&cd", "Android: Order details");
			tracker.send(MapBuilder.createAppView().setAll(hitParameters).build());

			JSONObject jsCreditCardPayment = null;
			try {
				// A string that isn't valid JSON is only logged; jsCreditCardPayment stays null
				// and nothing is posted.
				jsCreditCardPayment = new JSONObject(creditCardPayment);
			} catch (JSONException e) {
				e.printStackTrace();
			}

			if (jsCreditCardPayment != null && !creditCardFormPosted) {
				String postParams = "";
				JSONObject cardDetails = jsCreditCardPayment.optJSONObject("credit_card_details");
				// URL Parameters
				String url = cardDetails.optString("url");

				// Builds name=value pairs joined by &, each part passed through Uri.encode: inputs
				// {name "a b", value "1"} and {name "c", value "2"} give a%20b=1&c=2 once the
				// trailing ampersand is cut, and an empty inputs array leaves an empty body.
				for (int i = 0; i < cardDetails.optJSONArray("inputs").length(); i++) {
					JSONObject currentInput = cardDetails.optJSONArray("inputs").optJSONObject(i);
					postParams += Uri.encode(currentInput.optString("name")) + "=";
					postParams += Uri.encode(currentInput.optString("value")) + "&";
				}
				if (postParams.endsWith("&")) {
					postParams = postParams.substring(0, postParams.length() - 1);
				}

				postURL(url, postParams);
				creditCardFormPosted = true;
			}

		} else {
			Utils_Local.showErrorMessage(AppController.getInstance().getAppResources().optJSONObject("general").optJSONObject("error").optString("label"), getActivity(), false);
			// With nothing to show, one entry of this fragment's child back stack is popped if
			// there is one; otherwise the host activity finishes with a fade.
			FragmentManager fragmentManager = getChildFragmentManager();
			if (fragmentManager.getBackStackEntryCount() > 0) {
				fragmentManager.popBackStackImmediate();
			} else {
				getActivity().overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
				getActivity().finish();
			}
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	/** Method to load a URL into the WebView */
	private void openURL(String DESTINATION_URL_STRING) {
		if (DESTINATION_URL_STRING.startsWith("http://")) {
			webview.loadUrl(DESTINATION_URL_STRING);
		} else if (DESTINATION_URL_STRING.startsWith("https://")) {
			webview.loadUrl(DESTINATION_URL_STRING);
		} else {
			webview.loadUrl("http://" + DESTINATION_URL_STRING);
		}
		webview.requestFocus();
	}

	/** Method to post data to a URL in the WebView */
	private void postURL(String urlString, String postParams) {
		webview.postUrl(urlString, EncodingUtils.getBytes(postParams, "BASE64"));

		webview.requestFocus();
	}


	/**
	 * Returns false until onCreateView has created the WebView.
	 */
	public boolean canGoBack() {
		return this.webview != null && this.webview.canGoBack();
	}
}
