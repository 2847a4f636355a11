/*
 * Builds the date header row for daily menus. The layout is inflated only when no view is passed
 * in, and its text view is kept in a holder stored as the view's tag. Each call then writes the
 * item's date as weekday, two-digit day and full month name, in the bold Roboto typeface.
 */
package com.pelrotor.eventyalibrary.helpers.lists;

import android.content.Context;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.pelrotor.eventyalibrary.R;
import com.pelrotor.eventyalibrary.activities.EventyaMainActivity;
import com.pelrotor.eventyalibrary.objects.ViewDefinitionSimpleSeparator;

import java.util.Calendar;
import java.util.Locale;

public class DailyMenusSeparator implements AdapterCallableView{
	
	@Override
	public View call (View convertView, Object objectData, final int layoutId, Context context, String section) {
		
		ViewDefinitionSimpleSeparator holder;
		
		if(convertView == null){
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(layoutId, null);
			
			holder = new ViewDefinitionSimpleSeparator();
			
			holder.setTextView((TextView) convertView.findViewById(R.id.separator_text));
			
			convertView.setTag(holder);
		}else{
			// The tag must hold a ViewDefinitionSimpleSeparator, so only views this builder made
			// may be passed back as convertView.
			holder = (ViewDefinitionSimpleSeparator) convertView.getTag();
		}
		
		// The time comes from DailyMenusSeparatorId, which reads the date as midnight in the
		// default time zone, and this calendar uses that zone too, so the same day is shown; an
		// unparsable date gives time 0.
		Calendar cal = Calendar.getInstance(Locale.ENGLISH);
		cal.setTimeInMillis(new DailyMenusSeparatorId().call(objectData));
		String date = DateFormat.format("EEEE, dd MMMM", cal).toString();
		holder.getTextView().setText(date);
		holder.getTextView().setTypeface(EventyaMainActivity.typefaceRobotoBold);
		
		return convertView;
	}

}
