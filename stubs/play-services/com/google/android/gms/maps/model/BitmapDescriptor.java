/*
 * Stand-in for com.google.android.gms.maps.model.BitmapDescriptor (Google Play services maps), which
 * no public package registry serves. Written from this project's calls only: it names a drawable
 * resource, which the stand-in map draws as the marker.
 */
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {

    private final int mResourceId;

    BitmapDescriptor(int resourceId) {
        mResourceId = resourceId;
    }

    public int getResourceId() {
        return mResourceId;
    }
}
