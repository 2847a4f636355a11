/*
 * Parses a list of events from JSON into ItemEvent objects and a parallel list of their names. It
 * leaves out the one event whose id matches the id given to the constructor. The array is read
 * from "events", or from "places" when "events" is missing, and each element wraps its data in an
 * "event" object. Both lists are created in the constructor before parsing, so a second call to
 * setAllEventsParsed appends to them instead of replacing them.
 */
package com.pelrotor.eventyalibrary.array_builders;

import com.pelrotor.eventyalibrary.objects.ItemEvent;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class EventsArrayBuilder {

    private final String TAG = EventsArrayBuilder.class.getName();
    private ArrayList<ItemEvent> allEventsParsed;
    private ArrayList<String> allEventsNames;
    /**
     * Id of the event to leave out; null keeps every event.
     */
    private final String eventItemId;


    public EventsArrayBuilder(JSONObject json, String eventItemId) {
        this.allEventsParsed = new ArrayList<ItemEvent>();
        this.allEventsNames = new ArrayList<String>();
        this.eventItemId = eventItemId;
        this.setAllEventsParsed(json);
    }

    public ArrayList<ItemEvent> getAllEventsParsed() {
        return allEventsParsed;
    }

    public void setAllEventsParsed(JSONObject json) {
        JSONArray allEvents = json.optJSONArray("events");
        if (allEvents == null) {
            // Fallback key; when neither array is present, nothing is added.
            allEvents = json.optJSONArray("places");
        }

        if (allEvents != null) {
            for (int i = 0; i < allEvents.length(); i++) {
                JSONObject eventJsonObject = allEvents.optJSONObject(i).optJSONObject("event");

                ItemEvent event = new ItemEvent(eventJsonObject);
                // skip the event with the excluded id
                if (eventItemId != null && eventItemId.compareTo(event.getId()) == 0) {
                    continue;
                }
                // Names are added only for events that are kept, so the names list stays
                // index-aligned with the events list.
                this.allEventsNames.add(event.getName());
                this.allEventsParsed.add(event);
            }
        }
    }

    public ArrayList<String> getAllNamesParsed() {
        return this.allEventsNames;
    }

    public void setAllEventsIds(ArrayList<String> eventsIds) {
        // Replaces the names list with the given list, so getAllNamesParsed returns that list from
        // then on instead of the parsed names.
        this.allEventsNames = eventsIds;
    }


}
