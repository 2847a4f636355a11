/*
 * Binds a list of credit transactions to rows showing status, date and amount. Each row is
 * inflated once from the given layout, and its text views are kept in a ViewDefinition tag, so
 * recycled rows skip the lookups and only receive new text.
 */
package com.wellenix.models.adapters;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.wellenix.AppController;
import com.wellenix.MainActivity;
import com.wellenix.R;
import com.wellenix.models.objects.Credits_Object;

import java.util.ArrayList;

public class Adapter_Credits extends ArrayAdapter<Credits_Object> {
    public ArrayList<Credits_Object> itemsArrayList;
    private View gridItem;
    private Integer listItemView;
    private FragmentActivity activity;
    private LayoutInflater layoutInflater;

    public Adapter_Credits(FragmentActivity activity, Integer listItemView, ArrayList<Credits_Object> items) {
        super(activity, listItemView, items);
        this.itemsArrayList = items;
        this.listItemView = listItemView;
        this.activity = activity;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // gridItem is object state but is reassigned on each call, so it only ever holds the row
        // currently being built.
        gridItem = convertView;

        layoutInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // This holder is filled only when a new row is inflated; for a recycled row, the holder
        // already stored in its tag is used instead.
        ViewDefinition holder = new ViewDefinition();

        if (gridItem == null) {
            gridItem = new View(activity);
            gridItem = layoutInflater.inflate(this.listItemView, null);
            holder.status = (TextView) gridItem.findViewById(R.id.status);
            holder.status.setTypeface(MainActivity.tf);
            holder.date = (TextView) gridItem.findViewById(R.id.date);
            holder.date.setTypeface(MainActivity.tf);
            holder.amount = (TextView) gridItem.findViewById(R.id.amount);
            holder.amount.setTypeface(MainActivity.tf);
            gridItem.setTag(holder);
        }

        Credits_Object currentMessage = itemsArrayList.get(position);

        ViewDefinition viewHolder = (ViewDefinition) gridItem.getTag();
        // When the item is null, a recycled row keeps showing its previous text.
        if (viewHolder != null && currentMessage != null) {
            viewHolder.status.setText(currentMessage.getStatus());
            // Labels come from user_credits_history in the app resources; e.g. a credit_value
            // label "Value:", amount 10 and currency "EUR" show "Value: 10 EUR". A missing
            // user_credits_history or inner object makes optJSONObject return null here.
            viewHolder.date.setText(AppController.getInstance().getAppResources().optJSONObject("user_credits_history").optJSONObject("credit_date").optString("label") + " " + currentMessage.getTransaction_date());
            viewHolder.amount.setText(AppController.getInstance().getAppResources().optJSONObject("user_credits_history").optJSONObject("credit_value").optString("label") + " " + currentMessage.getAmount() + " " + currentMessage.getCurrency());

        }


        return gridItem;
    }

    class ViewDefinition {
        public TextView status;
        public TextView date;
        public TextView amount;

    }
}
