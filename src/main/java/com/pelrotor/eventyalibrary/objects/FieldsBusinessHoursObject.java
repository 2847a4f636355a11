/*
 * Turns a JSON array of business hours into a list of BusinessDayObject entries, one for each
 * weekday key found, and records today's opening and closing times. The constructor parses the
 * array first and then runs setTodaysOpeningTime and setTodaysClosingTime, so both of those scan a
 * list that is already filled. Calling them again later rescans the same list.
 */
package com.pelrotor.eventyalibrary.objects;

import com.pelrotor.eventyalibrary.helpers.DateTimeHelpers;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class FieldsBusinessHoursObject {

    private JSONArray businessHoursArray;
    private ArrayList<BusinessDayObject> weekOpenHoursObject;
    private String[] daysOfWeek = {
            "Monday",
            "Tuesday",
            "Wednesday",
            "Thursday",
            "Friday",
            "Saturday",
            "Sunday"
    };

    private String todaysOpeningTime;
    private String todaysClosingTime;

    public FieldsBusinessHoursObject(JSONArray jsonArray) {
        businessHoursArray = jsonArray;
        weekOpenHoursObject = new ArrayList<>();

        //Transform the business hours array into day objects
        for(int i = 0; i < getBusinessHoursArray().length(); i++) {
            // Create a temporal JSONObject that will hold the response analized within each iteration
            JSONObject temp;
            // Each element must be a JSONObject keyed by English day names, for example
            // {"Monday":["09:00","17:00"]}. Index 0 of the array is the opening hour and index 1
            // is the closing hour; a missing index gives an empty string.
            temp = getBusinessHoursArray().optJSONObject(i);
            // A day that has no array in this element is skipped. A day that appears in two
            // elements produces two entries, in array order.
            for(String day: daysOfWeek) {
                if(temp.optJSONArray(day) != null) {
                    // Create temporal object for each iteration
                    BusinessDayObject businessDayObject = new BusinessDayObject();

                    businessDayObject.setDayNameEnglish(day);

                    businessDayObject.setOpenHour(temp.optJSONArray(day).optString(0));
                    businessDayObject.setCloseHour(temp.optJSONArray(day).optString(1));

                    //Add the day object to the weekly business hour object
                    weekOpenHoursObject.add(businessDayObject);
                }
            }
        }

        setTodaysOpeningTime();
        setTodaysClosingTime();
    }

    public String getTodaysOpeningTime() {
        return todaysOpeningTime;
    }


    public void setTodaysOpeningTime() {
        DateTimeHelpers helpers = new DateTimeHelpers();
        for(BusinessDayObject businessDayObject: weekOpenHoursObject) {
            // The stored name is compared after trimming and ignoring case. When several entries
            // match, the last one wins and each matching entry is marked as today. With no match,
            // the field stays null.
            if(businessDayObject.getDayNameEnglish().trim().compareToIgnoreCase(helpers.getDayOfWeekEnglishName()) == 0) {
                todaysOpeningTime = businessDayObject.getOpenHour().toString();
                businessDayObject.setIsToday(true);
            }
        }
    }

    public void setTodaysClosingTime() {
        DateTimeHelpers helpers = new DateTimeHelpers();
        for(BusinessDayObject businessDayObject: weekOpenHoursObject) {
            if(businessDayObject.getDayNameEnglish().trim().compareToIgnoreCase(helpers.getDayOfWeekEnglishName()) == 0) {
                todaysClosingTime = businessDayObject.getCloseHour().toString();
            }
        }
    }

    public String getTodaysClosingTime() {
        return todaysClosingTime;
    }

    public JSONArray getBusinessHoursArray() { return businessHoursArray; }

    public ArrayList<BusinessDayObject> getWeekOpenHoursObject() {
        return weekOpenHoursObject;
    }
}
