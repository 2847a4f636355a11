/*
 * Parses offers from JSON into ItemOffer objects and a parallel list of their names. It reads the
 * "offers" array or, failing that, "offer", and each element wraps its data in a nested "offer"
 * object. The constructor parses at once. Each call to setAllEventsParsed replaces both lists and
 * logs the input, the count and the first name at error level.
 */
package com.pelrotor.eventyalibrary.array_builders;

import android.util.Log;

import com.pelrotor.eventyalibrary.objects.ItemOffer;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class OffersArrayBuilder {

    private ArrayList<ItemOffer> allItemsParsed;
    private ArrayList<String> allNamesParsed;

    public OffersArrayBuilder(JSONObject json) {
        this.setAllEventsParsed(json);
    }


    public ArrayList<ItemOffer> getAllEventsParsed() {
        return allItemsParsed;
    }

    public ArrayList<String> getAllNamesParsed() {
        return allNamesParsed;
    }

    public void setAllEventsParsed(JSONObject json) {
        Log.e("json from builder",json.toString());
        allItemsParsed = new ArrayList<ItemOffer>();
        allNamesParsed = new ArrayList<String>();
        // Names and items are added together, so the two lists stay index-aligned.
        JSONArray allPlaces = json.optJSONArray("offers");
        if(allPlaces==null){
            // Fallback key; when neither array is present, both lists stay empty.
            allPlaces=json.optJSONArray("offer");
        }

        if (allPlaces != null) {
            for (int i = 0; i < allPlaces.length(); i++) {
                JSONObject eventJsonObject = allPlaces.optJSONObject(i).optJSONObject("offer");
                ItemOffer offers = new ItemOffer(eventJsonObject);
                allItemsParsed.add(offers);
                allNamesParsed.add(offers.getName());
            }
            Log.e("array length", "" + allNamesParsed.size());
            // The check keeps get(0) from running on an empty list when the array had no elements.
            if (!allItemsParsed.isEmpty()) {
                Log.e("asasasa",allItemsParsed.get(0).getName());
            }
        }

    }
}
