/*
 * Picks a row builder or separator callable from a content type code, returning a new instance on
 * each call. Any type a method does not handle gives null. Place types are served only by
 * getDoubleCallableView. Only the daily menu types get a separator, and both its view and its id
 * come from the menu's date.
 */
package com.pelrotor.eventyalibrary.helpers.lists;

import com.pelrotor.eventyalibrary.helpers.ContentTypeHelpers;

public class CallablesGenerator {
	
	/*
	 * CONTENT TYPES:
	 * 0, 1 - EVENTS
	 * 2, 3 - PLACES
	 * 4, 5 - OFFERS
	 * 6, 7 - DAILY MENUS
	 * 
	 */
	
	public static AdapterCallableView getCallableView(int ContentType){
		if(ContentType == ContentTypeHelpers.LIST_EVENTS || ContentType == ContentTypeHelpers.LIST_FAVORITES_EVENTS){
			return new EventsView();
		}else if(ContentType == ContentTypeHelpers.LIST_OFFERS || ContentType == ContentTypeHelpers.LIST_FAVORITES_OFFERS){
			return new OffersView();
		}else if(ContentType == ContentTypeHelpers.LIST_DAILY_MENUS || ContentType == ContentTypeHelpers.LIST_FAVORITES_DAILY_MENUS){
			return new DailyMenusView();
		}
		return null;
	}
	
	/**
	 * Returns PlacesSmallView when small is true and PlacesView otherwise; comparing the Boolean
	 * with true unboxes it, so a null small throws.
	 */
	public static AdapterCallableView getDoubleCallableView(int ContentType, Boolean small){
		if(ContentType == ContentTypeHelpers.LIST_PLACES || ContentType == ContentTypeHelpers.LIST_FAVORITES_PLACES){
			if(small == true){
				return new PlacesSmallView();
			}else{
				return new PlacesView();
			}
		}
		return null;
	}
	
	public static AdapterCallableView getSeparatorView(int ContentType){
		if(ContentType == ContentTypeHelpers.LIST_DAILY_MENUS || ContentType == ContentTypeHelpers.LIST_FAVORITES_DAILY_MENUS){
			return new DailyMenusSeparator();
		}
		return null;
	}
	
	/**
	 * Pairs with getSeparatorView: for any content type, either both return a daily menu object or
	 * both return null.
	 */
	public static AdapterCallable getSeparatorId(int ContentType){
		if(ContentType == ContentTypeHelpers.LIST_DAILY_MENUS || ContentType == ContentTypeHelpers.LIST_FAVORITES_DAILY_MENUS){
			return new DailyMenusSeparatorId();
		}
		return null;
	}

}
