/*
 * Turns a JSON array string of start and end times into display rows and a list of distinct days.
 * Each row's startAt holds a day key and its endAt holds a time range, while allDaysParsed
 * collects the day keys in the order they are first seen.
 */
package com.pelrotor.eventyalibrary.array_builders;

import com.pelrotor.eventyalibrary.helpers.DateTimeHelpers;
import com.pelrotor.eventyalibrary.objects.UpcomingDatesFieldsDefinition;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UpcomingDatesArrayBuilder {
    private ArrayList<UpcomingDatesFieldsDefinition> allEventsParsed = new ArrayList <UpcomingDatesFieldsDefinition>();
    private ArrayList<String> allDaysParsed = new ArrayList <String>();

    public UpcomingDatesArrayBuilder(String iCatJSON){
    	setAllEventsParsed(iCatJSON);
    }

    public ArrayList<UpcomingDatesFieldsDefinition> getAllEventsParsed() {
        return allEventsParsed;
    }

    /**
     * Neither list is cleared, so a repeat call appends to both.
     */
    public void setAllEventsParsed(String iCatJSON) {
    	JSONArray json = null;
		try {
			// Invalid JSON prints the stack trace and leaves json null, so nothing is added.
			json = new JSONArray(iCatJSON);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
    	UpcomingDatesFieldsDefinition startEndDateObject;
        JSONObject eventJsonObject;
        
        if (json != null && json.length() > 0){
        	for(int i = 0; i < json.length(); i++){
        		eventJsonObject = json.optJSONObject(i);
        		
        		startEndDateObject = new UpcomingDatesFieldsDefinition();
        		
        		DateTimeHelpers startAt = new DateTimeHelpers(	eventJsonObject.optString("start_at")); 
        		DateTimeHelpers endAt = new DateTimeHelpers(	eventJsonObject.optString("end_at"));
        		
        		// The key joins the start's formatted day and full month with "-", and the value
        		// joins the start and end times with " - ". The end date's own day is not used.
        		String currentKey = startAt.getFormattedDay() + "-" + startAt.getFormattedMonth_FULL();
        		String currentValue = startAt.getFormattedHourMinutes() + " - " + endAt.getFormattedHourMinutes();
        		
        		startEndDateObject.setStartAt(currentKey);
        		startEndDateObject.setEndAt(currentValue);
        		
        		allEventsParsed.add( startEndDateObject);
        		// Two entries on the same day give two rows but only one day key, because contains
        		// skips repeats.
        		if (!allDaysParsed.contains( currentKey))
        			allDaysParsed.add(currentKey);
        	}
        	
        	setAllDaysParsed(allDaysParsed);
        }
    }

	public ArrayList<String> getAllDaysParsed() {
		return allDaysParsed;
	}

	public void setAllDaysParsed(ArrayList<String> allDaysParsed) {
		this.allDaysParsed = allDaysParsed;
	}
}
