/*
 * Maps one offer JSON object into fields in the constructor, and the getters read them back.
 * Missing scalar keys become "" or 0. The "place" object becomes a FieldsPlace or null. The
 * subscription flag defaults to false when there is no "subscription" object.
 */
package com.pelrotor.eventyalibrary.objects;

import org.json.JSONObject;

public class ItemOffer {

    private String startAt, description, type, endAt, photoUrl, name, distanceInKmFromUserLocation;
    private int id, views, shares;
    /**
     * This Boolean is always assigned in the constructor, so it is never null after construction.
     */
    private Boolean isSubscribed;
    private FieldsPlace place;

    public ItemOffer(JSONObject offerJsonObject){
        id = offerJsonObject.optInt("id");
        name = offerJsonObject.optString("name");
        description = offerJsonObject.optString("description");
        startAt = offerJsonObject.optString("start_at");
        endAt = offerJsonObject.optString("end_at");
        type = offerJsonObject.optString("type");
        photoUrl = offerJsonObject.optString("photo_url");
        // The JSON keys facebook_shares_count and view_count feed shares and views, which
        // getShares and getViews return.
        shares = offerJsonObject.optInt("facebook_shares_count");
        views = offerJsonObject.optInt("view_count");
        // The distance is stored exactly as optString returns it, without the "null"-text
        // filtering that ItemDailyMenu applies.
        distanceInKmFromUserLocation = offerJsonObject.optString("distance_in_km_from_user_location");
        if(offerJsonObject.optJSONObject("place") != null)
            place = new FieldsPlace(offerJsonObject.optJSONObject("place"));
        else place = null;

        if(offerJsonObject.optJSONObject("subscription") != null){
            isSubscribed = offerJsonObject.optJSONObject("subscription").optBoolean("is_subscribed");
        } else {
            isSubscribed = false;
        }
    }

    public int getId() {
        return id;
    }

    public int getShares() {
        return shares;
    }

    public int getViews() {
        return views;
    }

    public String getStartAt() {
        return startAt;
    }

    public String getType() {
        return type;
    }

    public String getEndAt() {
        return endAt;
    }

    public String getDescription() {
        return description;
    }

    public String getPhotoUrl() {
        return photoUrl;
    }

    public String getName() {
        return name;
    }

    public Boolean getIsSubscribed() {
        return isSubscribed;
    }

    public FieldsPlace getPlace() {
        return place;
    }

    public String getDistanceInKmFromUserLocation() {
        return distanceInKmFromUserLocation;
    }
}
