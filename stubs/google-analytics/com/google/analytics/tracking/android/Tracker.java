/*
 * Stand-in for com.google.analytics.tracking.android.Tracker (Google Analytics SDK v3 for Android),
 * which no package registry serves. Written from this project's calls only: send keeps each hit,
 * for a local run to read back.
 */
package com.google.analytics.tracking.android;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class Tracker {
    private final List<Map<String, String>> mHits = new ArrayList<Map<String, String>>();

    Tracker() {
    }

    public void send(Map<String, String> params) {
        // Stored as given; the SDK instead queues the hit for dispatch.
        mHits.add(params);
    }

    /** The hits sent so far, oldest first. Not in the SDK. */
    public List<Map<String, String>> getHits() {
        return mHits;
    }
}
