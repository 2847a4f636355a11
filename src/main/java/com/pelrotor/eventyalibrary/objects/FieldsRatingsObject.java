/*
 * Reads a ratings summary. The average is parsed from its string form, so 4.5 becomes 4.5f. The
 * count defaults to 0 and the voted flag defaults to false when they are absent.
 */
package com.pelrotor.eventyalibrary.objects;

import org.json.JSONObject;

public class FieldsRatingsObject {

    private float average;
    private int count;
    private Boolean currentUserHasVoted;

    public FieldsRatingsObject(JSONObject ratings) {
        average = Float.parseFloat(ratings.optString("average"));
        count = ratings.optInt("count");
        currentUserHasVoted = ratings.optBoolean("current_user_has_voted");
    }

    public float getAverage() {
        return average;
    }

    public int getCount() {
        return count;
    }

    public Boolean getCurrentUserHasVoted() {
        return currentUserHasVoted;
    }
}
