/*
 * Plain holder filled through its setters; it has no logic and no checks.
 */
package com.pelrotor.eventyalibrary.objects;

/**
 * One day of a place's business hours: the English day name with its open and close hour, and
 * whether it is today.
 */
public class BusinessDayObject {

    /**
     * All three start null, and the hour strings are stored as given, with no parsing or format
     * check.
     */
    private String dayNameEnglish, openHour, closeHour;
    /**
     * Boxed, so it starts null and stays null until setIsToday runs.
     */
    private Boolean isToday;


    public String getDayNameEnglish() {
        return dayNameEnglish;
    }

    public void setDayNameEnglish(String dayNameEnglish) {
        this.dayNameEnglish = dayNameEnglish;
    }

    public String getOpenHour() {
        return openHour;
    }

    public void setOpenHour(String openHour) {
        this.openHour = openHour;
    }

    public String getCloseHour() {
        return closeHour;
    }

    public void setCloseHour(String closeHour) {
        this.closeHour = closeHour;
    }

    /** True for today's entry; null for the other days. */
    public Boolean getIsToday() {
        return isToday;
    }

    public void setIsToday(Boolean isToday) {
        this.isToday = isToday;
    }

}
