/*
 * Checks the plain helpers the city guide's pages depend on, each called directly with no Android
 * runtime: route decoding, date handling under a non-UTC default zone, reading an event's nested
 * place, and showing sub-kilometre distances.
 */
package com.pelrotor.eventyalibrary.example;

import static org.junit.Assert.assertEquals;

import com.google.android.gms.maps.model.LatLng;
import com.pelrotor.eventyalibrary.helpers.DateTimeHelpers;
import com.pelrotor.eventyalibrary.helpers.GPSHelpers;
import com.pelrotor.eventyalibrary.helpers.GoogleMapsHelpers;
import com.pelrotor.eventyalibrary.objects.ItemEvent;

import org.json.JSONObject;
import org.junit.Test;

import java.util.Date;
import java.util.List;
import java.util.TimeZone;

/** The rules the city guide's pages rest on. */
public class CityGuidePagesRulesTest {

    @Test
    public void aRouteDecodesPointByPointWithSignedSteps() {
        // three points, the steps both up and down, west of Greenwich
        List<LatLng> route = GoogleMapsHelpers.decodePoly("_p~iF~ps|U_ulLnnqC_mqNvxq`@");
        // The 1e-9 deltas allow for double arithmetic; the second and third points only match if
        // each decoded step, positive or negative, is added to the point before it.
        assertEquals(3, route.size());
        assertEquals(38.5, route.get(0).latitude, 1e-9);
        assertEquals(-120.2, route.get(0).longitude, 1e-9);
        assertEquals(40.7, route.get(1).latitude, 1e-9);
        assertEquals(-120.95, route.get(1).longitude, 1e-9);
        assertEquals(43.252, route.get(2).latitude, 1e-9);
        assertEquals(-126.453, route.get(2).longitude, 1e-9);
    }

    @Test
    public void datesKeepTheirInstantOnADeviceOutsideUtc() {
        // TimeZone.setDefault is JVM-wide, so the old zone is saved here and restored in the
        // finally block; otherwise every later test would run in the changed zone.
        TimeZone zone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("Europe/Sofia"));
        try {
            Date date = new Date(1700000000000L);
            // A Date passed in must come back as the same instant, with an equal millisecond
            // value, despite the non-UTC default zone.
            assertEquals(date, new DateTimeHelpers(date).getParsedDateTime());
            // The no-argument constructor must take the current time; the 5000 ms delta allows for
            // a slow run.
            assertEquals(System.currentTimeMillis(), new DateTimeHelpers().getParsedDateTime().getTime(), 5000);
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void anEventKeepsItsPlacesFields() throws Exception {
        // Apart from the id, only the nested place object is filled in, so the four getters below
        // must read their values from it.
        ItemEvent event = new ItemEvent(new JSONObject(
                "{\"id\":\"7\",\"place\":{\"id\":\"213\",\"name\":\"Bistro\",\"logo_url\":\"http://x/l.png\",\"category\":\"restaurant\"}}"));
        assertEquals("213", event.getPlaceId());
        assertEquals("Bistro", event.getPlaceName());
        assertEquals("http://x/l.png", event.getPlaceLogoUrl());
        assertEquals("restaurant", event.getPlaceCategory());
    }

    @Test
    public void distancesBelowOneKmShowInMetres() {
        // The input is kilometres as a string: 0.25734 gives 257 m, 0.25 gives exactly 250 m, and
        // zero still shows as "0 m".
        assertEquals("257 m", GPSHelpers.parseDistanceToPlace("0.25734"));
        assertEquals("250 m", GPSHelpers.parseDistanceToPlace("0.25"));
        assertEquals("0 m", GPSHelpers.parseDistanceToPlace("0"));
    }
}
