/*
 * Stand-in for com.google.android.gms.maps.model.LatLngBounds (Google Play services maps), which no
 * public package registry serves. Written from this project's calls only.
 */
package com.google.android.gms.maps.model;

/** The rectangle between two corners. */
public final class LatLngBounds {

    public final LatLng southwest;
    public final LatLng northeast;

    public LatLngBounds(LatLng southwest, LatLng northeast) {
        // No check that southwest lies south of northeast.
        this.southwest = southwest;
        this.northeast = northeast;
    }
}
