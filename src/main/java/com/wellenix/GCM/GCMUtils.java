/*
 * Runs the device's push registration as a chain: the constructor starts an AsyncTask, its
 * background step asks GCM for an id, and its UI-thread step stores the id and posts the device
 * details. The shared User is the state the steps pass along: the id is written to it before the
 * parameters and the MD5 are read back from it. Only a server answer whose "error" reads as null
 * stores the MD5; every failure is logged and leaves the stored values as they were.
 */
package com.wellenix.GCM;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.wellenix.AppController;
import com.wellenix.helpers.DeviceUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.HashMap;

/**
 * Registers the device for push messages and then with the shop server. Constructing it starts the
 * whole job: a GCM registration id is fetched in the background and stored, the device parameters
 * (which include that id) are posted to "user_register_device", and on success their MD5 is stored
 * so MainActivity does not register again until one of them changes.
 */
public class GCMUtils {
	/** Project number of the Google API project the push messages are sent from. */
	public static final String SENDER_ID = "GCM_SENDER_ID_PLACEHOLDER";

	/**
	 * Log tag used by both background callbacks.
	 */
	private String TAG = GCMUtils.class.getName();
	private Context context;

	/**
	 * Each new instance starts its own registration and post.
	 */
	public GCMUtils(Context _context) {
		this.context = _context;
		registerInBackground();
	}

	private void registerInBackground() {
		// register blocks on the network, so it runs in doInBackground on a worker thread, and
		// onPostExecute brings the result back to the UI thread.
		new AsyncTask<Void, Void, String>() {
			@Override
			protected String doInBackground(Void... params) {
				try {
					// Returns the registration id for this app and sender.
					return GoogleCloudMessaging.getInstance(context).register(SENDER_ID);
				} catch (IOException e) {
					// Nothing is stored, so the next MainActivity resume tries again.
					Log.e(TAG, "GCM registration failed: " + e.getMessage());
					return null;
				}
			}

			@Override
			protected void onPostExecute(String regId) {
				// Runs on the UI thread, whose looper the loopj client needs.
				if (regId != null) {
					AppController.getInstance().getCurrentUser().setGcmDeviceId(regId);
					sendRegistrationToServer();
				}
			}
		}.execute();
	}

	private void sendRegistrationToServer() {
		// Taken after the id is stored, from the same values as the parameters sent below, so it
		// equals what MainActivity.handleDeviceServerRegistration computes while nothing changes.
		final String md5UserDeviceDetails = DeviceUtils.generateMD5BasedOnUserDeviceCredentials(context);
		HashMap<String, String> postParams = DeviceUtils.getPostParamsHashMap(context);

		// The path "user_register_device" goes through the shared RestHelpers, and the handler's
		// callbacks come back on the thread that started the post.
		AppController.getInstance().getRestHelpers().post("user_register_device", new RequestParams(postParams), new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(String response) {
				// As with the other shop calls, the registration succeeded only when "error" is null.
				try {
					// optString gives "" when the key is missing, so such a response counts as
					// refused. An explicit JSON null comes out as the string "null", which counts
					// as success, as do "NULL" and "Null" because the comparison ignores case.
					if (new JSONObject(response).optString("error").compareToIgnoreCase("null") == 0) {
						AppController.getInstance().getCurrentUser().setMd5UserDeviceDetails(md5UserDeviceDetails);
					} else {
						Log.e(TAG, "Device registration refused: " + response);
					}
				} catch (JSONException e) {
					// A body that is not JSON leaves the stored MD5 unchanged.
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(Throwable error, String content) {
				// Network or HTTP failure: it is only logged, and the stored MD5 keeps its
				// previous value.
				Log.e(TAG, "Device registration failed: " + content);
			}
		});
	}
}
