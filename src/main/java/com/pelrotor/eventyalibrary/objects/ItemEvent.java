/*
 * Turns one event JSON object into an event model in a single constructor pass, and the getters
 * then expose each value. Scalars use opt lookups, so absent keys give "" or 0 instead of failing.
 * Nested place, host and organizer become FieldsPlace, location becomes FieldsLocation and gallery
 * becomes FieldsGallery. Each of these is left null when its key is missing or holds the wrong
 * JSON type. The place's id, name, logo and category are also copied into flat fields, and the
 * upcoming dates are kept as the raw array.
 */
package com.pelrotor.eventyalibrary.objects;

import org.json.JSONArray;
import org.json.JSONObject;

public class ItemEvent {

    private String id, name, description, price, tagList, type, videoUrl, coverUrl, trackingUrl,
                   startAt, endAt, parentId, parentName, parentLogoUrl, placeId, eventyaWebsiteUrl,
                   placeName, placeLogoUrl, placeCategory;
    private FieldsLocation location;
    private FieldsGallery gallery;
    private int subeventsCount, activeSubscriptionsCount, viewCount;
    /**
     * These are Boolean wrappers, but the constructor always assigns both, so they are non-null
     * after construction.
     */
    private Boolean isSubscribed, isGroup;
    private FieldsPlace place, host, organizer;
    private JSONArray upcomingDatesJsonArray;

    public ItemEvent(JSONObject eventJsonObject){
        id = eventJsonObject.optString("id");
        name = eventJsonObject.optString("name");
        description = eventJsonObject.optString("description");
        price = eventJsonObject.optString("price");
        tagList = eventJsonObject.optString("tag_list");
        type = eventJsonObject.optString("type");
        videoUrl = eventJsonObject.optString("video_url");
        coverUrl = eventJsonObject.optString("cover_url");
        trackingUrl = eventJsonObject.optString("tracking_url");
        startAt = eventJsonObject.optString("start_at");
        endAt = eventJsonObject.optString("end_at");
        parentId = eventJsonObject.optString("parent_id");
        eventyaWebsiteUrl = eventJsonObject.optString("eventya_website_url");
        // With no "subscription" object the flag is false. That is the same result as a
        // subscription object that lacks "is_subscribed".
        if(eventJsonObject.optJSONObject("subscription") != null){
            isSubscribed = eventJsonObject.optJSONObject("subscription").optBoolean("is_subscribed");
        } else {
            isSubscribed = false;
        }
        // Without a "parent" object, parentName and parentLogoUrl stay null. parentId differs,
        // because optString makes it "" when missing.
        if(eventJsonObject.optJSONObject("parent") != null){
            parentName = eventJsonObject.optJSONObject("parent").optString("name");
            parentLogoUrl = eventJsonObject.optJSONObject("parent").optString("logo_url");
        }
        // optJSONObject also returns null when the key holds a non-object value, such as a string,
        // so location is null in that case too.
        if(eventJsonObject.optJSONObject("location") !=null)
            location = new FieldsLocation(eventJsonObject.optJSONObject("location"));
        else location = null;

        if(eventJsonObject.optJSONObject("place") !=null)
            place = new FieldsPlace(eventJsonObject.optJSONObject("place"));
        else place = null;
        // Without a "place" object, placeId, placeName, placeLogoUrl and placeCategory stay null.
        if(place != null){
            placeId = place.getId();
            placeName = place.getName();
            placeLogoUrl = place.getLogoUrl();
            placeCategory = place.getCategory();
        }
        if(eventJsonObject.optJSONObject("host") !=null)
            host = new FieldsPlace(eventJsonObject.optJSONObject("host"));
        else host = null;
        if(eventJsonObject.optJSONObject("organizer") !=null)
            organizer = new FieldsPlace(eventJsonObject.optJSONObject("organizer"));
        else organizer = null;

        // The dates are stored unparsed and are null when the key is missing or not an array, so
        // callers must read the entries themselves.
        upcomingDatesJsonArray = eventJsonObject.optJSONArray("upcoming_dates");

        // An empty gallery array still produces a FieldsGallery. Only a missing key or non-array
        // value gives null.
        if(eventJsonObject.optJSONArray("gallery") !=null)
            gallery = new FieldsGallery(eventJsonObject.optJSONArray("gallery"));
        else gallery = null;

        // Each count defaults to 0 when it is absent or not numeric.
        activeSubscriptionsCount = eventJsonObject.optInt("active_subscriptions_count");
        viewCount = eventJsonObject.optInt("view_count");
        subeventsCount = eventJsonObject.optInt("subevents_count");
        isGroup = eventJsonObject.optBoolean("is_group");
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

    public String getPrice() {
        return price;
    }

    public String getTagList() {
        return tagList;
    }

    public String getType() {
        return type;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    public String getTrackingUrl() {
        return trackingUrl;
    }

    /**
     * The same array instance is returned each time, so any change the caller makes is seen by
     * later callers.
     */
    public JSONArray getUpcomingDatesJsonArray() {
        return upcomingDatesJsonArray;
    }

    public String getPlaceId() {
        return placeId;
    }

    public String getPlaceName() {
        return placeName;
    }

    public String getPlaceLogoUrl() {
        return placeLogoUrl;
    }

    public String getPlaceCategory() {
        return placeCategory;
    }

    public String getStartAt() {
        return startAt;
    }

    public String getEndAt() {
        return endAt;
    }

    public String getParentId() {
        return parentId;
    }

    public String getParentName() {
        return parentName;
    }

    public String getParentLogoUrl() {
        return parentLogoUrl;
    }

    public int getSubeventsCount() {
        return subeventsCount;
    }

    public int getActiveSubscriptionsCount() {
        return activeSubscriptionsCount;
    }

    public int getViewCount() {
        return viewCount;
    }

    public Boolean getIsGroup() {
        return isGroup;
    }

    public Boolean getIsSubscribed() {
        return isSubscribed;
    }

    public FieldsLocation getLocation() {
        return location;
    }

    public FieldsPlace getHost() {
        return host;
    }

    public FieldsPlace getOrganizer() {
        return organizer;
    }

    public FieldsPlace getPlace() {
        return place;
    }

    public FieldsGallery getGallery() {
        return gallery;
    }
	public String getEventyaWebsiteUrl() {
		return eventyaWebsiteUrl;
	}
}
