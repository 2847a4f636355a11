/*
 * Stand-in for com.google.android.gms.maps.CameraUpdate (Google Play services maps), which no public
 * package registry serves. Written from this project's calls only: a camera move is either a centre
 * with a zoom or bounds to fit with a padding.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdate {

    private final LatLng mTarget;
    private final float mZoom;
    private final LatLngBounds mBounds;
    private final int mPadding;

    CameraUpdate(LatLng target, float zoom, LatLngBounds bounds, int padding) {
        mTarget = target;
        mZoom = zoom;
        mBounds = bounds;
        mPadding = padding;
    }

    /** The centre, or null when the update fits bounds. */
    public LatLng getTarget() {
        return mTarget;
    }

    /** The bounds to fit, or null when the update has a centre and zoom. */
    public LatLngBounds getBounds() {
        return mBounds;
    }
}
