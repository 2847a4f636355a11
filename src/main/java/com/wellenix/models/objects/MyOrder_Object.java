/*
 * Plain holder for one order, filled field by field through setters, with no validation and no
 * derived values. The amounts are strings as received, and the products and payment details stay
 * as raw JSON, so whoever reads them parses them. The setters store the JSON objects they are
 * given, not copies.
 */
package com.wellenix.models.objects;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One order of the user's order history as parsed by MyOrders_ArrayBuilder. The status_box
 * fields are flattened from the order's "status_box" object; the background color is a hex value
 * without the leading "#".
 */
public class MyOrder_Object {
    /**
     * 0 until setId runs.
     */
    private int id;
    private String title;
    /**
     * Text code of the order as received.
     */
    private String order_code;
    /**
     * Date text as received; nothing here parses it.
     */
    private String created_at;
    /**
     * Status text as received; status_2 is a second, separate status line.
     */
    private String status_1;
    private String status_2;
    /**
     * Text shown inside the status box.
     */
    private String status_box_value;
    /**
     * Because the leading "#" is missing, a reader must add it before parsing the color; for
     * example "ff0000" becomes "#ff0000".
     */
    private String status_box_background_color;
    /**
     * Text color of the status box, stored as given with no format check.
     */
    private String status_box_text_color;
    /**
     * Delivery text as received.
     */
    private String delivery_info;
    /**
     * Currency text shared by every amount of the order.
     */
    private String currency;
    /**
     * The amounts are strings as received; nothing here parses or sums them, so total_order is
     * never checked against the parts.
     */
    private String total_products;
    private String total_shipping;
    private String credit_amount;
    private String voucher_amount;
    /**
     * The voucher itself, kept apart from voucher_amount, which holds its value.
     */
    private String voucher;
    private String total_order;
    /**
     * The order's products as the raw JSON array; each reader parses the entries itself.
     */
    private JSONArray productsJSArray;
    /** Null when the order has no payment details. */
    private JSONObject payment_details;

    public void setId(int id) {
        this.id = id;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getOrder_code() {
        return order_code;
    }

    public void setOrder_code(String order_code) {
        this.order_code = order_code;
    }

    public String getCreated_at() {
        return created_at;
    }

    public void setCreated_at(String created_at) {
        this.created_at = created_at;
    }

    public String getStatus_1() {
        return status_1;
    }

    public void setStatus_1(String status_1) {
        this.status_1 = status_1;
    }

    public void setStatus_2(String status_2) {
        this.status_2 = status_2;
    }

    public void setStatus_box_value(String status_box_value) {
        this.status_box_value = status_box_value;
    }

    public String getStatus_box_background_color() {
        return status_box_background_color;
    }

    public void setStatus_box_background_color(String status_box_background_color) {
        this.status_box_background_color = status_box_background_color;
    }

    public void setStatus_box_text_color(String status_box_text_color) {
        this.status_box_text_color = status_box_text_color;
    }

    public void setDelivery_info(String delivery_info) {
        this.delivery_info = delivery_info;
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public void setTotal_products(String total_products) {
        this.total_products = total_products;
    }

    public void setTotal_shipping(String total_shipping) {
        this.total_shipping = total_shipping;
    }

    public void setCredit_amount(String credit_amount) {
        this.credit_amount = credit_amount;
    }

    public void setVoucher_amount(String voucher_amount) {
        this.voucher_amount = voucher_amount;
    }

    public void setVoucher(String voucher) {
        this.voucher = voucher;
    }

    public String getTotal_order() {
        return total_order;
    }

    public void setTotal_order(String total_order) {
        this.total_order = total_order;
    }

    /**
     * Returns the stored array itself, so changes made through it also change this order.
     */
    public JSONArray getProductsJSArray() {
        return productsJSArray;
    }

    public void setProductsJSArray(JSONArray productsJSArray) {
        this.productsJSArray = productsJSArray;
    }

    public JSONObject getPayment_details() {
        return payment_details;
    }

    /**
     * Stores the object it is given, or null when the order has no payment details.
     */
    public void setPayment_details(JSONObject payment_details) {
        this.payment_details = payment_details;
    }
}
