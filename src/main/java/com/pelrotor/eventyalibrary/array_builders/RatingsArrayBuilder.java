/*
 * Parses a JSON array of ratings into RatingObject items and marks the one written by the given
 * user. The user must be supplied at construction, because setAllItems compares each rating's
 * author id with it. The matching item is kept as usersPost and flagged as the current user's
 * comment.
 */
package com.pelrotor.eventyalibrary.array_builders;

import com.pelrotor.eventyalibrary.helpers.User;
import com.pelrotor.eventyalibrary.objects.RatingObject;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class RatingsArrayBuilder {
	private ArrayList<RatingObject> allItems = new ArrayList <RatingObject>();
	private RatingObject usersPost;
	private User user;
    
    public RatingsArrayBuilder(JSONArray httpResponse, User _user){
    	user = _user;
    	setAllItems(httpResponse);
    }

    public ArrayList<RatingObject> getAllItems() {
        return allItems;
    }

    /**
     * Items are appended to allItems, which is never cleared here, so a second call adds to the
     * earlier results. A null array adds nothing.
     */
    public void setAllItems(JSONArray allItemsArray){
    	// looping through all ratings
        if (allItemsArray != null){
        	JSONObject itemJsonObject;
        	RatingObject item;

        	for(int i = 0; i < allItemsArray.length(); i++){
        		itemJsonObject = allItemsArray.optJSONObject(i);

        		// Accepts both shapes: an entry that wraps its fields under "rating" and one that
        		// holds them directly.
        		if (itemJsonObject.optJSONObject("rating") != null)
        			itemJsonObject = itemJsonObject.optJSONObject("rating");

        		if (itemJsonObject != null){
        			item = new RatingObject();
        	
        			// optInt returns 0 when "rating" is missing or not numeric.
        			item.setRating( itemJsonObject.optInt("rating"));
        			item.setTitle( itemJsonObject.optString("title"));
        			item.setComment( itemJsonObject.optString("comment"));
        			item.setCreatedAt( itemJsonObject.optString("created_at"));
        			// The author details all come from the nested "user" object.
        			item.setUserId( itemJsonObject.optJSONObject("user").optInt("id"));
        			item.setUserSocialId( itemJsonObject.optJSONObject("user").optString("social_id"));
        			item.setUserFirstName(itemJsonObject.optJSONObject("user").optString("first_name"));
        			item.setUserLastName( itemJsonObject.optJSONObject("user").optString("last_name"));
        			item.setUserAvatarUrl( itemJsonObject.optJSONObject("user").optString("avatar_url"));


        			// The numeric user id is turned into text for a case-insensitive match, so id
        			// 42 becomes "42" and matches a server id of "42". If several ratings match,
        			// the last one seen becomes usersPost.
        			if ( user.getUserServerId().compareToIgnoreCase("" + item.getUserId()) == 0){
        				setUsersPost(item);
        				item.setCurrentUsersComment(true);
        			}

        			allItems.add(item);
        		}
        	}
        }
    }

	public RatingObject getUsersPost() {
		return usersPost;
	}

	public void setUsersPost(RatingObject usersPost) {
		this.usersPost = usersPost;
	}
}
