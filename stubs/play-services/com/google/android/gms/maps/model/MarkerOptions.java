/*
 * Stand-in for com.google.android.gms.maps.model.MarkerOptions (Google Play services maps), which no
 * public package registry serves. Written from this project's calls only: it keeps the position (the
 * stand-in map draws no titles or icons).
 */
package com.google.android.gms.maps.model;

public final class MarkerOptions {

    private LatLng mPosition;

    public MarkerOptions position(LatLng position) {
        mPosition = position;
        return this;
    }

    public MarkerOptions title(String title) {
        // The title is dropped, as is the icon below.
        return this;
    }

    public MarkerOptions icon(BitmapDescriptor icon) {
        return this;
    }

    public LatLng getPosition() {
        return mPosition;
    }
}
