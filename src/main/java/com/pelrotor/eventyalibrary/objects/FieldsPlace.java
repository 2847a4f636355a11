/*
 * Builds a place from a JSON object. The plain fields are read as strings through optString, while
 * the nested ratings and location objects are parsed only when present and are otherwise left
 * null. latestComments comes from the most_recent array inside the ratings object, so it depends
 * on ratings being present.
 */
package com.pelrotor.eventyalibrary.objects;

import org.json.JSONArray;
import org.json.JSONObject;

public class FieldsPlace {

    private String id;
    private String name;
    private String logoUrl;
    private String category;
    private String distanceInKmFromUserLocation;
    private String eventyaPageUrl;
    private FieldsRatingsObject ratings;
    private FieldsLocation location;
    private JSONArray latestComments = null;

    public FieldsPlace(JSONObject json) {
        id = json.optString("id");
        name = json.optString("name");
        logoUrl = json.optString("logo_url");
        category = json.optString("category");
        distanceInKmFromUserLocation = json.optString("distance_in_km_from_user_location");
        eventyaPageUrl = json.optString("eventya_page_url");

        // The ratings object is handed to FieldsRatingsObject, which throws if its average is
        // missing or not numeric, and that exception aborts the whole place.
        if(json.optJSONObject("ratings") != null) {
            ratings = new FieldsRatingsObject(json.optJSONObject("ratings"));
        } else {
            ratings = null;
        }

        if(json.optJSONObject("location") != null) {
            location = new FieldsLocation(json.optJSONObject("location"));
        } else {
            location = null;
        }

        // latestComments stays null when there is no ratings object, or when that object has no
        // most_recent array, since optJSONArray returns null in both cases.
        if(json.optJSONObject("ratings") != null) {
            latestComments = json.optJSONObject("ratings").optJSONArray("most_recent");
        }
    }

    public String getId() { return id; }

    public String getName() {
        return name;
    }

    public String getLogoUrl() {
        return logoUrl;
    }

    public String getCategory() {
        return category;
    }

    public FieldsRatingsObject getRatings() {
        return ratings;
    }

    public FieldsLocation getLocation() {
        return location;
    }

    public String getDistanceInKmFromUserLocation() { return distanceInKmFromUserLocation; }

    public String getEventyaPageUrl() { return eventyaPageUrl; }

    public JSONArray getLatestComments() {
        return latestComments;
    }
}
