/*
 * Stand-in for com.google.analytics.tracking.android.Fields (Google Analytics SDK v3 for Android),
 * which no package registry serves. Only the names this project uses; the values are the Measurement
 * Protocol parameter names, written with "&" as the code's own literal keys are ("&cd", "&ec", ...).
 */
package com.google.analytics.tracking.android;

public class Fields {

    public static final String SCREEN_NAME = "&cd";
    public static final String CONTENT_DESCRIPTION = "&cd";
    public static final String EVENT_CATEGORY = "&ec";
    public static final String EVENT_ACTION = "&ea";
    public static final String EVENT_LABEL = "&el";
}
