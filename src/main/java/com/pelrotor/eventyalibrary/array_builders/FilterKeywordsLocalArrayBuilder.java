/*
 * Builds a list of filter keyword definitions from one of two sources. The first source is an
 * Android string-array resource read in groups of a fixed size. The second is a JSON array of
 * objects with "key", "value" and "value_image_url" fields. Each constructor creates the empty
 * list and then fills it through the matching setter, and a later call to either setter appends
 * more filters to the same list.
 */
package com.pelrotor.eventyalibrary.array_builders;

import android.support.v4.app.FragmentActivity;

import com.pelrotor.eventyalibrary.objects.FilterKeywordsFieldsDefinition;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FilterKeywordsLocalArrayBuilder {

    private ArrayList<FilterKeywordsFieldsDefinition> allFiltersParsed;


    public FilterKeywordsLocalArrayBuilder(FragmentActivity activity, int arrayResource, int numberPerGroupResource) {
        allFiltersParsed = new ArrayList<FilterKeywordsFieldsDefinition>();
        String[] mTempArray = activity.getResources().getStringArray(arrayResource);
        // The group size is the step between groups; only the first three strings of each group
        // are read, so any extra strings in a group are ignored.
        int items_per_group = activity.getResources().getInteger(numberPerGroupResource);
        setAllEventsParsedFromArray(mTempArray, items_per_group);
    }

    public FilterKeywordsLocalArrayBuilder(JSONArray json) {
        allFiltersParsed = new ArrayList<FilterKeywordsFieldsDefinition>();
        setAllEventsParsedJson(json);
    }

    public ArrayList<FilterKeywordsFieldsDefinition> getAllFiltersParsed() {
        return allFiltersParsed;
    }

    public void setAllEventsParsedFromArray(String[] mTempArray, int items_per_group) {
        int count = mTempArray.length;

        // each group holds value, image url and key in that order
        for (int i = 0; i < count; i += items_per_group) {
            // Example: with a group size of 3 and six strings, i takes 0 and 3, which gives two
            // filters from indexes 0 to 2 and 3 to 5. Each start index needs i + 2 inside the
            // array, so the array length should be a multiple of the group size.
            FilterKeywordsFieldsDefinition filter = new FilterKeywordsFieldsDefinition(null, null, null);
            filter.value = mTempArray[i];
            filter.value_image_url = mTempArray[i + 1];
            filter.key = mTempArray[i + 2];
            allFiltersParsed.add(filter);
        }
    }

    public void setAllEventsParsedJson(JSONArray allFilters) {

        // A null array leaves the list unchanged.
        if (allFilters != null) {
            for (int i = 0; i < allFilters.length(); i++) {
                try {
                    FilterKeywordsFieldsDefinition filter = new FilterKeywordsFieldsDefinition(null, null, null);
                    // getJSONObject throws when an element is not an object; the catch prints the
                    // trace and the loop goes on, so one bad element does not stop the rest.
                    JSONObject eventJsonObject = allFilters.getJSONObject(i);
                    // optString gives a default string for a missing field, so these fields do not
                    // end up null.
                    filter.key = eventJsonObject.optString("key");
                    filter.value = eventJsonObject.optString("value");
                    filter.value_image_url = eventJsonObject.optString("value_image_url");
                    allFiltersParsed.add(filter);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
