package com.wellenix.helpers;

import android.annotation.SuppressLint;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Basic date helpers, does not follow any calendar standard.
 * 
 */
@SuppressLint("SimpleDateFormat")
public class DateTimeHelpers
{
	/*
	 * Dates and times holders
	 */
	private Calendar calendarInstance = Calendar.getInstance();
	/**
	 * Output uses the default calendar's zone, while parsing uses UTC. For example, "2013-07-29
	 * 10:00:00" read on a UTC+3 device gives "13:00" from getFormattedHourMinutes.
	 */
	private TimeZone timeZone = calendarInstance.getTimeZone();

	private Date parsedDateTime;
	private String formattedDate;
	private String formattedHourMinutes;
	private String formattedDateTime;
	private String formattedMonth;
	private String formattedMonth_FULL;
	private String formattedYear;
	private Integer formattedHour;
	private String formattedDay;
	private String dayOfWeekEnglishName;
	// This day is the MONTH NUMBER, not related with day
	private String month;
	private String readableSimpleDate;
	private String formattedDateTimeNow;

	public DateTimeHelpers(String unformattedDateTime, String format)
	{
		// This must come before the empty check, which falls back to this value.
		setFormattedDateTimeNow();

		// Null, empty or the literal "null" in any case is replaced by the current time.
		if(unformattedDateTime == null || unformattedDateTime.compareToIgnoreCase("null") == 0 || unformattedDateTime.isEmpty())
		{
			unformattedDateTime = getFormattedDateTimeNow();
		}

		// Every setter below reads parsedDateTime, so parsing must come first. If parsing fails
		// the current time is used, as for an empty value.
		setParsedDateTime(unformattedDateTime, format);
		setFormattedDate();
		setReadableSimpleDate();
		setFormattedDateTime();
		setFormattedHourMinutes();
		setFormattedHour();
		setFormattedDay();
		setDayOfWeekEnglishName();
		setMonth();
		setFormattedMonth();
		setFormattedMonth_FULL();
		setFormattedYear();
	}

	public String getFormattedDate()
	{
		return formattedDate;
	}

	/**
	 * Format the parsedDateTime
	 */
	public void setFormattedDate()
	{
		SimpleDateFormat sdf = new SimpleDateFormat("MM-dd-yyyy");
		sdf.setTimeZone(timeZone);
		String result = sdf.format(getParsedDateTime());

		this.formattedDate = result;
	}

	public String getFormattedDateTime()
	{
		return formattedDateTime;
	}


	/**
	 * Format the parsedDateTime
	 */
	public void setFormattedDateTime()
	{
		SimpleDateFormat sdf = new SimpleDateFormat("E',' dd/MM/yyyy '  ' HH:mm");
		sdf.setTimeZone(timeZone);
		String result = sdf.format(getParsedDateTime());

		this.formattedDateTime = result;
	}

	public String getFormattedHourMinutes()
	{
		return formattedHourMinutes;
	}

	/**
	 * Format the parsedDateTime
	 */
	public void setFormattedHourMinutes()
	{
		SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
		sdf.setTimeZone(timeZone);
		String result = sdf.format(getParsedDateTime());

		this.formattedHourMinutes = result;
	}

	public Integer getFormattedHour()
	{
		return formattedHour;
	}

	/**
	 * Format the parsedDateTime
	 * 
	 */
	public void setFormattedHour()
	{
		SimpleDateFormat sdf = new SimpleDateFormat("HH");
		sdf.setTimeZone(timeZone);
		String result = sdf.format(getParsedDateTime());

		// "HH" is zero-padded; valueOf turns "07" into 7, giving a range of 0 to 23.
		this.formattedHour = Integer.valueOf(result);
	}

	public String getFormattedDay()
	{
		return formattedDay;
	}

	/**
	 * Format the parsedDateTime as Day of the month number
	 */
	public void setFormattedDay()
	{
		SimpleDateFormat sdf = new SimpleDateFormat("dd");
		
		sdf.setTimeZone(timeZone);
		String result = sdf.format(getParsedDateTime());

		this.formattedDay = result;
	}

	public String getDayOfWeekEnglishName()
	{
		return dayOfWeekEnglishName;
	}

	/**
	 * Format the parsedDateTime as Day of the week
	 * 
	 */
	public void setDayOfWeekEnglishName()
	{
		// Locale.US keeps the name in English whatever the device language. No zone is set, so the
		// default zone applies, which is the one timeZone was taken from.
		SimpleDateFormat sdf = new SimpleDateFormat("EEEE", Locale.US);
		String result = sdf.format(getParsedDateTime());

		this.dayOfWeekEnglishName = result;
	}

	public String getFormattedYear()
	{
		return formattedYear;
	}

	/**
	 * Format the parsedDateTime
	 */
	public void setFormattedYear()
	{
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy");
		sdf.setTimeZone(timeZone);
		String result = sdf.format(getParsedDateTime());

		this.formattedYear = result;
	}

	public String getMonth()
	{
		return month;
	}

	/**
	 * Format the parsedDateTime
	 * 
	 * This day is the month number, 01, 02...
	 */
	public void setMonth()
	{
		SimpleDateFormat sdf = new SimpleDateFormat("MM");
		sdf.setTimeZone(timeZone);
		String result = sdf.format(getParsedDateTime());

		this.month = result;
	}

	public String getFormattedMonth()
	{
		return formattedMonth;
	}

	/**
	 * Format the parsedDateTime
	 */
	public void setFormattedMonth()
	{
		// "MMM" and "MMMM" below follow the default locale, so month names are localised.
		SimpleDateFormat sdf = new SimpleDateFormat("MMM");
		sdf.setTimeZone(timeZone);
		String result = sdf.format(getParsedDateTime());

		this.formattedMonth = result;
	}

	public String getFormattedMonth_FULL()
	{
		return formattedMonth_FULL;
	}

	/**
	 * Format the parsedDateTime
	 */
	public void setFormattedMonth_FULL()
	{
		SimpleDateFormat sdf = new SimpleDateFormat("MMMM");
		sdf.setTimeZone(timeZone);
		String result = sdf.format(getParsedDateTime());

		this.formattedMonth_FULL = result;
	}

	public Date getParsedDateTime()
	{
		return parsedDateTime;
	}

	/**
	 * Parses a string date into a defined format date.
	 * 
	 * @param unFormattedDateTime
	 *        FORMAT 2012-01-03 00:00:00
	 */
	public void setParsedDateTime(String unFormattedDateTime, String format)
	{
		// Verify the format
		if(format == null)
		{
			// This default matches the rewritten ISO form produced just below.
			format = "yyyy-MM-dd HH:mm:ss";
		}

		String dateTime = unFormattedDateTime;

		// If we receive a date_time format such as 0000-00-00T00:00:00Z
		if(unFormattedDateTime.contains("T"))
		{
			// Explode the value using the T character
			String date = unFormattedDateTime.split("T")[0];
			// Explode the time value using the Z character as delimiter
			String time = unFormattedDateTime.split("T")[1].split("Z")[0];
			dateTime = date + " " + time;
		}

		// Apply the date format given as parameter
		SimpleDateFormat df = new SimpleDateFormat(format);
		
		// Parse the value as UTC
		df.setTimeZone(TimeZone.getTimeZone("UTC"));
		
		// Create our date to be allocated and returned
		Date dt = null;

		// On failure the trace is printed and parsedDateTime becomes the current time.
		try
		{
			dt = df.parse(dateTime);
		}
		catch(ParseException e)
		{
			e.printStackTrace();
			dt = calendarInstance.getTime();
		}

		parsedDateTime = dt;
	}

	public String getFormattedDateTimeNow()
	{
		return formattedDateTimeNow;
	}

	/**
	 * Returns the current date-time in specific format
	 */
	public void setFormattedDateTimeNow()
	{
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
		// in UTC, as the 'Z' says and as setParsedDateTime reads it back
		sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
		String result = sdf.format(calendarInstance.getTime());

		this.formattedDateTimeNow = result;
	}

	public String getReadableSimpleDate()
	{
		return readableSimpleDate;
	}

	// Day of week and date, e.g. Mon, 29/07/2013
	public void setReadableSimpleDate()
	{
		SimpleDateFormat sdf = new SimpleDateFormat("E',' dd/MM/yyyy");
		sdf.setTimeZone(timeZone);
		String result = sdf.format(getParsedDateTime());

		this.readableSimpleDate = result;
	}

	/**
	 * Get the difference of days between 2 dates
	 * 
	 * @param _start_date
	 *        The first date
	 * @param _end_date
	 *        The second date
	 * 
	 * @return Difference in days
	 */
	public static int getDaysDifference(Date _start_date, Date _end_date)
	{
		// The subtraction is done in long and then truncated toward zero. +36 h gives 1, -36 h
		// gives -1, and a start before the end gives a negative result.
		int days = (int) ((_start_date.getTime() - _end_date.getTime()) / 1000 / 86400);

		return days;
	}

	/**
	 * Get the difference of hours between 2 dates
	 * 
	 * @param _start_date
	 *        The first date
	 * @param _end_date
	 *        The second date
	 * 
	 * @return Difference in hours
	 */
	public static int getHoursDifference(Date _start_date, Date _end_date)
	{
		// Same truncation as days. For example, 90 minutes gives 1.
		int hours = (int) ((_start_date.getTime() - _end_date.getTime()) / 1000 / 3600);

		return hours;
	}

	/**
	 * Get the difference of minutes between 2 dates
	 * 
	 * @param _start_date
	 *        The first date
	 * @param _end_date
	 *        The second date
	 * 
	 * @return Difference in minutes
	 */
	public static int getMinutesDifference(Date _start_date, Date _end_date)
	{
		// Seconds are dropped. For example, 119 s gives 1.
		int mins = (int) ((_start_date.getTime() - _end_date.getTime()) / 1000 / 60);

		return mins;
	}
}
