/*
 * Reads a latitude, a longitude and an address from a JSON object.
 */
package com.pelrotor.eventyalibrary.objects;

import org.json.JSONObject;

public class FieldsLocation {

    private double lat;
    private double lon;
    private String address;

    public FieldsLocation(JSONObject json) {
        // The coordinates are parsed from their string form, so a missing lat or long gives an
        // empty string, and then parseDouble throws NumberFormatException.
        lat = Double.parseDouble(json.optString("lat"));
        lon = Double.parseDouble(json.optString("long"));
        address = json.optString("address");
    }

    public double getLat() {
        return lat;
    }

    public double getLong() {
        return lon;
    }

    public String getAddress() {
        return address;
    }
}
