/*
 * Stand-in for com.google.android.gms.maps.model.Polyline (Google Play services maps), which no public
 * package registry serves. Written from this project's calls only: a line the stand-in map keeps,
 * with its points.
 */
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

public final class Polyline {

    private final List<LatLng> mPoints;

    /** For the stand-in GoogleMap: the line that addPolyline made from these options. */
    public Polyline(PolylineOptions options) {
        // Public only here; the library's Polyline has no public constructor.
        mPoints = new ArrayList<LatLng>(options.getPoints());
    }

    public List<LatLng> getPoints() {
        return new ArrayList<LatLng>(mPoints);
    }
}
