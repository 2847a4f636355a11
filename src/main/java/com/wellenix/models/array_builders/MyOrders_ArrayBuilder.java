/*
 * Turns a JSON response string into a list of MyOrder_Object entries. Each element of the "orders"
 * array becomes one order. The constructor parses at once, and getAllItemsParsed returns the
 * accumulated list.
 */
package com.wellenix.models.array_builders;

import com.wellenix.models.objects.MyOrder_Object;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyOrders_ArrayBuilder {

    private ArrayList<MyOrder_Object> allItemsParsed;

    public MyOrders_ArrayBuilder(String iCatJSON) {
        this.allItemsParsed = new ArrayList<MyOrder_Object>();
        this.setAllItemsParsed(iCatJSON);
    }

    public ArrayList<MyOrder_Object> getAllItemsParsed() {
        return allItemsParsed;
    }

    public void setAllItemsParsed(String iCatJSON) {

        JSONArray allItemsJsonArray  = null;
        try {
            // A JSONException from malformed input is printed and leaves the list unchanged. A
            // missing "orders" key yields no entries.
            allItemsJsonArray  = new JSONObject(iCatJSON).optJSONArray("orders");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (allItemsJsonArray != null) {
            for (int i=0; i < allItemsJsonArray.length();i++){

                JSONObject currentItem = allItemsJsonArray.optJSONObject(i);
                MyOrder_Object item = new MyOrder_Object();

                // Scalar fields use the opt getters, so an absent id becomes 0 and an absent
                // string becomes an empty string.
                item.setId(currentItem.optInt("id"));
                item.setTitle(currentItem.optString("title"));
                item.setOrder_code(currentItem.optString("order_code"));
                item.setCreated_at(currentItem.optString("created_at"));
                item.setStatus_1(currentItem.optString("status_1"));
                item.setStatus_2(currentItem.optString("status_2"));
                // The status box is a nested object. Its "value", "background-color" and
                // "text-color" fields are copied into three separate string fields of the order.
                item.setStatus_box_value(currentItem.optJSONObject("status_box").optString("value"));
                item.setStatus_box_background_color(currentItem.optJSONObject("status_box").optString("background-color"));
                item.setStatus_box_text_color(currentItem.optJSONObject("status_box").optString("text-color"));
                item.setDelivery_info(currentItem.optString("delivery_info"));
                item.setCurrency(currentItem.optString("currency"));
                item.setTotal_products(currentItem.optString("total_products"));
                item.setTotal_shipping(currentItem.optString("total_shipping"));
                item.setCredit_amount(currentItem.optString("credit_amount"));
                item.setVoucher_amount(currentItem.optString("voucher_amount"));
                item.setVoucher(currentItem.optString("voucher"));
                item.setTotal_order(currentItem.optString("total_order"));
                // The products array and the payment_details object are stored as raw JSON for
                // later reading, not converted into model objects here.
                item.setProductsJSArray(currentItem.optJSONArray("products"));
                item.setPayment_details(currentItem.optJSONObject("payment_details"));

                // Orders are appended in array order, and a repeated call to this method adds to
                // the existing list.
                allItemsParsed.add(item);
            }
        }
    }

}
