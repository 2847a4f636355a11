/*
 * Subclass of ViewPager that adds nothing beyond its two constructors.
 */
package com.pelrotor.eventyalibrary.view_pagers;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * The splashscreen's picture pager, inflated from XML. It scrolls like a plain ViewPager.
 */
public class CustomVelocityScrollViewPager extends ViewPager {

	public CustomVelocityScrollViewPager(Context context) {
		super(context);
	}

	/**
	 * Layout inflation calls this (Context, AttributeSet) constructor, so the XML use depends on
	 * it.
	 */
	public CustomVelocityScrollViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
