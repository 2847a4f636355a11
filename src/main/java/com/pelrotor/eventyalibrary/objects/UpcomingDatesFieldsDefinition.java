/*
 * Holds two strings that are set and read as they are, with no parsing or checks.
 */
package com.pelrotor.eventyalibrary.objects;

/**
 * One date of an event in the upcoming dates popup: startAt holds the day key ("dd-MMMM"),
 * endAt the hours ("HH:mm - HH:mm").
 */
public class UpcomingDatesFieldsDefinition {
    /**
     * Holds the day key, for example "05-March" for the "dd-MMMM" form, not a start time.
     */
    private String startAt;
    private String endAt;

    public String getStartAt() {
        return startAt;
    }

    public void setStartAt(String startAt) {
        this.startAt = startAt;
    }

    public String getEndAt() {
        return endAt;
    }

    public void setEndAt(String endAt) {
        this.endAt = endAt;
    }
}
