/*
 * Stand-in for com.google.android.gms.maps.GoogleMap (Google Play services maps), which no public
 * package registry serves. Written from this project's calls only. It keeps the markers, the lines
 * and the camera; its view is a plain background with the words "Map stand-in".
 */
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap {

    private final List<Marker> mMarkers = new ArrayList<Marker>();
    private final List<Polyline> mPolylines = new ArrayList<Polyline>();
    private CameraUpdate mCamera;
    private final View mView;

    GoogleMap(Context context) {
        mView = new StandInView(context);
    }

    /** The view SupportMapFragment shows. */
    View getView() {
        return mView;
    }

    public Marker addMarker(MarkerOptions options) {
        // The marker is kept but never drawn on the view.
        Marker marker = new Marker(options);
        mMarkers.add(marker);
        return marker;
    }

    public Polyline addPolyline(PolylineOptions options) {
        Polyline polyline = new Polyline(options);
        mPolylines.add(polyline);
        return polyline;
    }

    public void moveCamera(CameraUpdate update) {
        // Only records the update; the library moves the shown map.
        mCamera = update;
    }

    /** The stand-in has no location to show. */
    public void setMyLocationEnabled(boolean enabled) {
    }

    /** The markers added so far, oldest first. */
    public List<Marker> getMarkers() {
        // Not in the library's GoogleMap, nor are getPolylines and getCamera.
        return new ArrayList<Marker>(mMarkers);
    }

    /** The lines added so far, oldest first. */
    public List<Polyline> getPolylines() {
        return new ArrayList<Polyline>(mPolylines);
    }

    /** The last camera move, or null before the first. */
    public CameraUpdate getCamera() {
        return mCamera;
    }

    /** In place of map tiles: a plain background with the words "Map stand-in". */
    private static class StandInView extends View {

        private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        StandInView(Context context) {
            super(context);
            mPaint.setColor(Color.GRAY);
            mPaint.setTextSize(14 * context.getResources().getDisplayMetrics().density);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            canvas.drawColor(Color.rgb(232, 228, 216));
            canvas.drawText("Map stand-in", mPaint.getTextSize() / 2, mPaint.getTextSize() * 3 / 2, mPaint);
        }
    }
}
