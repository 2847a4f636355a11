/*
 * Stand-in for com.google.android.gms.maps.model.Marker (Google Play services maps), which no public
 * package registry serves. Written from this project's calls only: a marker the stand-in map keeps,
 * with its position.
 */
package com.google.android.gms.maps.model;

public final class Marker {

    private final LatLng mPosition;

    /** For the stand-in GoogleMap: the marker that addMarker made from these options. */
    public Marker(MarkerOptions options) {
        // Public only here; the library's Marker has no public constructor.
        mPosition = options.getPosition();
    }

    public LatLng getPosition() {
        return mPosition;
    }
}
