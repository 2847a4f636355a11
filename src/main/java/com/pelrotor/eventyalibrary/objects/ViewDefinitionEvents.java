/*
 * Groups references to the widgets of one event entry: a NetworkImageView for the event picture,
 * TextViews for name, type, place, date and time, nested-event count and host name, and a
 * RelativeLayout around the nested-items indicator. Each field starts null, and each getter
 * returns whatever its setter last stored, without checks.
 */
package com.pelrotor.eventyalibrary.objects;

import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;

public class ViewDefinitionEvents {
	
	private NetworkImageView eventImage 					= null;
	private TextView eventName 								= null;
	private TextView eventType 								= null;
	private TextView eventPlace		 						= null;
	private TextView eventDateAndTime		 				= null;
	/**
	 * Holds the TextView meant to show how many nested events there are; the count itself is never
	 * kept here, only the widget.
	 */
	private TextView noOfNestedEvents 						= null;
	private TextView eventHostName							= null;
	/**
	 * Holds the container around the nested-items indicator as a reference separate from the count
	 * TextView above.
	 */
	private RelativeLayout nestedItemsIndicatorWrapper		= null;
	
	public NetworkImageView getEventImage() {
		return eventImage;
	}
	public void setEventImage(NetworkImageView eventImage) {
		this.eventImage = eventImage;
	}
	public TextView getEventName() {
		return eventName;
	}
	public void setEventName(TextView eventName) {
		this.eventName = eventName;
	}
	public TextView getEventType() {
		return eventType;
	}
	public void setEventType(TextView eventType) {
		this.eventType = eventType;
	}
	public TextView getEventPlace() {
		return eventPlace;
	}
	public void setEventPlace(TextView eventPlace) {
		this.eventPlace = eventPlace;
	}
	public TextView getNoOfNestedEvents() {
		return noOfNestedEvents;
	}
	public void setNoOfNestedEvents(TextView noOfNestedEvents) {
		this.noOfNestedEvents = noOfNestedEvents;
	}
	public RelativeLayout getNestedItemsIndicatorWrapper() {
		return nestedItemsIndicatorWrapper;
	}
	public void setNestedItemsIndicatorWrapper(RelativeLayout nestedItemsIndicatorWrapper) {
		this.nestedItemsIndicatorWrapper = nestedItemsIndicatorWrapper;
	}
	public TextView getEventDateAndTime() {
		return eventDateAndTime;
	}
	public void setEventDateAndTime(TextView eventDateAndTime) {
		this.eventDateAndTime = eventDateAndTime;
	}
	public TextView getEventHostName() {
		return eventHostName;
	}
	public void setEventHostName(TextView eventHostName) {
		this.eventHostName = eventHostName;
	}
}
