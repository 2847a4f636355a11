/*
 * Builds one daily menu entry from a JSON object. Both constructors pass into build, and the only
 * difference between them is where the date comes from. The opt lookups turn missing keys into
 * empty strings or zero. The nested "sections" array becomes rows of name and description. The
 * "profile" object becomes a FieldsPlace.
 */
package com.pelrotor.eventyalibrary.objects;

import org.json.JSONObject;

public class ItemDailyMenu {
    private int id, viewCount, facebookSharesCount;
    private String date, name, price, currency, description, distanceInKmFromUserLocation;
    private String[][] sections; // [][0] = section name, [][1] = section description
    private FieldsPlace place;

    public ItemDailyMenu(JSONObject dailyMenuJsonObject){
        // The date comes from the object's own "start_at" key, or is "" when that key is absent.
        build(dailyMenuJsonObject, dailyMenuJsonObject.optString("start_at"));
    }

    /**
     * A date given by the caller replaces any "start_at" value in the JSON.
     */
    public ItemDailyMenu(JSONObject dailyMenuJsonObject, String date){
        build(dailyMenuJsonObject, date);
    }

    private void build(JSONObject dailyMenuJsonObject, String date){
        this.date = date;
        id = dailyMenuJsonObject.optInt("id");
        name = dailyMenuJsonObject.optString("name");
        price = dailyMenuJsonObject.optString("price");
        currency = dailyMenuJsonObject.optString("currency");
        description = dailyMenuJsonObject.optString("description");
        viewCount = dailyMenuJsonObject.optInt("view_count");
        facebookSharesCount = dailyMenuJsonObject.optInt("facebook_shares_count");
        // The distance is kept only when it is non-empty and not the text "null" in any letter
        // case. Otherwise it is stored as "", so the getter gives "" in both cases instead of
        // null.
        if(!dailyMenuJsonObject.optString("distance_in_km_from_user_location").isEmpty() && dailyMenuJsonObject.optString("distance_in_km_from_user_location").compareToIgnoreCase("null") != 0)
            distanceInKmFromUserLocation = dailyMenuJsonObject.optString("distance_in_km_from_user_location");
        else
            distanceInKmFromUserLocation = "";
        // The array is sized to the number of sections, or 0 when "sections" is missing or not an
        // array. getSections therefore returns an empty array, never null, and each row has
        // exactly two cells.
        String[][] sections = new String[dailyMenuJsonObject.optJSONArray("sections") != null ? dailyMenuJsonObject.optJSONArray("sections").length() : 0][2];
        if(dailyMenuJsonObject.optJSONArray("sections") != null && dailyMenuJsonObject.optJSONArray("sections").length() > 0)
            for(int i = 0; i < dailyMenuJsonObject.optJSONArray("sections").length(); i++){
                // Each entry must be an object that wraps a "section" object. If either level is
                // missing, the chained call throws NullPointerException.
                sections[i][0] = dailyMenuJsonObject.optJSONArray("sections").optJSONObject(i).optJSONObject("section").optString("name");
                sections[i][1] = dailyMenuJsonObject.optJSONArray("sections").optJSONObject(i).optJSONObject("section").optString("description");
            }
        this.sections = sections;
        // A place is built only from a "profile" object. Without one, place stays null and
        // getPlace returns null.
        JSONObject placeObject = dailyMenuJsonObject.optJSONObject("profile");
        if(placeObject != null)
            place = new FieldsPlace(placeObject);
    }

    public int getId() {
        return id;
    }

    public int getViewCount() {
        return viewCount;
    }

    public int getFacebookSharesCount() {
        return facebookSharesCount;
    }

    public String getName() {
        return name;
    }

    public String getDate() {
        return date;
    }

    public String getPrice() {
        return price;
    }

    public String getCurrency() {
        return currency;
    }

    public String getDescription() {
        return description;
    }

    public String[][] getSections() {
        return sections;
    }

    public FieldsPlace getPlace() {
        return place;
    }

    public String getDistanceInKmFromUserLocation() {
        return distanceInKmFromUserLocation;
    }
}
