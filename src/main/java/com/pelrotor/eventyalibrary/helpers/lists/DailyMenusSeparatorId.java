/*
 * Turns a daily menu's date string of the form year-month-day into milliseconds since the epoch,
 * so menus that share a date string yield the same value.
 */
package com.pelrotor.eventyalibrary.helpers.lists;

import com.pelrotor.eventyalibrary.objects.ItemDailyMenu;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DailyMenusSeparatorId implements AdapterCallable{
	
	public long call (Object objectItem){
		// The object must be an ItemDailyMenu, or the cast throws.
		ItemDailyMenu item = (ItemDailyMenu) objectItem;
		DateFormat formatter =  new SimpleDateFormat("yyyy-MM-dd", Locale.ROOT);
		long timeStamp = 0;
		// On a parse failure the stack trace is printed and 0 is returned instead.
		try {
			Date date =  formatter.parse(item.getDate());
			timeStamp = date.getTime();
		} catch (ParseException e) {
			e.printStackTrace();
		}
			
		return timeStamp;
	}

}
