/*
 * Turns an encoded polyline string into LatLng points. It reads variable-length values, each a
 * latitude or longitude delta, and adds them to running totals.
 */
package com.pelrotor.eventyalibrary.helpers;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class GoogleMapsHelpers {
	/**
	 * Decodes an encoded polyline string into a list of points.
	 * */
	public static List<LatLng> decodePoly(String encoded) {

	    List<LatLng> poly = new ArrayList<LatLng>();
	    int index = 0, len = encoded.length();
	    int lat = 0, lng = 0;

	    while (index < len) {
	        int b, shift = 0, result = 0;
	        do {
	            // Each char minus 63 gives 5 data bits plus a continuation bit 0x20. Chunks are
	            // joined low bits first.
	            b = encoded.charAt(index++) - 63;
	            result |= (b & 0x1f) << shift;
	            shift += 5;
	        } while (b >= 0x20);
	        // The lowest bit marks a negative value: result 2 gives +1, and result 3 gives ~1 =
	        // -2.
	        int dlat = (result & 1) != 0 ? ~(result >> 1) : (result >> 1);
	        lat += dlat;

	        shift = 0;
	        result = 0;
	        do {
	            b = encoded.charAt(index++) - 63;
	            result |= (b & 0x1f) << shift;
	            shift += 5;
	        } while (b >= 0x20);
	        int dlng = (result & 1) != 0 ? ~(result >> 1) : (result >> 1);
	        lng += dlng;

	        // Totals are in 1E5 units, so 3850000 becomes 38.5. Input that ends mid-value makes
	        // charAt throw StringIndexOutOfBoundsException.
	        LatLng p = new LatLng((((double) lat / 1E5)), (((double) lng / 1E5)));
	        poly.add(p);
	    }

	    return poly;
	}
}
