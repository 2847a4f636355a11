/*
 * Copies a JSON array into a list of strings, converting each element with optString. The getter
 * returns that same mutable list.
 */
package com.pelrotor.eventyalibrary.objects;

import java.util.ArrayList;

import org.json.JSONArray;

public class FieldsGallery {

    private ArrayList<String> galleryArray = new ArrayList<>();
    public FieldsGallery(JSONArray json) {
        for(int i=0; i < json.length(); i++) {
            galleryArray.add(json.optString(i));
        }
    }

    public ArrayList<String> getArray() {
        return galleryArray;
    }
}
