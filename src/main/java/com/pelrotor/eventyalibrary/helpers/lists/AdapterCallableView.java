/*
 * Builds or refills the row view for one list item from a layout id, with a section name passed
 * along.
 */
package com.pelrotor.eventyalibrary.helpers.lists;

import android.content.Context;
import android.view.View;

public interface AdapterCallableView {
	public View call (View convertView, Object objectData, int layoutId, Context context, String section);
}
