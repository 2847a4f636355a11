package com.pelrotor.eventyalibrary.helpers;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Parses one timestamp of the form date 'T' time 'Z' as UTC, then caches many text forms of it,
 * each rendered in the time zone captured when the object is built.
 */
public class DateTimeHelpers {
    private String formattedDateTime;
    private String formattedDateTimeNow;
    private String readableSimpleDate;
    private String formattedDate;
    private String formattedHourMinutes;
    private Integer formattedHour;
    private String formattedDay;
    private String dayOfWeekEnglishName;
    private String formattedYear;
    private String formattedMonth;
    private String formattedMonth_FULL;
    private Date parsedDateTime;
    /**
     * Captured once per object. Every output formatter uses this zone, while the "now" value is
     * written and the parse in setParsedDateTime reads in UTC.
     */
    private Calendar calendarInstance = Calendar.getInstance();
    private TimeZone timeZone = calendarInstance.getTimeZone();

    /**
     * Turns the Date into the same text form the String constructor takes, so every constructor
     * goes through one parse path in init.
     */
    public DateTimeHelpers(Date date){
        SimpleDateFormat dateTimeInSimpleDateFormat =new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
        dateTimeInSimpleDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        String formatterDateTime = dateTimeInSimpleDateFormat.format(date);
        init(formatterDateTime);
    }

    public DateTimeHelpers(String unformattedDateTime) {
        init(unformattedDateTime);
    }

    /**
     * With no input, init falls back to the current time.
     */
    public DateTimeHelpers(){
        init(null);
    }

    /**
     * Order matters. The "now" string must exist before the null fallback reads it, and every
     * later setter formats parsedDateTime, so that must be set first.
     */
    private void init(String unformattedDateTime) {
        //save the current date and time format
        setFormattedDateTimeNow();

        // save the parameter of the constructor as java.util.date format
        setParsedDateTime((unformattedDateTime == null) ? getFormattedDateTimeNow() : unformattedDateTime);

        // save the ready date format we need
        setFormattedDate();
        setReadableSimpleDate();
        setFormattedDateTime();
        setFormattedHourMinutes();
        setFormattedHour();
        setFormattedDay();
        setDayOfWeekEnglishName();
        setFormattedMonth();
        setFormattedMonth_FULL();
        setFormattedYear();
    }

    //get unix timestamp (UTC)
    public static String getUnixTimepstamp(){
        // Whole seconds since the epoch. The division truncates, e.g. 1234567 ms gives "1234".
        Date date = new Date();
        long unixtime = date.getTime() / 1000L;

        return "" + unixtime;
    }

    public String getFormattedDate() {
        return formattedDate;
    }

    /**
     * Each setter recomputes its field from parsedDateTime. After setParsedDateTime is called
     * again, the setters must be run again or the cached strings describe the old value.
     */
    public void setFormattedDate() {
        //get Date in format MM-dd-yyyy
        SimpleDateFormat formatterShortDate = new SimpleDateFormat("MM-dd-yyyy");
        formatterShortDate.setTimeZone(timeZone);

        this.formattedDate = formatterShortDate.format(getParsedDateTime());
    }

    public String getFormattedDateTime() {
        return formattedDateTime;
    }

    /**
     * There are four spaces between year and hour: the space after yyyy, the two quoted spaces,
     * and the space before HH. Day names follow the default locale.
     */
    public void setFormattedDateTime() {
        //get Date and Time in format E, dd/MM/yyyy HH:mm
        SimpleDateFormat formatterSimpleDate = new SimpleDateFormat("E',' dd/MM/yyyy '  ' HH:mm");
        formatterSimpleDate.setTimeZone(timeZone);

        this.formattedDateTime = formatterSimpleDate.format(getParsedDateTime());
    }

    public String getFormattedHourMinutes() {
        return formattedHourMinutes;
    }

    public void setFormattedHourMinutes() {
        //get Time in format HH:mm
        SimpleDateFormat formatterHourMinutes = new SimpleDateFormat("HH:mm");
        formatterHourMinutes.setTimeZone(timeZone);

        this.formattedHourMinutes = formatterHourMinutes.format(getParsedDateTime());
    }

    public Integer getFormattedHour() {
        return formattedHour;
    }

    /**
     * The "HH" text is turned into a number from 0 to 23, so a leading zero is lost, e.g. "07"
     * becomes 7.
     */
    public void setFormattedHour() {
        //get Time in format HH
        SimpleDateFormat formatterHour = new SimpleDateFormat("HH");
        formatterHour.setTimeZone(timeZone);

        this.formattedHour = Integer.valueOf(formatterHour.format(getParsedDateTime()));
    }

    public String getFormattedDay() {
        return formattedDay;
    }

    public void setFormattedDay() {
        //get Time in format dd
        SimpleDateFormat formatterDay = new SimpleDateFormat("dd");
        formatterDay.setTimeZone(timeZone);

        this.formattedDay = formatterDay.format(getParsedDateTime());
    }

    public String getDayOfWeekEnglishName() {
        return dayOfWeekEnglishName;
    }

    /**
     * Locale.US keeps the name in English whatever the device language. The zone is the
     * formatter's default, which is the same default zone captured in timeZone.
     */
    public void setDayOfWeekEnglishName() {
        // full day of week name in English
        SimpleDateFormat days = new SimpleDateFormat("EEEE", Locale.US);

        this.dayOfWeekEnglishName = days.format(getParsedDateTime());
    }

    public String getFormattedYear() {
        return formattedYear;
    }

    public void setFormattedYear() {
        //get Time in format yyyy
        SimpleDateFormat formatterYear = new SimpleDateFormat("yyyy");
        formatterYear.setTimeZone(timeZone);

        this.formattedYear = formatterYear.format(getParsedDateTime());
    }

    public String getFormattedMonth() {
        return formattedMonth;
    }

    /**
     * "MMM" and "MMMM" use the default locale, so month names follow the device language.
     */
    public void setFormattedMonth() {
        //get short month name
        SimpleDateFormat formatterSimpleDate = new SimpleDateFormat("MMM");
        formatterSimpleDate.setTimeZone(timeZone);

        this.formattedMonth = formatterSimpleDate.format(getParsedDateTime());
    }

    public String getFormattedMonth_FULL() {
        return formattedMonth_FULL;
    }

    public void setFormattedMonth_FULL() {
        //get full month name
        SimpleDateFormat formatterSimpleDate = new SimpleDateFormat("MMMM");
        formatterSimpleDate.setTimeZone(timeZone);

        this.formattedMonth_FULL = formatterSimpleDate.format(getParsedDateTime());
    }

    public Date getParsedDateTime() {
        return parsedDateTime;
    }

    /**
     * Splits at the first 'T' and cuts the time at the first 'Z'. Null input throws
     * NullPointerException, and input with no 'T' throws ArrayIndexOutOfBoundsException.
     */
    public void setParsedDateTime(String unFormattedDateTime) {

        String date = unFormattedDateTime.split("T")[0];
        String time = unFormattedDateTime.split("T")[1].split("Z")[0];

        String dateTime = date + " " + time;

        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // The input is always read as UTC, whatever the device zone is.
        df.setTimeZone(TimeZone.getTimeZone("UTC"));
        Date dt = null;
        try {
            // The parse stops after the seconds, so trailing text such as a fractional part is
            // ignored.
            dt = df.parse(dateTime);

        } catch (ParseException e) {
            // On a parse failure, only the stack trace is printed and parsedDateTime ends up null.
            e.printStackTrace();
        }

        this.parsedDateTime = dt;
    }

    public String getFormattedDateTimeNow() {
        return formattedDateTimeNow;
    }

    /**
     * Written in UTC with a literal 'Z'. When init gets no input, it reads this string back as UTC.
     */
    public void setFormattedDateTimeNow() {
        //current Date and Time in format yyyy-MM-dd'T'HH:mm:ss'Z'
        SimpleDateFormat formatterNowDateTime = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
        formatterNowDateTime.setTimeZone(TimeZone.getTimeZone("UTC"));

        // calendarInstance is fixed at construction, so this is the construction time, not the
        // call time.
        this.formattedDateTimeNow = formatterNowDateTime.format(calendarInstance.getTime());
    }

    public String getReadableSimpleDate() {
        return readableSimpleDate;
    }

    public void setReadableSimpleDate() {
        //get Date in format E, dd/MM/yyyy
        SimpleDateFormat formatterSimpleDate = new SimpleDateFormat("E',' dd/MM/yyyy");
        formatterSimpleDate.setTimeZone(timeZone);

        this.readableSimpleDate = formatterSimpleDate.format(getParsedDateTime());
    }
}
