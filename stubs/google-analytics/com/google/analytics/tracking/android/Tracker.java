/*
 * Stand-in for com.google.analytics.tracking.android.Tracker (Google Analytics SDK v3 for Android),
 * which no package registry serves. Written from this project's calls only: send drops each hit.
 */
package com.google.analytics.tracking.android;

import java.util.Map;

public class Tracker {

    Tracker() {
    }

    public void send(Map<String, String> params) {
    }
}
