/*
 * Shows an activity's upcoming dates in a modal dialog and orders such dates chronologically.
 * buildDialogWithDates turns the JSON array into parsed days and events through
 * UpcomingDatesArrayBuilder, binds them to a grid inside an AlertDialog, then reports the popup
 * opening to Google Analytics. sortUpcomingDatesArray reorders the same kind of array in place by
 * each entry's "start_at", so calling it before building the dialog puts the grid in date order.
 */
package com.pelrotor.eventyalibrary.helpers;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.GridView;

import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.Tracker;
import com.pelrotor.eventyalibrary.R;
import com.pelrotor.eventyalibrary.activities.AppController;
import com.pelrotor.eventyalibrary.adapters.UpcomingDatesListAdapter;
import com.pelrotor.eventyalibrary.array_builders.UpcomingDatesArrayBuilder;
import com.pelrotor.eventyalibrary.objects.UpcomingDatesFieldsDefinition;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UpcomingDates {
    static public void buildDialogWithDates(String SCREEN_NAME, JSONArray upcomingDates, Activity activity, String popupTitle) {
        LayoutInflater inflater = activity.getLayoutInflater();
        View view = inflater.inflate(R.layout.popup_upcoming_dates, null);

        GridView popup_grid = (GridView)view.findViewById(R.id.popup_grid);

        // The builder receives the serialized array and parses it itself; days and events come
        // back as two lists that the adapter receives together.
        UpcomingDatesArrayBuilder datesArrayArrayBuilder = new UpcomingDatesArrayBuilder(upcomingDates.toString());
        ArrayList<UpcomingDatesFieldsDefinition> eventsArray = datesArrayArrayBuilder.getAllEventsParsed();
        ArrayList<String> allDaysParsed = datesArrayArrayBuilder.getAllDaysParsed();
        popup_grid.setAdapter(new UpcomingDatesListAdapter(activity, R.layout.popup_upcoming_dates_list_item, allDaysParsed, eventsArray));

        // Buttons positions and click methods defined
        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // AlertDialog dismisses itself after a button click, so neither case has to act;
                // only the positive button is attached below.
                switch (which){
                    case DialogInterface.BUTTON_POSITIVE:
                        break;
                    case DialogInterface.BUTTON_NEGATIVE:
                        break;
                }
            }
        };

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder
            .setView(view)
            .setPositiveButton(activity.getString(R.string.upcoming_dates_close_dialog), dialogClickListener)
            .setTitle(activity.getString(R.string.upcoming_dates_title)+" \""+popupTitle+"\"")
            .show();

        /** Google Analytics - start **/
        Tracker tracker = GoogleAnalytics.getInstance(activity).getTracker(activity.getString(AppController.getInstance().getEventyaResources().getGaTrackingId()));
        HashMap<String,String> hitParameters = new HashMap<String, String>();
        // The screen name fills both the screen ("&cd") and event category ("&ec") parameters of
        // the app-view hit.
        hitParameters.put("&cd", SCREEN_NAME);
        hitParameters.put("&ec", SCREEN_NAME);
        hitParameters.put("&ea", "Open popup with schedule");
        tracker.send(MapBuilder.createAppView().setAll(hitParameters).build());
        /** Google Analytics - end **/
    }

    /**
     * Bubble sort, ascending by parsed "start_at", that changes the passed array in place; each
     * element is expected to be a JSON object. Equal start times are never swapped, so their
     * relative order is kept. Passes repeat until one makes no swap; an array of zero or one
     * element ends after one empty pass.
     */
    static public void sortUpcomingDatesArray(JSONArray upcomingDates){
        boolean swapped = true;
        int j = 0;
        while (swapped){
            swapped = false;
            j++;

            // After pass j the j latest entries already sit at the end, so the range shrinks by
            // one each pass. Example with start times [3,1,2]: pass 1 gives [1,3,2] then [1,2,3];
            // pass 2 checks only index 0, swaps nothing and ends.
            for (int i = 0; i < upcomingDates.length()-j; i++){

                DateTimeHelpers currentStartAtObject = new DateTimeHelpers(upcomingDates.optJSONObject(i).optString("start_at"));
                DateTimeHelpers currentEndAtObject = new DateTimeHelpers(upcomingDates.optJSONObject(i).optString("end_at"));

                DateTimeHelpers nextStartAtObject = new DateTimeHelpers(upcomingDates.optJSONObject(i + 1).optString("start_at"));
                DateTimeHelpers nextEndAtObject = new DateTimeHelpers(upcomingDates.optJSONObject(i + 1).optString("end_at"));

                if ( currentStartAtObject.getParsedDateTime().compareTo(nextStartAtObject.getParsedDateTime()) > 0){
                    // The reference is saved because put overwrites slot i before slot i+1 is
                    // written.
                    JSONObject tmp = upcomingDates.optJSONObject(i);

                    try {
                        upcomingDates.put(i, upcomingDates.getJSONObject(i+1));
                        upcomingDates.put(i + 1, tmp);
                    }catch (JSONException e){
                        e.printStackTrace();
                    }

                    swapped = true;
                }
            }
        }
    }
}
