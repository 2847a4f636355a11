/*
 * Converts a JSON array of sale events into SaleEvent_Object entries. It also builds a parallel
 * list of their ids as strings, in the same order. The constructor parses at once, and the getters
 * expose both lists. The end_date text is kept as received. The events adapter later parses it
 * with the pattern yyyy-MM-dd HH:mm:ss.
 */
package com.wellenix.models.array_builders;

import com.wellenix.models.objects.SaleEvent_Object;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class SaleEvents_ArrayBuilder {

    private ArrayList<SaleEvent_Object> allItemsParsed;
    private ArrayList<String> allItemsIds;

    //=============================================================================================
    // ==== Construction
    //=============================================================================================

    public SaleEvents_ArrayBuilder(JSONArray iCatJSON) {
        this.allItemsParsed = new ArrayList<SaleEvent_Object>();
        this.allItemsIds = new ArrayList<String>();
        this.setAllEventsParsed(iCatJSON);
    }

    //=============================================================================================
    // ==== Getters / Setters
    //=============================================================================================

    public ArrayList<SaleEvent_Object> getAllEventsParsed() {
        return allItemsParsed;
    }

    /**
     * A null array leaves both lists empty. Each element otherwise adds one event and its id at
     * matching positions.
     */
    public void setAllEventsParsed(JSONArray allItemsJsonArray) {

        if (allItemsJsonArray != null) {
            for (int i=0; i < allItemsJsonArray.length();i++){

                JSONObject currentItem = allItemsJsonArray.optJSONObject(i);

                SaleEvent_Object item = new SaleEvent_Object();

                item.setId(currentItem.optInt("id"));
                item.setTitle(currentItem.optString("title"));
                item.setShort_description(currentItem.optString("short_description"));
                item.setDescription(currentItem.optString("description"));
                // Absent numeric fields become 0 and absent strings become empty strings, so an
                // event always gets every field set.
                item.setProducts_count(currentItem.optInt("products_count"));
                item.setEnd_date(currentItem.optString("end_date"));
                item.setUpdated_at(currentItem.optString("updated_at"));
                item.setImage_url(currentItem.optString("image_url"));
                item.setWebsite_url(currentItem.optString("website_url"));

                allItemsParsed.add(item);
                // Ids are kept as decimal strings, e.g. 15 becomes "15", which gives a string list
                // ready for a Bundle.
                allItemsIds.add(String.valueOf(item.getId()));
            }

            this.setAllEventsIds(allItemsIds);
        }
    }

    public ArrayList<String> getAllEventsIds() {
        return allItemsIds;
    }

    /**
     * This swaps in the given list as the id store, and later parsing appends to it.
     */
    public void setAllEventsIds(ArrayList<String> eventsIds) {
        this.allItemsIds = eventsIds;
    }

}
