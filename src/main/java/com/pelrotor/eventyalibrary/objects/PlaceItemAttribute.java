/*
 * Pairs a string key and a key image reference with a JSONArray value, set and read through
 * accessors. setValue keeps the array it receives, so later changes to that array show through
 * getValue.
 */
package com.pelrotor.eventyalibrary.objects;

import org.json.JSONArray;

public class PlaceItemAttribute {
    private String key;
    private JSONArray value;
    private String keyImageUrl;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public JSONArray getValue() {
        return value;
    }

    public void setValue(JSONArray value) {
        this.value = value;
    }

    public String getKeyImageUrl() {
        return keyImageUrl;
    }

    public void setKeyImageUrl(String keyImageUrl) {
        this.keyImageUrl = keyImageUrl;
    }
}
