/*
 * Stand-in for com.google.android.gms.gcm.GoogleCloudMessaging (Google Play services), which no
 * public package registry serves. Written from this project's calls only. register hands out a
 * registration id made from the package name and the sender ids, the same for the same input; no
 * message server is involved. A push is delivered by sending the app's receiver an intent whose
 * extras are the message, with the extra "message_type" for anything other than a message.
 */
package com.google.android.gms.gcm;

import android.content.Context;
import android.content.Intent;

import java.io.IOException;
import java.nio.charset.Charset;
import java.util.UUID;

public class GoogleCloudMessaging {

    public static final String MESSAGE_TYPE_MESSAGE = "gcm";
    public static final String MESSAGE_TYPE_DELETED = "deleted_messages";
    public static final String MESSAGE_TYPE_SEND_ERROR = "send_error";

    private final Context mContext;

    private GoogleCloudMessaging(Context context) {
        mContext = context;
    }

    public static GoogleCloudMessaging getInstance(Context context) {
        // A new instance on every call, unlike the library, which hands out one shared instance.
        return new GoogleCloudMessaging(context.getApplicationContext());
    }

    /** A name-based UUID of "package:sender1,sender2,...". */
    public String register(String... senderIds) throws IOException {
        // Never contacts a server or throws, while the library's register blocks and throws on
        // failure.
        StringBuilder key = new StringBuilder(mContext.getPackageName()).append(':');
        for (int i = 0; i < senderIds.length; i++) {
            key.append(i == 0 ? "" : ",").append(senderIds[i]);
        }
        return UUID.nameUUIDFromBytes(key.toString().getBytes(Charset.forName("UTF-8"))).toString();
    }

    /** The intent's "message_type" extra; an intent without one carries a message. */
    public String getMessageType(Intent intent) {
        String type = intent.getStringExtra("message_type");
        return type != null ? type : MESSAGE_TYPE_MESSAGE;
    }
}
