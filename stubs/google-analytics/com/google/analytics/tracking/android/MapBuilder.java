/*
 * Stand-in for com.google.analytics.tracking.android.MapBuilder (Google Analytics SDK v3 for Android),
 * which no package registry serves. Written from this project's calls only.
 */
package com.google.analytics.tracking.android;

import java.util.HashMap;
import java.util.Map;

/** Builds the parameter map of one hit. */
public class MapBuilder {

    private final Map<String, String> mParams = new HashMap<String, String>();

    /** A screen view hit: hit type (&t) "appview". */
    public static MapBuilder createAppView() {
        MapBuilder builder = new MapBuilder();
        builder.mParams.put("&t", "appview");
        return builder;
    }

    /** An event hit: hit type (&t) "event" with its category, action, label and value. */
    public static MapBuilder createEvent(String category, String action, String label, Long value) {
        MapBuilder builder = new MapBuilder();
        builder.mParams.put("&t", "event");
        builder.mParams.put("&ec", category);
        builder.mParams.put("&ea", action);
        builder.mParams.put("&el", label);
        if (value != null) {
            builder.mParams.put("&ev", value.toString());
        }
        return builder;
    }

    public MapBuilder setAll(Map<String, String> params) {
        mParams.putAll(params);
        return this;
    }

    public Map<String, String> build() {
        return new HashMap<String, String>(mParams);
    }
}
