/*
 * Builds a place model from one JSON object in the constructor and keeps that object as sourceJson
 * next to the parsed values. Scalars and flags use opt lookups with "", 0 or false defaults. The
 * nested ratings, business hours, gallery, location and attributes become their own Fields types,
 * or stay null. hasCounts records whether any of four count keys was present, and latestComments
 * is taken from inside the ratings object. Nothing changes after construction, and every value is
 * read through a getter.
 */
package com.pelrotor.eventyalibrary.objects;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ItemPlace {
    private String id, name, description, logoUrl, coverUrl, category, phone, websiteUrl, facebookUrl, contactEmail, eventyaPageUrl, distanceInKmFromUserLocation;
    /**
     * This is set only when a "ratings" object exists. It is also null when ratings has no
     * "most_recent" array.
     */
    private JSONArray latestComments = null;
    private int menuProductCount, activeOffersCount, priceListCount, upcomingEventsCount, activeSubscriptionsCount;
    private int viewCount;
    private Boolean hasCounts, isFeatured, isSubscribed, hasMenu, hasOffers, hasPriceList, hasDailyMenu, hasEvents, isOpen;
    private FieldsLocation location;
    private ArrayList<FieldsAttribute> attributes;
    private FieldsRatingsObject ratings;
    private FieldsBusinessHoursObject businessHours;
    private FieldsGallery gallery;
    /** The object this place was built from, so that a page can carry it in its arguments. */
    private JSONObject sourceJson;

    public ItemPlace(JSONObject json){
        // The reference itself is kept, so later changes to that JSONObject show through
        // getSourceJson.
        sourceJson = json;
        id = json.optString("id");
        name = json.optString("name");
        description = json.optString("description");
        logoUrl = json.optString("logo_url");
        viewCount = json.optInt("view_count");
        coverUrl = json.optString("cover_url");
        category = json.optString("category");
        phone = json.optString("phone");
        websiteUrl = json.optString("website_url");
        facebookUrl = json.optString("facebook_url");
        contactEmail = json.optString("contact_email");
        activeSubscriptionsCount = json.optInt("active_subscriptions_count");
        eventyaPageUrl = json.optString("eventya_page_url");
        isFeatured = json.optBoolean("is_featured");
        hasMenu = json.optBoolean("has_menu");
        hasOffers = json.optBoolean("has_offers");
        hasPriceList = json.optBoolean("has_price_list");
        hasDailyMenu = json.optBoolean("has_daily_menu");
        hasEvents = json.optBoolean("has_events");
        // With no "subscription" object the place counts as not subscribed.
        if (json.optJSONObject("subscription") != null) {
            isSubscribed = json.optJSONObject("subscription").optBoolean("is_subscribed");
        } else {
            isSubscribed = false;
        }
        menuProductCount = json.optInt("menu_product_count");
        activeOffersCount = json.optInt("active_offers_count");
        priceListCount = json.optInt("price_list_count");
        upcomingEventsCount = json.optInt("upcoming_events_count");
        // hasCounts is false only when all four count keys are missing, because optString gives ""
        // for each of them. Any one key being present makes it true, even with a zero value. For
        // example, {"menu_product_count":0} gives the string "0", so hasCounts is true.
        if(json.optString("menu_product_count").isEmpty() && json.optString("active_offers_count").isEmpty() && json.optString("upcoming_events_count").isEmpty() && json.optString("price_list_count").isEmpty())
            hasCounts = false;
        else
            hasCounts = true;

        distanceInKmFromUserLocation = json.optString("distance_in_km_from_user_location");
        if(json.optJSONObject("location") != null)
            location = new FieldsLocation(json.optJSONObject("location"));
        else
            location = null;
        if(json.optJSONObject("ratings") != null) {
            ratings = new FieldsRatingsObject(json.optJSONObject("ratings"));
            // Recent comments are read from the same ratings object and kept as a raw array.
            latestComments = json.optJSONObject("ratings").optJSONArray("most_recent");
        }
        else
            ratings = null;
        isOpen = json.optBoolean("is_open");
        // An empty array is treated the same as a missing one, so a null businessHours means no
        // hours were listed.
        if(json.optJSONArray("business_hours") != null && json.optJSONArray("business_hours").length() > 0)
            businessHours = new FieldsBusinessHoursObject(json.optJSONArray("business_hours"));
        else
            businessHours = null;
        // Unlike business hours, an empty gallery array still produces a FieldsGallery.
        if(json.optJSONArray("gallery") != null)
            gallery = new FieldsGallery(json.optJSONArray("gallery"));
        else
            gallery = null;
        // attributes is null when the key is missing or the array is empty. Otherwise entries that
        // are not objects are skipped, so the list can be shorter than the array. For example,
        // [{…}, "x", {…}] yields 2 entries, and an array of only non-objects yields an empty,
        // non-null list.
        if(json.optJSONArray("attributes") != null && json.optJSONArray("attributes").length() > 0){
            JSONArray attributesJsons = json.optJSONArray("attributes");
            attributes = new ArrayList<>();
            for(int i = 0; i < attributesJsons.length(); i++)
                if(attributesJsons.optJSONObject(i) != null)
                    attributes.add(new FieldsAttribute(attributesJsons.optJSONObject(i)));
        } else attributes = null;
    }

    public JSONObject getSourceJson() {
        return sourceJson;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public String getLogoUrl() {
        return logoUrl;
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    public String getCategory() {
        return category;
    }

    public String getPhone() {
        return phone;
    }

    public String getWebsiteUrl() {
        return websiteUrl;
    }

    public String getFacebookUrl() {
        return facebookUrl;
    }

    public String getContactEmail() {
        return contactEmail;
    }

    public String getEventyaPageUrl() {
        return eventyaPageUrl;
    }

    public int getMenuProductCount() {
        return menuProductCount;
    }

    public int getActiveOffersCount() {
        return activeOffersCount;
    }

    public int getPriceListCount() {
        return priceListCount;
    }

    public int getUpcomingEventsCount() {
        return upcomingEventsCount;
    }

    public int getViewCount() {
        return viewCount;
    }

    public int getActiveSubscriptionsCount() {
        return activeSubscriptionsCount;
    }

    public Boolean getIsFeatured() {
        return isFeatured;
    }

    public Boolean getHasCounts() {
        return hasCounts;
    }

    public Boolean getHasMenu() {
        return hasMenu;
    }

    public Boolean getHasOffers() {
        return hasOffers;
    }

    public Boolean getHasPriceList() {
        return hasPriceList;
    }

    public Boolean getHasDailyMenu() {
        return hasDailyMenu;
    }

    public Boolean getHasEvents() {
        return hasEvents;
    }

    public String getDistanceInKmFromUserLocation() {
        return distanceInKmFromUserLocation;
    }

    public FieldsLocation getLocation() {
        return location;
    }

    public FieldsRatingsObject getRatings() {
        return ratings;
    }

    public FieldsBusinessHoursObject getBusinessHours() {
        return businessHours;
    }

    public FieldsGallery getGallery() {
        return gallery;
    }

    public Boolean getIsOpen() {
        return isOpen;
    }

    public Boolean getIsSubscribed() {
        return isSubscribed;
    }

    /**
     * The internal list is returned, so a caller's additions or removals change this place's
     * attributes.
     */
    public ArrayList<FieldsAttribute> getAttributes() {
        return attributes;
    }

    public JSONArray getLatestComments() {
        return latestComments;
    }
}
