/*
 * Part of the shop server replacement (see ShopServer): the logged-in user's cart actions, the delivery settings,
 * the checkout that turns the cart into an order kept in memory, the card-payment page and the order and credit
 * histories. Seed data: data/checkout.json (forms, states, order statuses, texts) and data/customers.json (saved
 * addresses, invoice data, past orders and credits, by the user's e-mail).
 */
package shopserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class CartAndOrders {

    static final List<String> ENDPOINTS = Arrays.asList("cart_update_product_quantity", "cart_remove_product",
            "cart_add_voucher", "cart_remove_voucher", "cart_set_payment_type", "cart_get_delivery_settings",
            "cart_checkout", "user_get_orders_history", "user_get_credits_history");

    private final ShopServer server;
    private final JSONObject checkout;
    private int lastOrderId;
    // the card-payment page stands in for a payment provider: it answers unpaid unless a test accepts payments
    private boolean cardPaymentsAccepted;

    CartAndOrders(ShopServer server) throws JSONException {
        this.server = server;
        checkout = new JSONObject(ShopServer.readSeed("checkout"));
        JSONObject customers = new JSONObject(ShopServer.readSeed("customers"));
        for (JSONObject user : server.getUsers().values()) {
            JSONObject customer = customers.optJSONObject(user.getString("email"));
            for (Iterator<String> keys = customer != null ? customer.keys() : null; keys != null && keys.hasNext();) {
                String key = keys.next();
                user.put(key, customer.get(key));
            }
            JSONArray orders = array(user, "orders");
            for (int i = 0; i < orders.length(); i++) {
                lastOrderId = Math.max(lastOrderId, orders.getJSONObject(i).getInt("id"));
            }
        }
    }

    public void setCardPaymentsAccepted(boolean accepted) {
        cardPaymentsAccepted = accepted;
    }

    JSONObject answer(String endpoint, Map<String, String> params, JSONObject user) throws JSONException {
        if (user == null) {
            return new JSONObject().put("error", message("not_logged_in")).put("vouchers", new JSONArray());
        }
        JSONObject cart = user.getJSONObject("cart");
        JSONObject item = cartItem(cart, params.get("cart_product_id"));
        String error = null;
        if (endpoint.equals("cart_update_product_quantity")) {
            int quantity = parseInt(params.get("quantity"));
            if (item == null) {
                error = message("unknown_cart_product");
            } else if (quantity < 1 || quantity > server.getProducts().get(item.getInt("product_id")).getInt("quantity_available")) {
                error = message("bad_quantity");
            } else {
                item.put("quantity", quantity);
            }
        } else if (endpoint.equals("cart_remove_product")) {
            JSONArray items = cart.getJSONArray("items");
            for (int i = items.length() - 1; i >= 0; i--) {
                if (items.getJSONObject(i) == item) {
                    items.remove(i);
                }
            }
            error = item == null ? message("unknown_cart_product") : null;
        } else if (endpoint.equals("cart_add_voucher")) {
            JSONObject voucher = find(server.getShop().getJSONArray("vouchers"), "code", params.get("code"));
            if (voucher == null) {
                return new JSONObject().put("error", message("unknown_voucher")).put("vouchers", new JSONArray());
            }
            cart.put("voucher_id", voucher.getString("id"));
        } else if (endpoint.equals("cart_remove_voucher")) {
            if (cart.optString("voucher_id").equals(params.get("voucher_id"))) {
                cart.put("voucher_id", JSONObject.NULL);
            }
        } else if (endpoint.equals("cart_set_payment_type")) {
            if (find(server.getShop().getJSONArray("payment_methods"), "type", params.get("type")) == null) {
                error = message("unknown_payment_type");
            } else {
                cart.put("payment_type", params.get("type"));
            }
        } else if (endpoint.equals("cart_get_delivery_settings")) {
            return deliverySettings(user);
        } else if (endpoint.equals("cart_checkout")) {
            return checkout(user, params);
        } else if (endpoint.equals("user_get_orders_history")) {
            return ordersHistory(array(user, "orders"), Math.max(1, parseInt(params.get("page"))));
        } else {
            return creditsHistory(array(user, "credits"));
        }
        return server.cartJson(user).put("error", error != null ? error : JSONObject.NULL);
    }

    /**
     * The delivery form as FragmentDelivery reads it: the saved addresses (and a new, empty one), each field's key,
     * placeholder and visibility, the states; and the invoice form, filled from the user's saved invoice data.
     */
    private JSONObject deliverySettings(JSONObject user) throws JSONException {
        JSONArray addresses = array(user, "addresses");
        JSONArray options = new JSONArray();
        for (int i = 0; i <= addresses.length(); i++) {
            JSONObject address = i < addresses.length() ? addresses.getJSONObject(i) : new JSONObject();
            JSONObject data = new JSONObject();
            JSONArray fields = checkout.getJSONArray("delivery_fields");
            for (int f = 0; f < fields.length(); f++) {
                String key = fields.getJSONObject(f).getString("key");
                data.put(key, new JSONObject().put("value", address.optString(key)));
            }
            options.put(new JSONObject().put("value", address.optString("id", "new"))
                    .put("label", address.optString("label", checkout.getString("new_address_label"))).put("data", data));
        }
        JSONObject delivery = form(checkout.getJSONArray("delivery_fields"), null);
        delivery.put("addresses", new JSONObject().put("visible", true).put("key", "address").put("options", options));
        delivery.put("selected_address", user.optString("selected_address", "new"));
        JSONObject invoice = user.optJSONObject("invoice");
        return new JSONObject().put("error", JSONObject.NULL).put("delivery", delivery)
                .put("delivery_invoices", form(checkout.getJSONArray("invoice_fields"), invoice != null ? invoice : new JSONObject()));
    }

    /**
     * One entry per field: its key, placeholder and visibility, the states as the state's options, and with
     * prefilled values (the invoice form) the value as its label.
     */
    private JSONObject form(JSONArray fields, JSONObject values) throws JSONException {
        JSONObject form = new JSONObject();
        for (int i = 0; i < fields.length(); i++) {
            JSONObject field = fields.getJSONObject(i);
            String key = field.getString("key");
            JSONObject entry = new JSONObject().put("visible", true).put("key", key).put("placeholder", field.getString("placeholder"));
            if (key.equals("state")) {
                entry.put("options", checkout.getJSONArray("states"));
            }
            if (values != null) {
                entry.put("label", values.optString(key));
            }
            form.put(key, entry);
        }
        return form;
    }

    /**
     * The delivery step only checks the address when an invoice follows; otherwise, and at the invoice step, the
     * cart becomes an order and is emptied.
     */
    private JSONObject checkout(JSONObject user, Map<String, String> params) throws JSONException {
        JSONObject cart = user.getJSONObject("cart");
        JSONObject result = new JSONObject().put("error", JSONObject.NULL);
        if (cart.getJSONArray("items").length() == 0) {
            String empty = server.getShop().getString("empty_cart_message");
            return result.put("empty_cart_message", empty).put("delivery_error", empty).put("error", empty);
        }
        JSONObject address = new JSONObject();
        String missing = missingField(params, "DeliveryAddress", checkout.getJSONArray("delivery_fields"), address);
        if (missing != null) {
            return result.put("delivery_error", String.format(message("missing_delivery_field"), missing));
        }
        boolean invoiceStep = false;
        for (String name : params.keySet()) {
            invoiceStep |= name.startsWith("InvoiceInfo[");
        }
        if ("yes".equals(params.get("order_invoice")) && !invoiceStep) {
            return result.put("payment_type", cart.get("payment_type"));
        }
        JSONObject invoice = new JSONObject();
        missing = invoiceStep ? missingField(params, "InvoiceInfo", checkout.getJSONArray("invoice_fields"), invoice) : null;
        if (missing != null) {
            return result.put("delivery_invoice_error", String.format(message("missing_invoice_field"), missing));
        }
        if (cart.isNull("payment_type")) {
            return result.put("error", message("no_payment_type"));
        }

        JSONObject cartNow = server.cartJson(user);
        String paymentType = cart.getString("payment_type");
        String code = "WX" + (++lastOrderId);
        String total = cartNow.getString("total_order");
        String currency = server.getShop().getString("currency");
        JSONObject details = new JSONObject(checkout.getJSONObject("payment_details").getJSONObject(paymentType).toString());
        details.put("total_order", String.format(checkout.getString("total_order"), total, currency));
        details.put("order", String.format(checkout.getString("order"), code));
        JSONObject voucher = cart.isNull("voucher_id") ? null : find(server.getShop().getJSONArray("vouchers"), "id", cart.getString("voucher_id"));
        JSONObject order = new JSONObject().put("id", lastOrderId).put("order_code", code)
                .put("created_at", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()))
                .put("status", checkout.getJSONObject("order_status_on_checkout").getString(paymentType))
                .put("payment_type", paymentType).put("products", cartNow.getJSONArray("products"))
                .put("total_shipping", cartNow.getString("total_shipping")).put("voucher_amount", cartNow.get("voucher_amount"))
                .put("voucher", voucher != null ? voucher.getString("code") : JSONObject.NULL).put("total_order", total)
                .put("delivery_address", address).put("invoice", invoiceStep ? invoice : JSONObject.NULL).put("payment_details", details);
        JSONArray orders = new JSONArray().put(order);
        for (int i = 0; i < array(user, "orders").length(); i++) {
            orders.put(array(user, "orders").get(i));
        }
        user.put("orders", orders);
        // the order takes its products from the stock
        JSONArray items = cart.getJSONArray("items");
        for (int i = 0; i < items.length(); i++) {
            JSONObject product = server.getProducts().get(items.getJSONObject(i).getInt("product_id"));
            product.put("quantity_available", product.getInt("quantity_available") - items.getJSONObject(i).getInt("quantity"));
        }
        cart.put("items", new JSONArray()).put("voucher_id", JSONObject.NULL).put("payment_type", JSONObject.NULL);

        // the thank-you page hides a detail that is null; the order keeps only those it has
        JSONObject shown = new JSONObject(details.toString());
        for (String key : new String[] {"company", "bank", "iban"}) {
            shown.put(key, details.has(key) ? details.get(key) : JSONObject.NULL);
        }
        result.put("payment_type", paymentType).put("thanks_title", checkout.getString("thanks_title"))
                .put("thanks_message", String.format(checkout.getString("thanks_message"), code)).put("payment_details", shown);
        if (paymentType.equals("credit card")) {
            result.put("credit_card_details", new JSONObject()
                    .put("url", "http://127.0.0.1:" + server.getPort() + "/api/v1/credit_card_payment")
                    .put("inputs", new JSONArray().put(new JSONObject().put("name", "order").put("value", code))
                            .put(new JSONObject().put("name", "amount").put("value", total))));
        }
        return result;
    }

    /**
     * Copies the form's fields (prefix[key]) into values; gives the placeholder of the first required field that
     * is empty, or whose state is not one of the states.
     */
    private String missingField(Map<String, String> params, String prefix, JSONArray fields, JSONObject values) throws JSONException {
        String missing = null;
        for (int i = fields.length() - 1; i >= 0; i--) {
            JSONObject field = fields.getJSONObject(i);
            String value = params.get(prefix + "[" + field.getString("key") + "]");
            value = value == null ? "" : value.trim();
            values.put(field.getString("key"), value);
            boolean known = !field.getString("key").equals("state") || find(checkout.getJSONArray("states"), "value", value) != null;
            if (field.getBoolean("required") && (value.isEmpty() || !known)) {
                missing = field.getString("placeholder");
            }
        }
        return missing;
    }

    /**
     * One page of the user's orders, newest first, as MyOrders_ArrayBuilder reads them; the status box from the
     * order's status.
     */
    private JSONObject ordersHistory(JSONArray orders, int page) throws JSONException {
        int perPage = checkout.getInt("orders_per_page");
        JSONArray result = new JSONArray();
        for (int i = (page - 1) * perPage; i < Math.min(orders.length(), page * perPage); i++) {
            JSONObject order = new JSONObject(orders.getJSONObject(i).toString());
            JSONObject status = new JSONObject(checkout.getJSONObject("order_statuses").getJSONObject(order.getString("status")).toString());
            JSONObject method = find(server.getShop().getJSONArray("payment_methods"), "type", order.getString("payment_type"));
            order.put("status_1", "<b>" + status.getString("label") + "</b>").put("status_2", method.getString("label"));
            order.put("status_box", status.put("value", status.remove("label")));
            order.put("currency", server.getShop().getString("currency"));
            result.put(order);
        }
        return new JSONObject().put("error", JSONObject.NULL).put("pages", (orders.length() + perPage - 1) / perPage).put("orders", result);
    }

    private JSONObject creditsHistory(JSONArray credits) throws JSONException {
        double total = 0;
        JSONArray items = new JSONArray();
        for (int i = 0; i < credits.length(); i++) {
            total += credits.getJSONObject(i).getDouble("amount");
            items.put(new JSONObject(credits.getJSONObject(i).toString()).put("currency", server.getShop().getString("currency")));
        }
        return new JSONObject().put("error", JSONObject.NULL).put("total_amount", ShopServer.money(total))
                .put("currency", server.getShop().getString("currency")).put("items", items);
    }

    /**
     * The page credit_card_details.url shows for the posted order and amount; its script tells the app the
     * outcome through the AndroidFunction bridge. A card order is paid only while payments are accepted.
     */
    String cardPage(Map<String, String> params) throws JSONException {
        JSONObject texts = checkout.getJSONObject("card_page");
        JSONObject order = null;
        for (JSONObject user : server.getUsers().values()) {
            JSONObject found = find(array(user, "orders"), "order_code", params.get("order"));
            order = found != null ? found : order;
        }
        String script;
        if (order == null || !order.getString("payment_type").equals("credit card") || !order.getString("total_order").equals(params.get("amount"))) {
            script = "AndroidFunction.showToast(" + JSONObject.quote(texts.getString("unknown_order")) + ");";
        } else if (!cardPaymentsAccepted && !order.getString("status").equals("paid")) {
            script = "AndroidFunction.showToast(" + JSONObject.quote(texts.getString("unpaid")) + ");";
        } else {
            order.put("status", "paid");
            script = "AndroidFunction.redirectToRootPage(\"success\");";
        }
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + texts.getString("title") + "</title></head><body><h1>"
                + texts.getString("title") + "</h1><p>" + (order != null ? order.getString("order_code") + ": " + order.getString("total_order") + " "
                + server.getShop().getString("currency") : "") + "</p><script>" + script + "</script></body></html>";
    }

    //=============================================================================================
    // ==== Helpers
    //=============================================================================================

    private String message(String name) throws JSONException {
        return checkout.getJSONObject("messages").getString(name);
    }

    private static JSONArray array(JSONObject user, String name) {
        JSONArray array = user.optJSONArray(name);
        return array != null ? array : new JSONArray();
    }

    private static JSONObject cartItem(JSONObject cart, String id) throws JSONException {
        return find(cart.getJSONArray("items"), "id", id);
    }

    /**
     * The first element whose field equals the value, ignoring case and surrounding spaces.
     */
    private static JSONObject find(JSONArray array, String field, String value) throws JSONException {
        for (int i = 0; value != null && i < array.length(); i++) {
            if (array.getJSONObject(i).optString(field).trim().equalsIgnoreCase(value.trim())) {
                return array.getJSONObject(i);
            }
        }
        return null;
    }

    /** A number sent by the app; 0 when missing or not a whole number. */
    static int parseInt(String value) {
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
