/*
 * Part of the replacement of the shop's REST API (see ShopServer): the catalogue endpoints, a sale
 * event's products, the product page and adding a product to the logged-in user's cart, computed
 * from the seed products, the sale events and the users' carts held in memory by ShopServer.
 */
package shopserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Set;

class Catalogue {

    private final ShopServer server;

    Catalogue(ShopServer server) {
        this.server = server;
    }

    /**
     * The products of one sale event, as SaleEventsProducts_ArrayBuilder reads them; an unknown
     * event has none.
     */
    JSONArray saleEventProducts(String saleEventId) throws JSONException {
        JSONArray result = new JSONArray();
        for (JSONObject product : server.getProducts().values()) {
            if (String.valueOf(product.optInt("sale_event_id")).equals(saleEventId)) {
                JSONObject item = new JSONObject();
                item.put("id", product.getInt("id"));
                item.put("name", product.getString("name"));
                item.put("price", product.getInt("price"));
                item.put("original_price", product.getInt("original_price"));
                item.put("currency", server.getShop().getString("currency"));
                item.put("stock_info", available(product));
                item.put("updated_at", ShopServer.formatDateTime(server.getStartTime()));
                item.put("image_url", server.imageUrl(product.getString("image")));
                item.put("image_hr_url", server.imageUrl(product.getString("image") + "-hr"));
                item.put("website_url", "");
                result.put(item);
            }
        }
        return result;
    }

    /**
     * The product page's fields, as FragmentProduct.updateView reads them, or null for an unknown
     * product. The gallery holds the high-resolution picture, then the seed's other pictures.
     */
    JSONObject product(String productId) throws JSONException {
        JSONObject product = findProduct(productId);
        if (product == null) {
            return null;
        }
        JSONObject event = server.getSaleEvents().get(product.getInt("sale_event_id"));
        JSONArray methods = server.getShop().getJSONArray("payment_methods");
        StringBuilder paymentMethods = new StringBuilder();
        for (int i = 0; i < methods.length(); i++) {
            paymentMethods.append(i > 0 ? ", " : "").append(methods.getJSONObject(i).getString("label"));
        }
        JSONArray images = new JSONArray().put(server.imageUrl(product.getString("image") + "-hr"));
        JSONArray moreImages = product.getJSONArray("images");
        for (int i = 0; i < moreImages.length(); i++) {
            images.put(server.imageUrl(moreImages.getJSONObject(i).getString("image")));
        }

        JSONObject result = new JSONObject();
        result.put("id", String.valueOf(product.getInt("id")));
        result.put("name", product.getString("name"));
        result.put("price", String.valueOf(product.getInt("price")));
        result.put("original_price", String.valueOf(product.getInt("original_price")));
        result.put("currency", server.getShop().getString("currency"));
        result.put("description", product.get("description"));
        result.put("instructions", product.get("instructions"));
        result.put("delivery_period", product.getString("delivery_period"));
        result.put("payment_methods", paymentMethods.toString());
        result.put("offer_expire_on", ShopServer.formatDateTime(
                server.getStartTime() + (long) (event.optDouble("ends_in_minutes") * 60000)));
        result.put("image_url", server.imageUrl(product.getString("image")));
        result.put("quantity_available", available(product));
        result.put("images", images);
        result.put("properties", product.getJSONArray("properties"));
        return result;
    }

    /**
     * Puts the quantity of the product into the cart of the user, when the product is in that sale
     * event and that many are still free; the answer carries the cart's new count, as
     * MainActivity.handleAddToCartResponse reads it.
     */
    JSONObject addToCart(JSONObject user, String productId, String saleEventId, String quantityParam) throws JSONException {
        JSONObject result = new JSONObject();
        JSONObject product = findProduct(productId);
        int quantity = CartAndOrders.parseInt(quantityParam);
        if (user == null) {
            return result.put("error", "Влезте в профила си, за да пазарувате.");
        }
        if (product == null || !String.valueOf(product.getInt("sale_event_id")).equals(saleEventId)) {
            return result.put("error", "Продуктът не е в тази кампания.");
        }
        if (quantity < 1) {
            return result.put("error", "Невалидно количество.");
        }
        if (quantity > available(product)) {
            return result.put("error", "Няма достатъчна наличност: остават " + available(product) + " бр.");
        }

        JSONArray items = user.getJSONObject("cart").getJSONArray("items");
        JSONObject cartItem = null;
        for (int i = 0; i < items.length(); i++) {
            if (items.getJSONObject(i).getInt("product_id") == product.getInt("id")) {
                cartItem = items.getJSONObject(i);
            }
        }
        if (cartItem == null) {
            cartItem = new JSONObject().put("id", nextCartItemId()).put("product_id", product.getInt("id")).put("quantity", 0);
            items.put(cartItem);
        }
        cartItem.put("quantity", cartItem.getInt("quantity") + quantity);

        int productsCount = 0;
        for (int i = 0; i < items.length(); i++) {
            productsCount += items.getJSONObject(i).getInt("quantity");
        }
        return result.put("error", JSONObject.NULL).put("products_count", productsCount);
    }

    /**
     * The color of a picture that only the catalogue hands out: a product's high-resolution
     * picture ("-hr") or one of its other pictures; null for any other name.
     */
    String imageColor(String name) {
        for (JSONObject product : server.getProducts().values()) {
            if (name.equals(product.optString("image") + "-hr")) {
                return product.optString("color");
            }
            JSONArray images = product.optJSONArray("images");
            for (int i = 0; images != null && i < images.length(); i++) {
                if (name.equals(images.optJSONObject(i).optString("image"))) {
                    return images.optJSONObject(i).optString("color");
                }
            }
        }
        return null;
    }

    private JSONObject findProduct(String productId) {
        for (JSONObject product : server.getProducts().values()) {
            if (String.valueOf(product.optInt("id")).equals(productId)) {
                return product;
            }
        }
        return null;
    }

    /**
     * The stock less what all users hold of it in their carts.
     */
    private int available(JSONObject product) throws JSONException {
        int available = product.getInt("quantity_available");
        for (JSONArray items : carts()) {
            for (int i = 0; i < items.length(); i++) {
                if (items.getJSONObject(i).getInt("product_id") == product.getInt("id")) {
                    available -= items.getJSONObject(i).getInt("quantity");
                }
            }
        }
        return Math.max(0, available);
    }

    /**
     * One more than the highest cart item id of all users.
     */
    private String nextCartItemId() throws JSONException {
        int max = 0;
        for (JSONArray items : carts()) {
            for (int i = 0; i < items.length(); i++) {
                max = Math.max(max, Integer.parseInt(items.getJSONObject(i).getString("id")));
            }
        }
        return String.valueOf(max + 1);
    }

    /**
     * The cart items of every user, once each, however many tokens a user is logged in with.
     */
    private Set<JSONArray> carts() throws JSONException {
        Set<JSONArray> carts = Collections.newSetFromMap(new IdentityHashMap<JSONArray, Boolean>());
        for (JSONObject user : server.getUsers().values()) {
            carts.add(user.getJSONObject("cart").getJSONArray("items"));
        }
        return carts;
    }
}
