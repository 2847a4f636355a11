/*
 * Turns a JSON price list, given as text or as an object, into a list of ItemsExtraMenuObject
 * categories, the same shape the menu builder produces. Each element of the "category" array wraps
 * a nested "category" object. Its name, photo_url and price_list_count fill a three-string array,
 * and each entry of its "price_list" array adds the JSON text of its own nested "price_list"
 * object. Categories keep input order, and text that fails to parse leaves the list empty.
 */
package com.pelrotor.eventyalibrary.array_builders;

import com.pelrotor.eventyalibrary.common_objects.ItemsExtraMenuObject;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PlacePriceListArrayBuilder {
    private ArrayList<ItemsExtraMenuObject> menuCollection;
    /**
     * Holds the raw "category" array from the last parse; null before parsing or when the key is
     * missing.
     */
    private JSONArray item = null;

    public PlacePriceListArrayBuilder(String jsonString) {
        this.menuCollection = new ArrayList<ItemsExtraMenuObject>();
        try {
            JSONObject menuObject = new JSONObject(jsonString);
            // A parse failure is caught and printed, so the builder exists with an empty
            // collection.
            this.parsePriceList(menuObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public PlacePriceListArrayBuilder(JSONObject menuObject) {
        this.menuCollection = new ArrayList<ItemsExtraMenuObject>();
        this.parsePriceList(menuObject);
    }

    private void parsePriceList(JSONObject menuObject) {
        this.item = menuObject.optJSONArray("category");
        if (this.item != null) {
            for (int i = 0; i < this.item.length(); i++) {

                ItemsExtraMenuObject menuCategory = new ItemsExtraMenuObject();
                // Fixed positions: 0 is the name, 1 the photo url and 2 the price list count. The
                // count is kept as text, so numeric values arrive as strings.
                String[] menuCategoryItems = new String[3];
                ArrayList<String> menuCategoryProductsItems = new ArrayList<String>();

                menuCategoryItems[0] = item.optJSONObject(i).optJSONObject("category").optString("name");
                menuCategoryItems[1] = item.optJSONObject(i).optJSONObject("category").optString("photo_url");
                menuCategoryItems[2] = item.optJSONObject(i).optJSONObject("category").optString("price_list_count");

                // The array and each entry's inner object share the key "price_list". Each entry
                // is stored as JSON text, so callers get text they parse again.
                for (int j = 0; j < item.optJSONObject(i).optJSONObject("category").optJSONArray("price_list").length(); j++) {
                    menuCategoryProductsItems.add(item.optJSONObject(i).optJSONObject("category").optJSONArray("price_list").optJSONObject(j).optJSONObject("price_list").toString());
                }

                menuCategory.setMenuCategory(menuCategoryItems);
                menuCategory.setMenuCategoryProductsList(menuCategoryProductsItems);
                // One category object is added per element of "category", in the order of the
                // array.
                this.menuCollection.add(menuCategory);
            }
            this.setMenuCollection(this.menuCollection);
        }
    }

    public ArrayList<ItemsExtraMenuObject> getMenuCollection() {
        return this.menuCollection;
    }

    public void setMenuCollection(ArrayList<ItemsExtraMenuObject> menuCategory) {
        this.menuCollection = menuCategory;
    }

}
