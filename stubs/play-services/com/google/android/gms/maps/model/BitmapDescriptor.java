/*
 * Stand-in for com.google.android.gms.maps.model.BitmapDescriptor (Google Play services maps), which
 * no public package registry serves. Written from this project's calls only: a marker's icon, which the
 * stand-in map neither keeps nor draws.
 */
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {

    BitmapDescriptor() {
    }
}
