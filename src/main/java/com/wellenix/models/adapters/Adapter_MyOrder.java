/*
 * Binds a user's past orders to list rows showing the code, HTML-formatted status, product names,
 * date, total and a coloured status dot. New rows are inflated once and their views cached in a
 * ViewDefinition tag; recycled rows only get fresh content. The arrow is shown only for orders
 * that carry payment details.
 */
package com.wellenix.models.adapters;

import android.content.Context;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.support.v4.app.FragmentActivity;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.wellenix.AppController;
import com.wellenix.MainActivity;
import com.wellenix.R;
import com.wellenix.models.objects.MyOrder_Object;

import java.util.ArrayList;

import org.json.JSONArray;

public class Adapter_MyOrder extends ArrayAdapter<MyOrder_Object> {
    public ArrayList<MyOrder_Object> itemsArrayList;
    private View gridItem;
    private Integer listItemView;
    private FragmentActivity activity;
    private LayoutInflater layoutInflater;

    public Adapter_MyOrder(FragmentActivity activity, Integer listItemView, ArrayList<MyOrder_Object> items) {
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

        // The lookups run only for a newly inflated row; a recycled row keeps the holder set as
        // its tag the first time.
        if (gridItem == null) {
            gridItem = new View(activity);
            gridItem = layoutInflater.inflate(this.listItemView, null);
            holder.order_code = (TextView) gridItem.findViewById(R.id.order_code);
            holder.order_code.setTypeface(MainActivity.tf);
            holder.status_1 = (TextView) gridItem.findViewById(R.id.status_1);
            holder.status_1.setTypeface(MainActivity.tf);
            holder.products = (TextView) gridItem.findViewById(R.id.products);
            holder.products.setTypeface(MainActivity.tf);
            holder.created_at = (TextView) gridItem.findViewById(R.id.created_at);
            holder.created_at.setTypeface(MainActivity.tf);
            holder.total_order = (TextView) gridItem.findViewById(R.id.total_order);
            holder.total_order.setTypeface(MainActivity.tf);
            holder.arrow_right = (ImageView) gridItem.findViewById(R.id.arrow_right);
            holder.item_wrapper = (RelativeLayout) gridItem.findViewById(R.id.item_wrapper);
            holder.coloured_dot = gridItem.findViewById(R.id.coloured_dot);
            gridItem.setTag(holder);
        }

        MyOrder_Object currentMessage = itemsArrayList.get(position);

        ViewDefinition viewHolder = (ViewDefinition) gridItem.getTag();
        if (viewHolder != null && currentMessage != null) {
            viewHolder.order_code.setText(currentMessage.getOrder_code());

            // The status text is parsed as HTML, so markup in it is rendered rather than shown as
            // text.
            viewHolder.status_1.setText(Html.fromHtml(currentMessage.getStatus_1()));
            viewHolder.products.setText(getProductsNameString(currentMessage.getProductsJSArray()));
            // The date and amount labels come from user_orders_history in the app resources and
            // are joined to the values with single spaces.
            viewHolder.created_at.setText(AppController.getInstance().getAppResources().optJSONObject("user_orders_history").optJSONObject("date").optString("label") + " " + currentMessage.getCreated_at());
            viewHolder.total_order.setText(AppController.getInstance().getAppResources().optJSONObject("user_orders_history").optJSONObject("amount").optString("label") + " " + currentMessage.getTotal_order() + " " + currentMessage.getCurrency());

            // set coloured dot
            int newDotColor = Color.parseColor("#" + currentMessage.getStatus_box_background_color());
            ShapeDrawable mDrawable = new ShapeDrawable(new OvalShape());
            // Both gradient colors are the same, so the oval is filled with one solid color even
            // though the gradient line has zero length.
            mDrawable.getPaint().setShader(new LinearGradient(0, 0, 0, 0,
                    newDotColor, newDotColor, Shader.TileMode.REPEAT));
            viewHolder.coloured_dot.setBackgroundDrawable(mDrawable);

            // Both branches set the visibility, because a recycled row may still carry the other
            // state.
            if (currentMessage.getPayment_details() != null) {
                viewHolder.arrow_right.setVisibility(View.VISIBLE);

            } else {
                viewHolder.arrow_right.setVisibility(View.GONE);

            }

        }


        return gridItem;
    }

    private CharSequence getProductsNameString(JSONArray productsJSArray) {
        String itemsNames = "";
        // Returns empty text for a null or empty array; otherwise each name is followed by "; ",
        // e.g. names A and B give "A; B; ".
        if (productsJSArray != null && productsJSArray.length() > 0) {
            for (int i = 0; i < productsJSArray.length(); i++) {
                // optString returns "" when a product has no name, so such a product adds just ";
                // ".
                itemsNames += productsJSArray.optJSONObject(i).optString("name") + "; ";
            }
        }
        return itemsNames;
    }

    class ViewDefinition {
        public TextView order_code;
        public TextView status_1;
        public TextView products;
        public TextView created_at;
        public TextView total_order;
        public ImageView arrow_right;
        public RelativeLayout item_wrapper;
        public View coloured_dot;

    }
}
