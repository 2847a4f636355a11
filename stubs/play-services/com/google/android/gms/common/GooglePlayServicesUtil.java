/*
 * Stand-in for com.google.android.gms.common.GooglePlayServicesUtil (Google Play services), which no
 * public package registry serves. Written from this project's calls only. The stand-ins in these
 * packages are the services, so they are always available.
 */
package com.google.android.gms.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;

public final class GooglePlayServicesUtil {

    private GooglePlayServicesUtil() {
    }

    public static int isGooglePlayServicesAvailable(Context context) {
        return ConnectionResult.SUCCESS;
    }

    /** No error code is one the user could fix by installing or updating something. */
    public static boolean isUserRecoverableError(int errorCode) {
        // Unlike Play services, where missing, outdated or disabled services count as recoverable.
        return false;
    }

    /** A plain dialog naming the error code. */
    public static Dialog getErrorDialog(int errorCode, Activity activity, int requestCode) {
        // The request code is ignored; the library's dialog offers an install or update.
        return new AlertDialog.Builder(activity)
                .setMessage("Google Play services are not available (error " + errorCode + ").")
                .setPositiveButton(android.R.string.ok, null)
                .create();
    }
}
