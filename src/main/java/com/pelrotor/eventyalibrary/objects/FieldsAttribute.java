/*
 * Wraps one JSON attribute entry: a key, an image URL string and an optional array of values,
 * which getValueParsed joins into a single display text.
 */
package com.pelrotor.eventyalibrary.objects;

import org.json.JSONArray;
import org.json.JSONObject;

public class FieldsAttribute {

    private String key;
    private String keyImageUrl;
    private JSONArray value;

    public FieldsAttribute(JSONObject jsonObject) {
        // optString yields an empty string, not null, when key or key_image_url is absent.
        key = jsonObject.optString("key");
        keyImageUrl = jsonObject.optString("key_image_url");
        if(jsonObject.optJSONArray("value") != null) {
            value = jsonObject.optJSONArray("value");
        }else{
            value = null;
        }
    }

    public String getKey() {
        return key;
    }

    public String getKeyImageUrl() {
        return keyImageUrl;
    }

    public JSONArray getValue() {
        return value;
    }

    public CharSequence getValueParsed() {

        CharSequence val;

        // Joins the elements with " | " and then cuts two characters. For example, ["a","b"]
        // builds "a | b | " and returns "a | b ". A null value returns "", and an empty array also
        // returns "".
        if(value == null) {
            val = "";
        } else {
            String temp = "";
            for(int index = 0; index < value.length(); index++) {
                temp = temp + value.optString(index) + " | ";
            }

            // Drop the trailing separator; an empty array leaves nothing to drop
            val = temp.length() >= 2 ? temp.substring(0, temp.length()-2) : temp;
        }

        return val;
    }

}
