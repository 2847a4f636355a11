/*
 * Carries one requested screen action as a type code plus a single detail value, which the getters
 * read back. The constructor casts the detail according to the type. ACTION_SHOW_CALENDAR and any
 * unknown code store no detail, so string stays null and integer stays 0.
 */
package com.pelrotor.eventyalibrary.objects;

public class FragmentAction {
	int actionType;
	String string;
	int integer;
	
	public static final int ACTION_POPUP_HTTP = 0;
	public static final int ACTION_POPUP_LOCAL = 1;
	public static final int ACTION_ORDER_BY = 2;
	public static final int ACTION_FILTER = 3;
	public static final int ACTION_SHOW_CALENDAR = 4;
	
	public FragmentAction(int actionType, Object actionDetails){
		this.actionType = actionType;
		if(actionType == ACTION_POPUP_HTTP){
			//in this case send url as string
			string = (String) actionDetails;
		} else if(actionType == ACTION_POPUP_LOCAL || 
				  actionType == ACTION_ORDER_BY   || 
				  actionType == ACTION_FILTER){
			// The unboxing cast throws ClassCastException if the detail is not an Integer, and
			// NullPointerException if it is null.
			integer = (Integer) actionDetails;
		}
			
	}
	
	
	public String getString() {
		return string;
	}

	public int getInteger() {
		return integer;
	}

	public int getActionType() {
		return actionType;
	}
}
