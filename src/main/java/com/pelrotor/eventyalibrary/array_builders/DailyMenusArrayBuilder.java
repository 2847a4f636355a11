/*
 * Builds one flat list of ItemDailyMenu objects, and a parallel list of their names, from the
 * "daily_menus" array of a JSON object. Each element of that array is one date group with a "date"
 * string and a "menus" array, and every menu in the group is built with that group's date. Items
 * from all dates end up in one list in input order. The constructor parses at once, and each later
 * call to setAllEventsParsed replaces both lists.
 */
package com.pelrotor.eventyalibrary.array_builders;

import com.pelrotor.eventyalibrary.objects.ItemDailyMenu;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class DailyMenusArrayBuilder {

    private ArrayList<ItemDailyMenu> allItemsParsed;
    private ArrayList<String> allNamesParsed;


    public DailyMenusArrayBuilder(JSONObject json) {
        this.setAllEventsParsed(json);
    }

    public ArrayList<ItemDailyMenu> getAllEventsParsed() {
        return allItemsParsed;
    }

    public ArrayList<String> getAllNamesParsed() {
        return allNamesParsed;
    }

    public void setAllEventsParsed(JSONObject json) {
        allItemsParsed = new ArrayList<ItemDailyMenu>();
        allNamesParsed = new ArrayList<String>();
        // If "daily_menus" is missing or is not an array, both lists stay empty rather than null.
        JSONArray allPlaces = json.optJSONArray("daily_menus");

        if (allPlaces != null) {
            for (int i = 0; i < allPlaces.length(); i++) {
                JSONObject dateJsonObject = allPlaces.optJSONObject(i);
                String date = dateJsonObject.optString("date");

                JSONArray eventsJsonArray = dateJsonObject.optJSONArray("menus");
                for (int j = 0; j < eventsJsonArray.length(); j++) {
                    JSONObject eventJsonObject = eventsJsonArray.optJSONObject(j);
                    // Every menu in this group gets the same date string read from its parent
                    // group.
                    ItemDailyMenu dayMenu = new ItemDailyMenu(eventJsonObject, date);
                    allItemsParsed.add(dayMenu);
                    // The names list stays index-aligned with the items list, so position k in
                    // both lists refers to the same menu.
                    allNamesParsed.add(dayMenu.getName());
                }
            }
        }

    }
}
