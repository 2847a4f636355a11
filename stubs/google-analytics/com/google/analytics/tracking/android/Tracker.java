/*
 * Stand-in for com.google.analytics.tracking.android.Tracker (Google Analytics SDK v3 for Android),
 * which no package registry serves. Written from this project's calls only: send keeps each hit, in
 * order, instead of sending it.
 */
package com.google.analytics.tracking.android;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Tracker {

    private final List<Map<String, String>> mSentHits = new ArrayList<Map<String, String>>();

    Tracker() {
    }

    /** Keeps a copy of the hit's parameters. */
    public synchronized void send(Map<String, String> params) {
        mSentHits.add(new HashMap<String, String>(params));
    }

    /** The hits sent so far, oldest first. */
    public synchronized List<Map<String, String>> getSentHits() {
        return new ArrayList<Map<String, String>>(mSentHits);
    }
}
