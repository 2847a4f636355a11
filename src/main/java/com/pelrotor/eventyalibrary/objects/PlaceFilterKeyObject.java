/*
 * Holds one key/value pair plus an image reference for the value, all as strings set and read
 * through accessors. Every field starts null and is stored as given, without checks.
 */
package com.pelrotor.eventyalibrary.objects;

public class PlaceFilterKeyObject {
    private String key;
    private String value;
    private String valueImageUrl;

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getValueImageUrl() {
        return valueImageUrl;
    }

    public void setValueImageUrl(String valueImageUrl) {
        this.valueImageUrl = valueImageUrl;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }
}
