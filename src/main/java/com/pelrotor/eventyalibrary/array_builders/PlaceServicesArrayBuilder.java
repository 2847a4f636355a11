/*
 * Turns a JSON object holding a "price_lists" array into a list of ItemsExtraServiceObject, one
 * per array entry. Both constructors lead to parseOffer, which fills offerCollection, and callers
 * read the result through getOfferCollection.
 */
package com.pelrotor.eventyalibrary.array_builders;

import com.pelrotor.eventyalibrary.common_objects.ItemsExtraServiceObject;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PlaceServicesArrayBuilder {

	private JSONArray offers = null;
    private ArrayList<ItemsExtraServiceObject> offerCollection = new ArrayList<ItemsExtraServiceObject>();
	
	/**
	 * A string that is not valid JSON only prints the stack trace, so offerCollection stays empty.
	 */
	public PlaceServicesArrayBuilder (String jsonString){
    	try {
			parseOffer(new JSONObject(jsonString));
		} catch (JSONException e) {
			e.printStackTrace();
		}
    }
	
	public PlaceServicesArrayBuilder(JSONObject menuObject){
		parseOffer(menuObject);
	}
	
	private void parseOffer(JSONObject menuObject){
		// optJSONArray yields null when the key is absent or is not an array, so the loop is
		// skipped and the list stays empty.
		offers = menuObject.optJSONArray("price_lists");
        
        // looping through all <price_list> nodes
		if (offers != null){
			JSONObject offerJson;
	        for (int i = 0; i < offers.length(); i++) {
	        	ItemsExtraServiceObject _placeService = new ItemsExtraServiceObject();
	        	
	        	// Each array entry is expected to hold its data under a "price_list" key.
	        	offerJson = offers.optJSONObject(i).optJSONObject("price_list");
	
	        	// An entry without that inner object still adds a service object with no fields
	        	// set, which keeps one list item per array entry.
	        	if (offerJson != null){
	        		// optString gives an empty string for a missing key, so absent fields become
	        		// "" rather than null.
	        		_placeService.setName( offerJson.optString("name"));
	        		_placeService.setDescription( offerJson.optString("description"));
	        		_placeService.setId( offerJson.optString("id"));
	        		_placeService.setPhotoUrl( offerJson.optString("photo_url"));
	        		_placeService.setPrice( offerJson.optString("price"));
	        		_placeService.setCurrencyName( offerJson.optString("currency_name"));
	        	}
	        	
	        	// adding each service to the collection
	        	offerCollection.add(_placeService);
	        }
	
	        setOfferCollection(offerCollection);
		}
	}

	public ArrayList<ItemsExtraServiceObject> getOfferCollection() {
		return offerCollection;
	}

	public void setOfferCollection(
			ArrayList<ItemsExtraServiceObject> offerCollection) {
		this.offerCollection = offerCollection;
	}
}
