/*
 * Stand-in for com.google.android.gms.maps.model.Polyline (Google Play services maps), which no public
 * package registry serves. Written from this project's calls only: a line the stand-in map keeps.
 */
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

public final class Polyline {

    private final List<LatLng> mPoints;
    private final float mWidth;
    private final int mColor;

    /** For the stand-in GoogleMap: the line that addPolyline made from these options. */
    public Polyline(PolylineOptions options) {
        mPoints = new ArrayList<LatLng>(options.getPoints());
        mWidth = options.getWidth();
        mColor = options.getColor();
    }

    public List<LatLng> getPoints() {
        return new ArrayList<LatLng>(mPoints);
    }
}
