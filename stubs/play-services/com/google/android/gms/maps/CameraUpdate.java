/*
 * Stand-in for com.google.android.gms.maps.CameraUpdate (Google Play services maps), which no public
 * package registry serves. Written from this project's calls only: it keeps a camera move's centre or
 * the bounds it fits.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdate {

    private final LatLng mTarget;
    private final LatLngBounds mBounds;

    CameraUpdate(LatLng target, LatLngBounds bounds) {
        mTarget = target;
        mBounds = bounds;
    }

    /** The centre, or null when the update fits bounds. */
    public LatLng getTarget() {
        // Not in the library, whose CameraUpdate exposes neither target nor bounds.
        return mTarget;
    }

    /** The bounds to fit, or null when the update has a centre. */
    public LatLngBounds getBounds() {
        return mBounds;
    }
}
