/*
 * Turns a JSON response string into a list of Credits_Object entries. The constructor runs the
 * parse immediately, and callers read the result through getAllItemsParsed.
 */
package com.wellenix.models.array_builders;

import com.wellenix.models.objects.Credits_Object;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Credits_ArrayBuilder {

    private ArrayList<Credits_Object> allItemsParsed;

    public Credits_ArrayBuilder(String iCatJSON) {
        this.allItemsParsed = new ArrayList<Credits_Object>();
        this.setAllItemsParsed(iCatJSON);
    }

    public ArrayList<Credits_Object> getAllItemsParsed() {
        return allItemsParsed;
    }

    /**
     * Reads the "items" array of the top-level object. Malformed JSON is caught and printed,
     * leaving the list unchanged. A missing "items" key also adds nothing.
     */
    public void setAllItemsParsed(String iCatJSON) {

        JSONArray allItemsJsonArray  = null;
        try {
            allItemsJsonArray  = new JSONObject(iCatJSON).optJSONArray("items");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (allItemsJsonArray != null) {
            for (int i=0; i < allItemsJsonArray.length();i++){

                JSONObject currentItem = allItemsJsonArray.optJSONObject(i);

                Credits_Object item = new Credits_Object();

                // The opt getters never throw on absent fields. A missing id becomes 0 and a
                // missing string becomes an empty string.
                item.setId(currentItem.optInt("id"));
                item.setStatus(currentItem.optString("status"));
                item.setTransaction_date(currentItem.optString("transaction_date"));
                item.setCurrency(currentItem.optString("currency"));
                item.setAmount(currentItem.optString("amount"));

                // Entries are appended, so calling this method again adds to the earlier results
                // rather than replacing them.
                allItemsParsed.add(item);
            }
        }
    }

}
