/*
 * Converts a JSON array of sale-event products into SaleEventProduct_Object entries. It also
 * builds a parallel list of their ids as strings, in the same order. The constructor parses
 * immediately. getAllEventsParsed and getAllEventsIds return the two lists, so the id at index n
 * belongs to the product at index n.
 */
package com.wellenix.models.array_builders;

import com.wellenix.models.objects.SaleEventProduct_Object;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class SaleEventsProducts_ArrayBuilder {

    private ArrayList<SaleEventProduct_Object> allItemsParsed;
    private ArrayList<String> allItemsIds;

    //=============================================================================================
    // ==== Construction
    //=============================================================================================

    public SaleEventsProducts_ArrayBuilder(JSONArray iCatJSON) {
        this.allItemsParsed = new ArrayList<SaleEventProduct_Object>();
        this.allItemsIds = new ArrayList<String>();
        this.setAllEventsParsed(iCatJSON);
    }

    //=============================================================================================
    // ==== Getters / Setters
    //=============================================================================================

    public ArrayList<SaleEventProduct_Object> getAllEventsParsed() {
        return allItemsParsed;
    }

    /**
     * A null array leaves both lists empty. Otherwise each element adds one product and one id.
     */
    public void setAllEventsParsed(JSONArray allItemsJsonArray) {

        if (allItemsJsonArray != null) {
            for (int i=0; i < allItemsJsonArray.length();i++){

                JSONObject currentItem = allItemsJsonArray.optJSONObject(i);

                SaleEventProduct_Object item = new SaleEventProduct_Object();

                item.setId(currentItem.optInt("id"));
                item.setName(currentItem.optString("name"));
                // Both prices and stock_info are read with optInt. A numeric 19.99 therefore
                // becomes 19, and a missing value becomes 0.
                item.setPrice(currentItem.optInt("price"));
                item.setOriginal_price(currentItem.optInt("original_price"));
                item.setCurrency(currentItem.optString("currency"));
                item.setStock_info(currentItem.optInt("stock_info"));
                item.setUpdated_at(currentItem.optString("updated_at"));
                item.setImage_url(currentItem.optString("image_url"));
                item.setImage_hr_url(currentItem.optString("image_hr_url"));
                item.setWebsite_url(currentItem.optString("website_url"));

                allItemsParsed.add(item);
                // The id is stored as a decimal string, e.g. 42 becomes "42", which gives a string
                // list ready for a Bundle.
                allItemsIds.add(String.valueOf(item.getId()));
            }

            this.setAllEventsIds(allItemsIds);
        }
    }

    public ArrayList<String> getAllEventsIds() {
        return allItemsIds;
    }

    /**
     * This replaces the id list outright, and a later parse appends new ids to whatever list was
     * given here.
     */
    public void setAllEventsIds(ArrayList<String> eventsIds) {
        this.allItemsIds = eventsIds;
    }

}
