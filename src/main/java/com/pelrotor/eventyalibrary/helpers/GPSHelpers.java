package com.pelrotor.eventyalibrary.helpers;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.Settings;

import java.math.BigDecimal;
import java.util.ArrayList;

/**
 * Reads the device location and measures distances from it.
 */
public class GPSHelpers {
    private ArrayList<Double> latLong;
    private LocationManager locationManager;
    private Context context;
    private double lat, lon;

    public GPSHelpers(Context receivedContext) {
        context = receivedContext;
        latLong = new ArrayList<Double>();
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    /**
     * Example: "0.25734" gives "257 m" (first three digits after the dot, "0.25" gives "250 m",
     * "0" gives "0 m"). "3.41" gives "3.5 km" because round goes up. An empty string comes back
     * unchanged. A non-numeric one throws NumberFormatException.
     */
    public static String parseDistanceToPlace(String distance_in_km_from_user_location) {

        // Below 1 km the first three decimals are shown as meters,
        // otherwise the distance is rounded and shown in km.

        if (!distance_in_km_from_user_location.isEmpty()) {
            if (Double.parseDouble(distance_in_km_from_user_location) < 1) {
                if (distance_in_km_from_user_location.contains(".")) {
                    distance_in_km_from_user_location = (distance_in_km_from_user_location.split("\\.")[1] + "00").substring(0, 3) + " m";
                } else {
                    distance_in_km_from_user_location = distance_in_km_from_user_location + " m";
                }
            } else {
                distance_in_km_from_user_location = round(Double.parseDouble(distance_in_km_from_user_location)) + " km";
            }
        }

        return distance_in_km_from_user_location;
    }

    /**
     * True when any location provider is enabled in settings. A null or empty setting means none
     * is.
     */
    public boolean isAccessToMyLocationEnabled() {
        String locationProviders = Settings.Secure.getString(context.getContentResolver(),Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
        return (locationProviders != null && !locationProviders.equals(""));
    }

    /**
     * Returns latitude then longitude, or -1 and -1 when there is no provider or no known fix.
     */
    public ArrayList<Double> getMyLocation() {

        Criteria criteria = new Criteria();
        // true restricts the choice to enabled providers. The result is null when none is enabled.
        String bestProvider = locationManager.getBestProvider(criteria, true);

        try {
            Location location = null;
            if (bestProvider != null)
                location = locationManager.getLastKnownLocation(bestProvider);

            // included inline interface for android.content.Context.LocationManager
            LocationListener loc_listener = new LocationListener() {

                public void onLocationChanged(Location l) {
                }

                public void onProviderEnabled(String p) {
                }

                public void onProviderDisabled(String p) {
                }

                public void onStatusChanged(String p, int status, Bundle extras) {
                }
            };

            // Zero minimum time and distance, removed again once the fix is read. A null provider makes this throw
            // IllegalArgumentException, and a missing fix makes the next lines throw
            // NullPointerException; both end in the -1 pair.
            locationManager.requestLocationUpdates(bestProvider, 0, 0, loc_listener);
            location = locationManager.getLastKnownLocation(bestProvider);
            locationManager.removeUpdates(loc_listener);

            lat = location.getLatitude();
            lon = location.getLongitude();

        } catch (NullPointerException | IllegalArgumentException e) {
            // -1 is the "no location" marker that getDistanceToInMeters checks for.
            lat = -1;
            lon = -1;
        }

        latLong.clear();
        latLong.add(lat);
        latLong.add(lon);
        return latLong;
    }

    /**
     * Returns -1 without a location. Otherwise the metres come from round, so one decimal, rounded
     * up.
     */
    public double getDistanceToInMeters(double lat, double lon) {
        return (getMyLocation().get(0) != -1) && (getMyLocation().get(1) != -1)
                ?
                round(distFrom(getMyLocation().get(0), getMyLocation().get(1), lat, lon))
                : -1;
    }

    // Haversine formula
    @SuppressLint("UseValueOf")
    public static double distFrom(double lat1, double lng1, double lat2, double lng2) {
        // Radius in kilometres, so distance is in km until the final times 1000.
        double earthRadius = 6367;//kilometers
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double distance = 0.00;
        try {

            double a = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
            // c is the central angle in radians. a stays in 0..1 for real coordinates.
            double c = 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
            distance = earthRadius * c;

        } catch (Exception e) {
            e.printStackTrace();
        }
        // km to meters
        return (distance * 1000);
    }

    public static double round(double unrounded) {
        int precision = 1;
        // Rounds up with one decimal, so 3.41 becomes 3.5 and -3.49 becomes -3.4.
        int roundingMode = BigDecimal.ROUND_CEILING;
        BigDecimal bd = new BigDecimal(unrounded);
        BigDecimal rounded = bd.setScale(precision, roundingMode);
        return rounded.doubleValue();
    }
}
