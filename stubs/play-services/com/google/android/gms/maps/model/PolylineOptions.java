/*
 * Stand-in for com.google.android.gms.maps.model.PolylineOptions (Google Play services maps), which no
 * public package registry serves. Written from this project's calls only: it keeps the points (the
 * stand-in map draws no lines).
 */
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

public final class PolylineOptions {

    private final List<LatLng> mPoints = new ArrayList<LatLng>();

    public PolylineOptions addAll(Iterable<LatLng> points) {
        for (LatLng point : points) {
            mPoints.add(point);
        }
        return this;
    }

    /** The width in pixels. */
    public PolylineOptions width(float width) {
        // Ignored; the library keeps the width for drawing.
        return this;
    }

    /** An ARGB colour. */
    public PolylineOptions color(int color) {
        // Ignored as well.
        return this;
    }

    public List<LatLng> getPoints() {
        return mPoints;
    }
}
