/*
 * Builds a list of ItemPlace objects from a JSON object's "places" array, along with a parallel
 * list of their names. The constructor parses once, and setAllEventsParsed can be called again to
 * replace both lists.
 */
package com.pelrotor.eventyalibrary.array_builders;

import com.pelrotor.eventyalibrary.objects.ItemPlace;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class PlacesArrayBuilder {
    private ArrayList<ItemPlace> allEventsParsed = new ArrayList <ItemPlace>();
    private ArrayList<String> allNamesParsed = new ArrayList <String>();

    public PlacesArrayBuilder(JSONObject iCatJson){
    	setAllEventsParsed(iCatJson);
    }

    public ArrayList<ItemPlace> getAllEventsParsed() {
        return allEventsParsed;
    }

    public ArrayList<String> getAllNamesParsed() {
        return allNamesParsed;
    }

    public void setAllEventsParsed(JSONObject json) {
        // Each call starts new lists; no places array leaves both empty.
        allEventsParsed = new ArrayList<ItemPlace>();
        allNamesParsed = new ArrayList<String>();
        JSONArray allPlaces = json.optJSONArray("places");

        // looping through all places
        if (allPlaces != null){
        	JSONObject currentItem;
        	ItemPlace cPlace;

        	for(int i = 0; i < allPlaces.length(); i++){
        		currentItem = allPlaces.optJSONObject(i);
        		// Each entry holds the place under a "place" key. Its name is added at the same
        		// index, so position i in both lists refers to the same place.
        		cPlace = new ItemPlace( currentItem.optJSONObject("place"));
        		allEventsParsed.add(cPlace);
        		allNamesParsed.add( cPlace.getName());
        	}
        }
    }
	
	
}
