/*
 * Stand-in for com.google.android.gms.maps.model.LatLng (Google Play services maps), which no public
 * package registry serves. Written from this project's calls only.
 */
package com.google.android.gms.maps.model;

/** A point in degrees. */
public final class LatLng {

    public final double latitude;
    public final double longitude;

    public LatLng(double latitude, double longitude) {
        // Unlike the library's, degrees are neither clamped nor wrapped.
        this.latitude = latitude;
        this.longitude = longitude;
    }
}
