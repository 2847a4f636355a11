package com.pelrotor.eventyalibrary.helpers.lists;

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
		if(ContentType == 0 || ContentType == 1){
			return new EventsView();
		}else if(ContentType == 4 || ContentType == 5){
			return new OffersView();
		}else if(ContentType == 6 || ContentType==7){
			return new DailyMenusView();
		}
		return null;
	}
	
	public static AdapterCallableView getDoubleCallableView(int ContentType, Boolean small){
		if(ContentType == 2 || ContentType == 3 ){
			// The Boolean is unboxed, so small must not be null.
			if(small == true){
				return new PlacesSmallView();
			}else{
				return new PlacesView();
			}
		}
		return null;
	}
	
	/**
	 * Only daily menus have separator rows. Every other type gets null.
	 */
	public static AdapterCallableView getSeparatorView(int ContentType){
		if(ContentType == 6 || ContentType==7){
			return new DailyMenusSeparator();
		}
		return null;
	}
	
	public static AdapterCallable getSeparatorId(int ContentType){
		if(ContentType == 6 || ContentType==7){
			return new DailyMenusSeparatorId();
		}
		return null;
	}

}
