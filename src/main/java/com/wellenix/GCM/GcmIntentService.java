/*
 * Turns incoming Google Cloud Messaging intents into one status-bar notification that opens
 * Splashscreen, on the IntentService worker thread. onHandleIntent asks GoogleCloudMessaging for
 * the message type and ignores send-error and deleted messages. It passes the extras of a regular
 * message to sendNotification. sendNotification copies the payload into extras on the launch
 * intent and posts the notification. The wake lock taken by GcmBroadcastReceiver is released at
 * the end of onHandleIntent, after any notification has been posted.
 */
package com.wellenix.GCM;

import android.app.IntentService;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.wellenix.R;
import com.wellenix.Splashscreen;

public class GcmIntentService extends IntentService {
	/**
	 * Every notification is posted under this one id, so a new push replaces the one already shown
	 * instead of stacking.
	 */
	public static final int NOTIFICATION_ID = 1;
	private NotificationManager mNotificationManager;
	NotificationCompat.Builder builder;
	
	private String TAG = GcmIntentService.class.getName();

	public GcmIntentService() {
		super("GcmIntentService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		
		Log.e(GcmIntentService.class.getName(), intent.getExtras().toString());
		Bundle extras = intent.getExtras();
		GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
		
		// The getMessageType() intent parameter must be the intent you received
		// in your BroadcastReceiver.
		String messageType = gcm.getMessageType(intent);

		// An intent with an empty extras bundle skips every branch and goes straight to releasing
		// the wake lock.
		if (!extras.isEmpty()) { // has effect of unparcelling Bundle
			if (GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR.equals(messageType)) {
				// ignored
			} else if (GoogleCloudMessaging.MESSAGE_TYPE_DELETED.equals(messageType)) {
				// ignored
			
			} else if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(messageType)) {
				// Only data messages reach the notification; the bundle passed is the raw payload,
				// whose keys sendNotification inspects.
				sendNotification(extras);

			}
		}
		// Release the wake lock provided by the WakefulBroadcastReceiver.
		GcmBroadcastReceiver.completeWakefulIntent(intent);
	}
	
	
	
	private void sendNotification(Bundle pushBundle) {
		mNotificationManager = (NotificationManager) this
				.getSystemService(Context.NOTIFICATION_SERVICE);
		Log.e("pushBundle", pushBundle.toString());

		// the payload key that is present selects the content type to open

		Intent myIntent = new Intent(getBaseContext(), Splashscreen.class);
		Bundle myBundle = new Bundle();

		// The keys are checked in order "1", "2", "3", so if a payload carries several of them,
		// the first present one wins. For example, a payload with "2" = " 42 " and a message gives
		// item_id "42", content_type 8 and push_message set to the message text.
		if (pushBundle.getString("1") != null) {
			myBundle.putString("item_id", pushBundle.getString("1").trim());
			myBundle.putInt("content_type", 9);
			myBundle.putString("push_message", pushBundle.getString("message"));
			
		} else if (pushBundle.getString("2") != null) {
			myBundle.putString("item_id", pushBundle.getString("2").trim());
			myBundle.putInt("content_type", 8);
			myBundle.putString("push_message", pushBundle.getString("message"));
			
		} else if (pushBundle.getString("3") != null) {
			myBundle.putString("item_id", pushBundle.getString("3").trim());
			myBundle.putInt("content_type", 10);
			myBundle.putString("push_message", pushBundle.getString("message"));
			
		} else {
			// With none of the three keys present, only content_type 13 is sent, with no item_id
			// or push_message.
			myBundle.putInt("content_type", 13);
		}

		myIntent.putExtras(myBundle);
		// Request code 0 with FLAG_UPDATE_CURRENT reuses one pending intent and overwrites its
		// extras. The tap always opens Splashscreen with the payload of the latest push.
		PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
				myIntent, PendingIntent.FLAG_UPDATE_CURRENT);

		Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(
				this).setSmallIcon(R.drawable.ic_launcher)
				.setContentTitle(getString(R.string.app_name))
				.setStyle(new NotificationCompat.BigTextStyle().bigText(pushBundle.getString("message")))
				.setContentText(pushBundle.getString("message"))
				.setAutoCancel(true).setSound(soundUri)
				.setVibrate(new long[] { 0, 100, 200, 300 })
				.setLights(Color.GREEN, 500, 1000); // time on/off in ms

		mBuilder.setContentIntent(contentIntent);
		mNotificationManager.notify(NOTIFICATION_ID, mBuilder.build());
	}
}
