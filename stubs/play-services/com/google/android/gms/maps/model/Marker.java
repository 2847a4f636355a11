/*
 * Stand-in for com.google.android.gms.maps.model.Marker (Google Play services maps), which no public
 * package registry serves. Written from this project's calls only: a marker the stand-in map keeps.
 */
package com.google.android.gms.maps.model;

public final class Marker {

    private final LatLng mPosition;
    private final String mTitle;
    private final BitmapDescriptor mIcon;

    /** For the stand-in GoogleMap: the marker that addMarker made from these options. */
    public Marker(MarkerOptions options) {
        mPosition = options.getPosition();
        mTitle = options.getTitle();
        mIcon = options.getIcon();
    }

    public LatLng getPosition() {
        return mPosition;
    }
}
