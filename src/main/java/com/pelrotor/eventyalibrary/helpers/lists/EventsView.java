/*
 * Fills an event row with a view holder. On a fresh inflate each optional child view is looked up
 * once and kept in a holder stored as the view's tag; on reuse the holder is taken back from that
 * tag. Each call then writes the name, place, date and time, host, nested event count and cover
 * image, skipping any part the layout lacks. Last, the event itself is stored on the view under
 * the events_grid_item tag key.
 */
package com.pelrotor.eventyalibrary.helpers.lists;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.pelrotor.eventyalibrary.R;
import com.pelrotor.eventyalibrary.activities.AppController;
import com.pelrotor.eventyalibrary.helpers.DateTimeIntervalHelpers;
import com.pelrotor.eventyalibrary.objects.ItemEvent;
import com.pelrotor.eventyalibrary.objects.ViewDefinitionEvents;

public class EventsView implements AdapterCallableView {

	@Override
	public View call(View convertView, Object objectItem,
			final int layoutId, Context context, String section) {

		ViewDefinitionEvents holder;
		View currentView;

		// Holder fields stay null for views this layout lacks, and every null check below relies
		// on that.
		if (convertView == null) {
			holder = new ViewDefinitionEvents();
			currentView = new View(context);
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			currentView = inflater.inflate(layoutId, null);

			if (currentView.findViewById(R.id.event_image) != null) {
				holder.setEventImage((NetworkImageView) currentView.findViewById(R.id.event_image));
			}

			if (currentView.findViewById(R.id.event_name) != null) {
				holder.setEventName((TextView) currentView.findViewById(R.id.event_name));
			}

			if (currentView.findViewById(R.id.event_place) != null) {
				holder.setEventPlace((TextView) currentView.findViewById(R.id.event_place));
			}

			if (currentView.findViewById(R.id.event_date_and_time) != null) {
				holder.setEventDateAndTime((TextView) currentView.findViewById(R.id.event_date_and_time));
			}

			if (currentView.findViewById(R.id.nested_items_indicator_wrapper) != null) {
				holder.setNestedItemsIndicatorWrapper((RelativeLayout) currentView.findViewById(R.id.nested_items_indicator_wrapper));
			}

			if (currentView.findViewById(R.id.no_of_nested_events) != null) {
				holder.setNoOfNestedEvents((TextView) currentView.findViewById(R.id.no_of_nested_events));
			}

			if (currentView.findViewById(R.id.event_host_name) != null) {
				holder.setEventHostName((TextView) currentView.findViewById(R.id.event_host_name));
			}

			currentView.setTag(holder);

		} else {
			currentView = convertView;
			// The tag must be a ViewDefinitionEvents, so only rows built here may come back as
			// convertView.
			holder = (ViewDefinitionEvents) currentView.getTag();
		}
		
		final ItemEvent currentItem = (ItemEvent) objectItem;

		// A null item binds nothing, and the view keeps showing what it showed before.
		if (currentItem != null && holder != null) {
			if (holder.getEventName() != null) {
				holder.getEventName().setText(currentItem.getName());
				// The name is also stored as the text view's own tag.
				holder.getEventName().setTag(currentItem.getName());
			}

			
			if (holder.getEventPlace() != null) {
				// The host name wins over the location address. With neither, the text is cleared.
				if (currentItem.getHost() != null) {
					holder.getEventPlace().setText("@" + currentItem.getHost().getName());
				} else if (currentItem.getLocation() != null) {
					holder.getEventPlace().setText("@" + currentItem.getLocation().getAddress());
				} else {
					holder.getEventPlace().setText("");
				}
			}

			// The interval helper is built from the start and end times even when the layout has
			// no date view.
			DateTimeIntervalHelpers eventTimeInterval = new DateTimeIntervalHelpers(currentItem.getStartAt(), currentItem.getEndAt());
			if (holder.getEventDateAndTime() != null) {
				// The date line reads as days, a space, months, a comma and the starting hour.
				holder.getEventDateAndTime().setText(eventTimeInterval.displayDaysOfEvent() + " " + eventTimeInterval.displayMonthsOfEvent() + ", " + eventTimeInterval.displayStartingHourOfEvent());
			}
			
			if (holder.getEventHostName() != null) {
				// The host name comes before the location address, as for the place text, but
				// without the @ prefix.
				if (currentItem.getHost() != null) {
					holder.getEventHostName().setText(currentItem.getHost().getName());
				} else if (currentItem.getLocation() != null) {
					holder.getEventHostName().setText(currentItem.getLocation().getAddress());
				} else {
					holder.getEventHostName().setText("");
				}
			}
			

			if (holder.getNestedItemsIndicatorWrapper() != null) {
				// With subevents the indicator shows a plus sign and the count, so 3 subevents
				// read "+ 3"; this assumes the count view exists whenever the wrapper does.
				if (currentItem.getSubeventsCount() > 0) {
					holder.getNestedItemsIndicatorWrapper().setVisibility(View.VISIBLE);
					holder.getNoOfNestedEvents().setText("+ " + currentItem.getSubeventsCount());
				} else {
					holder.getNestedItemsIndicatorWrapper().setVisibility(View.GONE);
				}
			}

			if (holder.getEventImage() != null) {
				// The cover is loaded through the shared Volley image loader.
				holder.getEventImage().setImageUrl(currentItem.getCoverUrl(), AppController.getInstance().getImageLoader());
			}

			// The event is stored under the events_grid_item key, apart from the holder on the
			// default tag.
			currentView.setTag(R.id.events_grid_item, currentItem);
		}
		return currentView;
	}

}
