/*
 * Fills the right-hand menu list with one text row per item. Each row is inflated once from the
 * given layout and recycled through a ViewDefinition tag, which holds its single text view.
 */
package com.wellenix.models.adapters;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.wellenix.MainActivity;
import com.wellenix.R;
import com.wellenix.models.objects.MenuItem;

import java.util.ArrayList;

public class Adapter_MenuRightItems extends ArrayAdapter<MenuItem> {
    public ArrayList<MenuItem> itemsArrayList;
    private View gridItem;
    private Integer listItemView;
    private FragmentActivity activity;
    private LayoutInflater layoutInflater;

    public Adapter_MenuRightItems(FragmentActivity activity, Integer listItemView, ArrayList<MenuItem> items) {
        super(activity, listItemView, items);
        this.itemsArrayList = items;
        this.listItemView = listItemView;
        this.activity = activity;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        gridItem = convertView;

        layoutInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        ViewDefinition holder = new ViewDefinition();

        // Only a freshly inflated row gets its text view looked up; a recycled row reuses the
        // holder already set as its tag.
        if (gridItem == null) {
            gridItem = new View(activity);
            gridItem = layoutInflater.inflate(this.listItemView, null);
            holder.itemName = (TextView) gridItem.findViewById(R.id.itemName);
            gridItem.setTag(holder);
        }

        MenuItem currentItem = itemsArrayList.get(position);

        ViewDefinition viewHolder = (ViewDefinition) gridItem.getTag();
        if (viewHolder != null && currentItem != null) {
            viewHolder.itemName.setText(currentItem.getItemValue());

            // The item's key and display value are stored on the text view under two resource ids,
            // so code that receives the row's view can read them back with getTag.
            viewHolder.itemName.setTag(R.id.listItemKey, currentItem.getItemKey()); // item id
            viewHolder.itemName.setTag(R.id.listItemName, currentItem.getItemValue()); // item name

            // The font is set on every bind here, not only once when the row is inflated.
            viewHolder.itemName.setTypeface(MainActivity.tf);
        }


        return gridItem;
    }

    class ViewDefinition {
        public TextView itemName;


    }
}
