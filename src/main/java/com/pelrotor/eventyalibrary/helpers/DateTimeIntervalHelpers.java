package com.pelrotor.eventyalibrary.helpers;

//an object that works with time interval and processes it
public class DateTimeIntervalHelpers {

    /**
     * Both endpoints are parsed as soon as the object is built, so a malformed string fails in the
     * constructor.
     */
    private DateTimeHelpers startAtObject;
    private DateTimeHelpers endAtObject;

    //when create DateTimeIntervalHelper object, provide 2 ISO 8601 time string objects
    public DateTimeIntervalHelpers(String startAt, String endAt) {

        startAtObject = new DateTimeHelpers(startAt);
        endAtObject = new DateTimeHelpers(endAt);

    }

    //Get the starting hour of the event in a readable format
    public String displayStartingHourOfEvent(){

        return startAtObject.getFormattedHourMinutes();

    }

    //Get the days of the event in a readable format
    public String displayDaysOfEvent(){

        // Only the day of the month is compared. Days "05" and "07" give "05 - 07", but the 5th of
        // two different months collapses to "05".
        return (startAtObject.getFormattedDay().compareToIgnoreCase(endAtObject.getFormattedDay()) != 0)?
                (startAtObject.getFormattedDay() + " - " + endAtObject.getFormattedDay()):
                (startAtObject.getFormattedDay());

    }

    //Get the months of the event in a readable format
    public String displayMonthsOfEvent(){

        // Only the month abbreviation is compared, so the same month in different years shows
        // once.
        return (startAtObject.getFormattedMonth().compareToIgnoreCase(endAtObject.getFormattedMonth()) !=0)?
                (startAtObject.getFormattedMonth() + " - " + endAtObject.getFormattedMonth()):
                (startAtObject.getFormattedMonth());

    }
}
