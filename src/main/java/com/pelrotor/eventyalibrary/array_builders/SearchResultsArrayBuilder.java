/*
 * Flattens a search response with up to five result arrays into one list of
 * SearchResultsFieldsDefinition rows, inserting a "catHeader" row before each run of results of
 * one type. setAllEventsParsed reads the arrays in a fixed order and passes each to
 * getAllItemsInArray. That method appends the rows and, in step with them, their ids to eventsIds,
 * and the id list then becomes allEventsIds. The Context is used only to look up header labels.
 */
package com.pelrotor.eventyalibrary.array_builders;

import android.content.Context;

import com.pelrotor.eventyalibrary.helpers.ResourcesHelpers;
import com.pelrotor.eventyalibrary.objects.SearchResultsFieldsDefinition;

import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONObject;

public class SearchResultsArrayBuilder {
    private ArrayList<SearchResultsFieldsDefinition> allSearchResultsParsed = new ArrayList <SearchResultsFieldsDefinition>();
    private ArrayList<String> eventsIds;
    private ArrayList<String> allEventsIds  = new ArrayList <String>();
    private Context ctx;
    
    public SearchResultsArrayBuilder(Context _context, JSONObject iCatJSON){
    	ctx = _context;
    	setAllEventsParsed( iCatJSON);
    }

    public ArrayList<SearchResultsFieldsDefinition> getAllEventsParsed() {
        return allSearchResultsParsed;
    }
    
    /**
     * Shuffles the stored list in place, header rows included, so later calls to
     * getAllEventsParsed also see the shuffled order.
     */
    public ArrayList<SearchResultsFieldsDefinition> getAllEventsParsedScrambled() {
    	Collections.shuffle(allSearchResultsParsed);
        return allSearchResultsParsed;
    }

    public void setAllEventsParsed(JSONObject json) {
    	// eventsIds is recreated on each call but allSearchResultsParsed is not. A second call
    	// therefore appends rows, while allEventsIds holds only the ids from that call.
    	eventsIds = new ArrayList<String>();
    	
        // Places are read from the singular key "place". Keys that are missing or not arrays give
        // null and add nothing.
        JSONArray allPlaces = json.optJSONArray("place");
        JSONArray allEvents = json.optJSONArray("events");
        JSONArray allOffers = json.optJSONArray("offers");
        JSONArray allMenu = json.optJSONArray("menu");
        JSONArray allPriceList = json.optJSONArray("price_list");
        
        // The call order sets the section order: places, events, offers, menu, then price lists.
        getAllItemsInArray(allPlaces, "place");
        getAllItemsInArray(allEvents, "event");
        getAllItemsInArray(allOffers, "offer");
        getAllItemsInArray(allMenu, "menu");
        getAllItemsInArray(allPriceList, "price_list");

        setAllEventsIds(eventsIds);
    }
    
    /*
     * resultType possible values are: place, event, offer, menu, price_list
     */
    private void getAllItemsInArray( JSONArray allResults, String resultType){
    	if (allResults != null && allResults.length() >= 1){
    		JSONObject eventJsonObject;
    		SearchResultsFieldsDefinition item; 

    		for(int i = 0; i < allResults.length(); i++){
    			item = new SearchResultsFieldsDefinition();
    			eventJsonObject = allResults.optJSONObject(i);

    			// Entries that are not JSON objects add neither a row nor a header.
    			if (eventJsonObject != null){
    				// set the headers to this sequence of places
    				if (allSearchResultsParsed.size() == 0 || 
    						(allSearchResultsParsed.get( allSearchResultsParsed.size()-1) != null 
    						&& allSearchResultsParsed.get( allSearchResultsParsed.size()-1).getType().compareToIgnoreCase( resultType) != 0)){
    					// A header is added when the list is empty or when the last row's type
    					// differs. For example, two places then one event give header(place), p1,
    					// p2, header(event), e1, with ids "-1", uid1, uid2, "-1", uid3.
    					SearchResultsFieldsDefinition cat_item = new SearchResultsFieldsDefinition();
    					
    					cat_item.setType("catHeader");
    					cat_item.setUid("-1");
    					// The header label is looked up with the result type as the key.
    					cat_item.setName( ResourcesHelpers.getResourceNameByKey( ctx, resultType));
    					
    					eventsIds.add( cat_item.getUid());
    					allSearchResultsParsed.add(cat_item);
    				}

    				// Each entry wraps its fields under a key equal to the result type, such as
    				// {"offer": {...}}.
    				eventJsonObject = eventJsonObject.optJSONObject(resultType);
    				
    				item.setType( resultType);
    				item.setName( eventJsonObject.optString("name"));
    				
    				item.setImageUrl( eventJsonObject.optString("image_url"));
    				
    				// Events and places carry their own uid and category. Offer, menu and
    				// price-list rows take the place_id and place_name of their place instead.
    				if ( resultType.compareToIgnoreCase("event") == 0 || resultType.compareToIgnoreCase("place") == 0){
    					// Grab the event or place details
    					item.setUid( eventJsonObject.optString("uid"));
        				item.setCategory( eventJsonObject.optString("category"));
    				}
    				else{
    					// Grab the place details of the item to which this corresponds to 
    					item.setUid( eventJsonObject.optString("place_id"));
        				item.setCategory( eventJsonObject.optString("place_name"));
    				}
    				eventsIds.add( item.getUid());
    				allSearchResultsParsed.add(item);
    			}
    		}
    	}
    }

	public ArrayList<String> getAllEventsIds() {
		return allEventsIds;
	}

	public void setAllEventsIds(ArrayList<String> eventsIds) {
		this.allEventsIds = eventsIds;
	}

}
