/*
 * Shows one row for each day string in allDaysParsed. The string is split on "-" into a day and a
 * month with a capital first letter. Below them go the end times of every event whose start value
 * equals that day string, one per line. The holder is created when a row is inflated and read from
 * the tag when a row is recycled.
 */
package com.pelrotor.eventyalibrary.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.pelrotor.eventyalibrary.R;
import com.pelrotor.eventyalibrary.objects.UpcomingDatesFieldsDefinition;

import java.util.ArrayList;

public class UpcomingDatesListAdapter extends ArrayAdapter<String>
{
	/**
	 * Events matched to the day rows by comparing their getStartAt value with each day string.
	 */
	private ArrayList<UpcomingDatesFieldsDefinition> eventsArray;
	/**
	 * The strings shown as rows; this is the same list given to the superclass.
	 */
	private ArrayList<String> allDaysParsed;
	private Integer							layoutResourceId;
	private View							gridItem;
	private Activity							activity;
	private LayoutInflater					layoutInflater;

	public UpcomingDatesListAdapter(Activity activity, Integer layoutResourceId, ArrayList<String> allDaysParsed, ArrayList<UpcomingDatesFieldsDefinition> eventsArray)
	{
		super(activity, layoutResourceId, allDaysParsed);
		this.eventsArray = eventsArray;
		this.allDaysParsed = allDaysParsed;
		this.layoutResourceId = layoutResourceId;
		this.activity = activity;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		gridItem = convertView;

		GriditemAdapterEventsDialogPopupViewDefinition holder;
		if (gridItem == null)
		{
			layoutInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			holder = new GriditemAdapterEventsDialogPopupViewDefinition();
			gridItem = new View(activity);
			gridItem = layoutInflater.inflate(layoutResourceId, null);

			holder.startAtDay =(TextView) gridItem.findViewById(R.id.start_at_day);
			holder.startAtMonth =(TextView) gridItem.findViewById(R.id.start_at_month);
			holder.endAt =(TextView) gridItem.findViewById(R.id.end_at);
			gridItem.setTag(holder);
		}
		else
		{
			// A recycled row gets back the holder stored when it was inflated.
			holder = (GriditemAdapterEventsDialogPopupViewDefinition) gridItem.getTag();
		}

		String currentItem = allDaysParsed.get(position);
		String allHours = "";

		if (currentItem != null && holder != null)
		{

			for (UpcomingDatesFieldsDefinition iterableElement : eventsArray)
			{
				// The comparison is a case-insensitive match of the whole string, so start values
				// must use the same format as the day strings. Every event is scanned for each row
				// that is bound.
				if (iterableElement.getStartAt().compareToIgnoreCase(currentItem) == 0)
				{
					// Each match adds its end time plus the system line separator, so the text
					// ends with a trailing line break.
					allHours += iterableElement.getEndAt() + System.getProperty("line.separator");
				}
			}

			// The day string needs at least two "-" parts: the first is the day and the second the
			// month. For example, "12-march" shows "12" and "March". An empty month part makes
			// charAt(0) throw.
			holder.startAtDay.setText(currentItem.split("-")[0]);
			holder.startAtMonth.setText(Character.toUpperCase(currentItem.split("-")[1].charAt(0)) + currentItem.split("-")[1].substring(1));
			holder.endAt.setText(allHours);
		}

		return gridItem;
	}

	class GriditemAdapterEventsDialogPopupViewDefinition
	{
		public TextView startAtDay;
		public TextView startAtMonth;

		public TextView endAt;
	}
}
