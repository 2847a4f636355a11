/*
 * Holder for one row: the TextView is looked up once after inflating, then read back each time the
 * row is reused.
 */
package com.pelrotor.eventyalibrary.objects;

import android.widget.TextView;

/**
 * Holds the text view of one separator row so it is found once and reused.
 */
public class ViewDefinitionSimpleSeparator {
	
	/**
	 * Null until setTextView runs.
	 */
	private TextView		textView					= null;
	
	public TextView getTextView() {
		return textView;
	}
	public void setTextView(TextView textView) {
		this.textView = textView;
	}

}
