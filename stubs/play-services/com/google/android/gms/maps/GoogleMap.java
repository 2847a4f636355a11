/*
 * Stand-in for com.google.android.gms.maps.GoogleMap (Google Play services maps), which no public
 * package registry serves. Written from this project's calls only. It keeps the markers, the lines,
 * the camera and the my-location flag, and in place of map tiles its view draws a plain background
 * with the words "Map stand-in", the lines and the markers, placed around the camera on a flat grid
 * of degrees.
 */
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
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
    private boolean mMyLocationEnabled;
    private final View mView;

    GoogleMap(Context context) {
        mView = new StandInView(context);
    }

    /** The view SupportMapFragment shows. */
    View getView() {
        return mView;
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options);
        mMarkers.add(marker);
        mView.invalidate();
        return marker;
    }

    public Polyline addPolyline(PolylineOptions options) {
        Polyline polyline = new Polyline(options);
        mPolylines.add(polyline);
        mView.invalidate();
        return polyline;
    }

    public void moveCamera(CameraUpdate update) {
        mCamera = update;
        mView.invalidate();
    }

    public void setMyLocationEnabled(boolean enabled) {
        mMyLocationEnabled = enabled;
    }

    public boolean isMyLocationEnabled() {
        return mMyLocationEnabled;
    }

    /** The markers added so far, oldest first. */
    public List<Marker> getMarkers() {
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

    private class StandInView extends View {

        private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final float mDensity;
        // The camera's centre and how many degrees one pixel spans, set in onDraw.
        private double mCenterLat, mCenterLng, mDegreesPerPixel;

        StandInView(Context context) {
            super(context);
            mDensity = context.getResources().getDisplayMetrics().density;
        }

        @Override
        protected void onDraw(Canvas canvas) {
            canvas.drawColor(Color.rgb(232, 228, 216));
            mPaint.setStyle(Paint.Style.FILL);
            mPaint.setColor(Color.GRAY);
            mPaint.setTextSize(14 * mDensity);
            canvas.drawText("Map stand-in", 8 * mDensity, 20 * mDensity, mPaint);
            if (mCamera == null) {
                return;
            }
            placeCamera();

            mPaint.setStyle(Paint.Style.STROKE);
            for (Polyline line : mPolylines) {
                mPaint.setColor(line.getColor());
                mPaint.setStrokeWidth(line.getWidth());
                List<LatLng> points = line.getPoints();
                for (int i = 1; i < points.size(); i++) {
                    canvas.drawLine(x(points.get(i - 1)), y(points.get(i - 1)), x(points.get(i)), y(points.get(i)), mPaint);
                }
            }

            mPaint.setStyle(Paint.Style.FILL);
            for (Marker marker : mMarkers) {
                float x = x(marker.getPosition());
                float y = y(marker.getPosition());
                // The icon, or a red dot, stands on the point; the title is written beside it.
                if (marker.getIcon() != null) {
                    Drawable icon = getResources().getDrawable(marker.getIcon().getResourceId());
                    int w = icon.getIntrinsicWidth(), h = icon.getIntrinsicHeight();
                    icon.setBounds((int) x - w / 2, (int) y - h, (int) x + w - w / 2, (int) y);
                    icon.draw(canvas);
                } else {
                    mPaint.setColor(Color.RED);
                    canvas.drawCircle(x, y, 6 * mDensity, mPaint);
                }
                if (marker.getTitle() != null) {
                    mPaint.setColor(Color.BLACK);
                    canvas.drawText(marker.getTitle(), x + 12 * mDensity, y, mPaint);
                }
            }
        }

        /** A centre and zoom: 256 dp span 360 degrees at zoom 0, twice as many per zoom step. Bounds: fitted inside the padding. */
        private void placeCamera() {
            LatLngBounds bounds = mCamera.getBounds();
            if (bounds == null) {
                mCenterLat = mCamera.getTarget().latitude;
                mCenterLng = mCamera.getTarget().longitude;
                mDegreesPerPixel = 360 / (256 * mDensity * Math.pow(2, mCamera.getZoom()));
            } else {
                mCenterLat = (bounds.southwest.latitude + bounds.northeast.latitude) / 2;
                mCenterLng = (bounds.southwest.longitude + bounds.northeast.longitude) / 2;
                int padding = mCamera.getPadding();
                mDegreesPerPixel = Math.max(
                        (bounds.northeast.longitude - bounds.southwest.longitude) / Math.max(1, getWidth() - 2 * padding),
                        (bounds.northeast.latitude - bounds.southwest.latitude) / Math.max(1, getHeight() - 2 * padding));
            }
        }

        private float x(LatLng point) {
            return (float) (getWidth() / 2 + (point.longitude - mCenterLng) / mDegreesPerPixel);
        }

        private float y(LatLng point) {
            return (float) (getHeight() / 2 - (point.latitude - mCenterLat) / mDegreesPerPixel);
        }
    }
}
