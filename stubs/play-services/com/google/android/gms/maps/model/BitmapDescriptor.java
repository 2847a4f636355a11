/*
 * Stand-in for com.google.android.gms.maps.model.BitmapDescriptor (Google Play services maps), which
 * no public package registry serves. Written from this project's calls only: it names the drawable
 * resource of a marker's icon (the stand-in map draws no markers).
 */
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {

    private final int mResourceId;

    BitmapDescriptor(int resourceId) {
        mResourceId = resourceId;
    }
}
