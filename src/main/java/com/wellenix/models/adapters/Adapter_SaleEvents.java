/*
 * Binds a list of sale events into grid cells, each with an image, a title and a short "time
 * remaining" label. getView inflates a cell once and caches its views in a ViewHolderDefinition
 * attached as the view's tag, so a recycled cell skips the lookups. It then fills the cell from
 * the event at that position. It derives the remaining time by comparing the event's end date with
 * a second DateTimeHelpers value. The unit words come from the app's JSON resources, and the image
 * loads through the shared image loader from AppController.
 */
package com.wellenix.models.adapters;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.wellenix.AppController;
import com.wellenix.MainActivity;
import com.wellenix.R;
import com.wellenix.helpers.DateTimeHelpers;
import com.wellenix.models.objects.SaleEvent_Object;

import java.util.ArrayList;

public class Adapter_SaleEvents  extends ArrayAdapter<SaleEvent_Object> {

    public ArrayList<SaleEvent_Object> itemsArrayList;
    private Integer listItemView;
    private FragmentActivity activity;
    private View gridItem;
    private LayoutInflater layoutInflater;

    /**
     * Caches one cell's child views so a recycled cell is filled without repeating findViewById.
     */
    static class ViewHolderDefinition {
        public NetworkImageView itemImage;
        public TextView itemName;
        public TextView itemTimeRemaining;
    }

    public Adapter_SaleEvents(FragmentActivity _activity, Integer listItemView, ArrayList<SaleEvent_Object> _itemsArrayList) {
        super(_activity, listItemView, _itemsArrayList);
        this.itemsArrayList = _itemsArrayList;
        this.listItemView = listItemView;
        activity = _activity;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // convertView is a previously returned cell that the list is recycling, or null when a new
        // cell must be built.
        gridItem = convertView;
        layoutInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        ViewHolderDefinition holder;

        // Initializing the view
        if (gridItem == null) {
            gridItem = new View(activity);
            // Passing the parent with attachToRoot false lets the layout's root params apply
            // without adding the cell to the parent; the list adds it.
            gridItem = layoutInflater.inflate(listItemView, parent, false);
            holder = new ViewHolderDefinition();
            holder.itemImage = (NetworkImageView) gridItem.findViewById(R.id.itemImage);
            holder.itemName = (TextView) gridItem.findViewById(R.id.itemName);
            holder.itemName.setTypeface(MainActivity.tf);
            holder.itemTimeRemaining = (TextView) gridItem.findViewById(R.id.itemTimeRemaining);
            holder.itemTimeRemaining.setTypeface(MainActivity.tf);
            // The holder is stored on the cell so that the recycled branch below can get it back
            // with getTag.
            gridItem.setTag(holder);
        } else {
            holder = (ViewHolderDefinition)gridItem.getTag();
        }

        SaleEvent_Object currentMessage = itemsArrayList.get(position);
        holder = (ViewHolderDefinition)gridItem.getTag();
        if ((holder != null) && (currentMessage != null)) {
            holder.itemName.setText(currentMessage.getTitle());
            // The event's id and title are stored as keyed tags on the name view, so code holding
            // that view can read them back without the adapter.
            holder.itemName.setTag(R.id.categoryId, currentMessage.getId());
            holder.itemName.setTag(R.id.categoryName, currentMessage.getTitle());

            /* Getting the number of days, hours and minutes remaining */
            DateTimeHelpers _todayDateTime = new DateTimeHelpers(null,null);
            // The end date must match the pattern yyyy-MM-dd HH:mm:ss. The other helper, built
            // with null arguments, is the reference point that all three differences are measured
            // against.
            DateTimeHelpers _endDateTime = new DateTimeHelpers(currentMessage.getEnd_date(),"yyyy-MM-dd HH:mm:ss");
            int days = DateTimeHelpers.getDaysDifference(_endDateTime.getParsedDateTime(),_todayDateTime.getParsedDateTime());
            int hours = DateTimeHelpers.getHoursDifference(_endDateTime.getParsedDateTime(),_todayDateTime.getParsedDateTime());
            int minutes = DateTimeHelpers.getMinutesDifference(_endDateTime.getParsedDateTime(),_todayDateTime.getParsedDateTime());

            String displayTimeRemaining = "";

            // Each label is read from general.<key>.label in the app's JSON resources. optString
            // returns an empty string when "label" is absent.
            String day_label = AppController.getInstance().getAppResources().optJSONObject("general").optJSONObject("day").optString("label");
            String days_label = AppController.getInstance().getAppResources().optJSONObject("general").optJSONObject("days").optString("label");
            String hour_label = AppController.getInstance().getAppResources().optJSONObject("general").optJSONObject("hour").optString("label");
            String hours_label = AppController.getInstance().getAppResources().optJSONObject("general").optJSONObject("hours").optString("label");
            String minute_label = AppController.getInstance().getAppResources().optJSONObject("general").optJSONObject("min").optString("label");
            String minutes_label = AppController.getInstance().getAppResources().optJSONObject("general").optJSONObject("mins").optString("label");

            // Only the largest unit is shown. For example, days = 3 gives "3 " plus the plural day
            // label, and days = 1 gives the singular label.
            if (days > 0) {
                if (days == 1) {
                    displayTimeRemaining = days + " " + day_label;
                } else {
                    displayTimeRemaining = days + " " + days_label;
                }
            } else if ((hours > 0) && (hours%24 != 0)) {
                if (hours%24 == 1) {
                    displayTimeRemaining = hours%24 + " " + hour_label;
                } else {
                    displayTimeRemaining = hours%24 + " " + hours_label;
                }
            } else if ((minutes > 0) && (minutes%86400 != 0)) {
                if (minutes%86400 == 1) {
                    displayTimeRemaining = minutes%86400 + " " + minute_label;
                } else {
                    displayTimeRemaining = minutes%86400 + " " + minutes_label;
                }
            }

            // The leading space always separates the text from what precedes it. When no unit
            // applied, the cell shows a single space.
            displayTimeRemaining = " " + displayTimeRemaining;
            holder.itemTimeRemaining.setText(displayTimeRemaining);

            // Set the image
            AppController.getInstance().getImageLoader();
            // setImageUrl on the NetworkImageView fetches through the shared loader and replaces
            // any image left over from the cell's previous use.
            holder.itemImage.setImageUrl(currentMessage.getImage_url(), AppController.getInstance().getmImageLoader());
        }
        return gridItem;
    }
}
