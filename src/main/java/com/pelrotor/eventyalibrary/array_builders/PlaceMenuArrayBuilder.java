/*
 * Turns a JSON menu, given as text or as an object, into a list of ItemsExtraMenuObject
 * categories. Each element of the "category" array wraps a nested "category" object. Its name,
 * photo_url and products_count go into a three-string array, and each entry of its "products"
 * array adds the JSON text of its nested "product" object. Categories keep input order.
 */
package com.pelrotor.eventyalibrary.array_builders;

import com.pelrotor.eventyalibrary.common_objects.ItemsExtraMenuObject;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PlaceMenuArrayBuilder {
    private ArrayList<ItemsExtraMenuObject> menuCollection;
    /**
     * Holds the raw "category" array from the last parse; null before parsing or when the key is
     * missing.
     */
    private JSONArray menu = null;

    public PlaceMenuArrayBuilder(String jsonString) {
        this.menuCollection = new ArrayList<ItemsExtraMenuObject>();
        try {
            // A string that fails to parse is caught and printed, so the builder is still created,
            // with an empty collection.
            JSONObject menuObject = new JSONObject(jsonString);
            this.parseMenu(menuObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public PlaceMenuArrayBuilder(JSONObject menuObject) {
        this.menuCollection = new ArrayList<ItemsExtraMenuObject>();
        this.parseMenu(menuObject);
    }

    private void parseMenu(JSONObject menuObject) {
        this.menu = menuObject.optJSONArray("category");
        if (this.menu != null) {
            for (int i = 0; i < this.menu.length(); i++) {
                ItemsExtraMenuObject menuCategory = new ItemsExtraMenuObject();

                // Fixed positions: 0 is the name, 1 the photo url and 2 the products count. The
                // count is kept as text because optString turns a number into a string.
                String[] menuCategoryItems = new String[3];
                ArrayList<String> menuCategory_ProductsItems = new ArrayList<String>();

                menuCategoryItems[0] = menu.optJSONObject(i).optJSONObject("category").optString("name");
                menuCategoryItems[1] = menu.optJSONObject(i).optJSONObject("category").optString("photo_url");
                menuCategoryItems[2] = menu.optJSONObject(i).optJSONObject("category").optString("products_count");

                // Each product is stored as its JSON text rather than as an object, so callers get
                // text they parse again.
                for (int j = 0; j < menu.optJSONObject(i).optJSONObject("category").optJSONArray("products").length(); j++) {
                    menuCategory_ProductsItems.add(menu.optJSONObject(i).optJSONObject("category").optJSONArray("products").optJSONObject(j).optJSONObject("product").toString());
                }

                menuCategory.setMenuCategory(menuCategoryItems);
                menuCategory.setMenuCategoryProductsList(menuCategory_ProductsItems);
                // One category object is added per element of "category".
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
