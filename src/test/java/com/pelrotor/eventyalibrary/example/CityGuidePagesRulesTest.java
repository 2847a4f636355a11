package com.pelrotor.eventyalibrary.example;

import static org.junit.Assert.assertEquals;

import com.google.android.gms.maps.model.LatLng;
import com.pelrotor.eventyalibrary.helpers.GoogleMapsHelpers;

import org.junit.Test;

import java.util.List;

/** The rules the city guide's pages rest on. */
public class CityGuidePagesRulesTest {

    @Test
    public void aRouteDecodesPointByPointWithSignedSteps() {
        // three points, the steps both up and down, west of Greenwich
        List<LatLng> route = GoogleMapsHelpers.decodePoly("_p~iF~ps|U_ulLnnqC_mqNvxq`@");
        assertEquals(3, route.size());
        assertEquals(38.5, route.get(0).latitude, 1e-9);
        assertEquals(-120.2, route.get(0).longitude, 1e-9);
        assertEquals(40.7, route.get(1).latitude, 1e-9);
        assertEquals(-120.95, route.get(1).longitude, 1e-9);
        assertEquals(43.252, route.get(2).latitude, 1e-9);
        assertEquals(-126.453, route.get(2).longitude, 1e-9);
    }
}
