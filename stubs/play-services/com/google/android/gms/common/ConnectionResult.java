/*
 * Stand-in for com.google.android.gms.common.ConnectionResult (Google Play services), which no
 * public package registry serves. Only the constant this project reads.
 */
package com.google.android.gms.common;

public final class ConnectionResult {

    public static final int SUCCESS = 0;

    private ConnectionResult() {
    }
}
