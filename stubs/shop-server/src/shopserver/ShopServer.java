/*
 * Replacement of the shop's REST API for local runs and tests. It is not the shop's server: a small
 * JDK HttpServer on 127.0.0.1 that answers the app's endpoints (url_root + url_api_version, i.e.
 * http://127.0.0.1:8089/api/v1/<endpoint>) from the seed JSON files in stubs/shop-server/data,
 * loaded into memory. Every answer is computed from the request and that state.
 */
package shopserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import javax.imageio.ImageIO;

public class ShopServer {

    public static final int DEFAULT_PORT = 8089;
    private static final String API_PATH = "/api/v1/";
    private static final String IMAGES_PATH = "/images/";

    private final int port;
    private HttpServer server;
    // sale event end dates are this time plus the seed's "ends_in_minutes"
    private long startTime = System.currentTimeMillis();

    private JSONObject appResources;
    private JSONObject shop;
    private final Map<Integer, JSONObject> saleEvents = new LinkedHashMap<Integer, JSONObject>();
    private final Map<Integer, JSONObject> products = new LinkedHashMap<Integer, JSONObject>();
    // users by auth token
    private final Map<String, JSONObject> users = new LinkedHashMap<String, JSONObject>();
    private final Accounts accounts = new Accounts(users);
    // registered devices by device_id, holding the UserDevice[...] fields without the prefix
    private final Map<String, JSONObject> devices = new LinkedHashMap<String, JSONObject>();
    private CartAndOrders cartAndOrders;
    private final Catalogue catalogue = new Catalogue(this);

    public ShopServer(int port) {
        this.port = port;
        try {
            appResources = new JSONObject(readSeed("app_resources"));
            shop = new JSONObject(readSeed("shop"));
            JSONArray events = new JSONArray(readSeed("sale_events"));
            for (int i = 0; i < events.length(); i++) {
                saleEvents.put(events.getJSONObject(i).getInt("id"), events.getJSONObject(i));
            }
            JSONArray productsSeed = new JSONArray(readSeed("products"));
            for (int i = 0; i < productsSeed.length(); i++) {
                products.put(productsSeed.getJSONObject(i).getInt("id"), productsSeed.getJSONObject(i));
            }
            JSONArray usersSeed = new JSONArray(readSeed("users"));
            for (int i = 0; i < usersSeed.length(); i++) {
                users.put(usersSeed.getJSONObject(i).getString("auth_token"), usersSeed.getJSONObject(i));
            }
            cartAndOrders = new CartAndOrders(this);
        } catch (JSONException e) {
            throw new IllegalStateException("bad shop-server seed", e);
        }
    }

    public static void main(String[] args) throws IOException {
        ShopServer shopServer = new ShopServer(args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT);
        shopServer.start();
        System.out.println("shop server at http://127.0.0.1:" + shopServer.getPort() + "/api/v1/");
    }

    public void start() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext(API_PATH, new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                handleApi(exchange);
            }
        });
        server.createContext(IMAGES_PATH, new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                handleImage(exchange);
            }
        });
        startTime = System.currentTimeMillis();
        server.start();
    }

    public void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    /**
     * The port actually bound (differs from the one asked for only when that was 0).
     */
    public int getPort() {
        return server != null ? server.getAddress().getPort() : port;
    }

    public long getStartTime() {
        return startTime;
    }

    public JSONObject getAppResources() {
        return appResources;
    }

    public JSONObject getShop() {
        return shop;
    }

    public Map<Integer, JSONObject> getSaleEvents() {
        return saleEvents;
    }

    public Map<Integer, JSONObject> getProducts() {
        return products;
    }

    public Map<String, JSONObject> getUsers() {
        return users;
    }

    public Map<String, JSONObject> getDevices() {
        return devices;
    }

    public CartAndOrders getCartAndOrders() {
        return cartAndOrders;
    }

    //=============================================================================================
    // ==== Requests
    //=============================================================================================

    private synchronized void handleApi(HttpExchange exchange) throws IOException {
        String endpoint = exchange.getRequestURI().getPath().substring(API_PATH.length());
        Map<String, String> params = parseForm(exchange.getRequestURI().getRawQuery());
        // the suffix may add a second auth_token (user_get_profile); parseForm keeps the first
        JSONObject user = users.get(params.get("auth_token"));

        try {
            if (endpoint.equals("app_resources")) {
                send(exchange, 200, appResources.toString());
            } else if (endpoint.equals("sale_events")) {
                send(exchange, 200, saleEventsJson().toString());
            } else if (endpoint.equals("cart")) {
                send(exchange, 200, cartJson(user).toString());
            } else if (endpoint.equals("sale_event_products")) {
                send(exchange, 200, catalogue.saleEventProducts(params.get("sale_event_id")).toString());
            } else if (endpoint.equals("product")) {
                JSONObject product = catalogue.product(params.get("product_id"));
                send(exchange, product != null ? 200 : 404, String.valueOf(product != null ? product : new JSONObject().put("error", "unknown product")));
            } else if (endpoint.equals("cart_add_product")) {
                send(exchange, 200, catalogue.addToCart(user, params.get("product_id"), params.get("sale_event_id"), params.get("quantity")).toString());
            } else if (endpoint.equals("user_register_device")) {
                params.putAll(parseForm(readBody(exchange)));
                send(exchange, 200, registerDevice(params).toString());
            } else if (CartAndOrders.ENDPOINTS.contains(endpoint)) {
                send(exchange, 200, cartAndOrders.answer(endpoint, params, user).toString());
            } else if (endpoint.equals("credit_card_payment")) {
                params.putAll(parseForm(readBody(exchange)));
                send(exchange, 200, "text/html; charset=utf-8", cartAndOrders.cardPage(params).getBytes("UTF-8"));
            } else if (Accounts.ENDPOINTS.contains(endpoint)) {
                // passwords are taken from a POST body only, never from the URL
                params.keySet().removeAll(Accounts.PASSWORDS);
                params.putAll(parseForm(readBody(exchange)));
                JSONObject answer = accounts.answer(endpoint, params);
                send(exchange, answer != null ? 200 : 401, answer != null ? answer.toString() : "{\"error\":\"unknown auth_token\"}");
            } else {
                send(exchange, 404, new JSONObject().put("error", "unknown endpoint").toString());
            }
        } catch (JSONException e) {
            send(exchange, 500, "{\"error\":" + JSONObject.quote(e.getMessage()) + "}");
        }
    }

    /**
     * The running sale events, as SaleEvents_ArrayBuilder reads them.
     */
    private JSONArray saleEventsJson() throws JSONException {
        JSONArray result = new JSONArray();
        long now = System.currentTimeMillis();
        for (JSONObject event : saleEvents.values()) {
            long endTime = startTime + (long) (event.optDouble("ends_in_minutes") * 60000);
            if (endTime <= now) {
                continue;
            }
            int productsCount = 0;
            for (JSONObject product : products.values()) {
                if (product.optInt("sale_event_id") == event.optInt("id")) {
                    productsCount++;
                }
            }
            JSONObject item = new JSONObject();
            item.put("id", event.optInt("id"));
            item.put("title", event.optString("title"));
            item.put("short_description", event.optString("short_description"));
            item.put("description", event.optString("description"));
            item.put("products_count", productsCount);
            item.put("end_date", formatDateTime(endTime));
            item.put("updated_at", formatDateTime(startTime));
            item.put("image_url", imageUrl(event.optString("image")));
            item.put("website_url", event.optString("website_url"));
            result.put(item);
        }
        return result;
    }

    /**
     * The cart of the given user, with totals from the products' prices; an anonymous request
     * gets only an empty count, as MainActivity asks on every resume.
     */
    JSONObject cartJson(JSONObject user) throws JSONException {
        JSONObject result = new JSONObject();
        result.put("error", JSONObject.NULL);
        if (user == null) {
            result.put("products_count", 0);
            return result;
        }

        JSONObject cart = user.getJSONObject("cart");
        JSONArray items = cart.getJSONArray("items");
        JSONArray cartProducts = new JSONArray();
        int productsCount = 0;
        double productsTotal = 0;
        for (int i = 0; i < items.length(); i++) {
            JSONObject item = items.getJSONObject(i);
            JSONObject product = products.get(item.getInt("product_id"));
            int quantity = item.getInt("quantity");
            productsCount += quantity;
            productsTotal += product.getDouble("price") * quantity;

            JSONObject cartProduct = new JSONObject();
            cartProduct.put("id", item.getString("id"));
            cartProduct.put("name", product.getString("name"));
            cartProduct.put("quantity", quantity);
            cartProduct.put("quantity_available", product.getInt("quantity_available"));
            cartProduct.put("subtotal", money(product.getDouble("price") * quantity));
            cartProducts.put(cartProduct);
        }

        // FragmentMyBasket reads vouchers whenever voucher_amount is set, so the list is always sent
        JSONArray vouchers = new JSONArray();
        double voucherAmount = 0;
        if (!cart.isNull("voucher_id")) {
            JSONObject voucher = findVoucher(cart.getString("voucher_id"));
            voucherAmount = voucher.getDouble("amount");
            vouchers.put(new JSONObject().put("id", voucher.getString("id")).put("code", voucher.getString("code")));
        }

        double shipping = items.length() == 0 || productsTotal >= shop.getDouble("free_shipping_from") ? 0 : shop.getDouble("shipping");

        result.put("products_count", productsCount);
        if (items.length() == 0) {
            result.put("empty_cart_message", shop.getString("empty_cart_message"));
        }
        result.put("products", cartProducts);
        result.put("currency", shop.getString("currency"));
        result.put("voucher_amount", voucherAmount > 0 ? money(-voucherAmount) : JSONObject.NULL);
        result.put("vouchers", vouchers);
        result.put("total_shipping", money(shipping));
        result.put("total_order", money(Math.max(0, productsTotal + shipping - voucherAmount)));
        result.put("delivery_example", shop.getString("delivery_example"));
        result.put("delivery_info", shop.getString("delivery_info"));
        result.put("payment_methods", shop.getJSONArray("payment_methods"));
        result.put("payment_type", cart.isNull("payment_type") ? JSONObject.NULL : cart.getString("payment_type"));
        return result;
    }

    private JSONObject findVoucher(String id) throws JSONException {
        JSONArray vouchers = shop.getJSONArray("vouchers");
        for (int i = 0; i < vouchers.length(); i++) {
            if (vouchers.getJSONObject(i).getString("id").equals(id)) {
                return vouchers.getJSONObject(i);
            }
        }
        throw new JSONException("no voucher " + id);
    }

    /**
     * Stores the device the app's GCMUtils posts (DeviceUtils.getPostParamsHashMap) by its device_id.
     */
    private JSONObject registerDevice(Map<String, String> params) throws JSONException {
        JSONObject device = new JSONObject();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (entry.getKey().startsWith("UserDevice[") && entry.getKey().endsWith("]")) {
                device.put(entry.getKey().substring("UserDevice[".length(), entry.getKey().length() - 1), entry.getValue());
            }
        }
        String deviceId = device.optString("device_id");
        if (deviceId.isEmpty()) {
            return new JSONObject().put("error", "missing UserDevice[device_id]");
        }
        if (device.optString("token").isEmpty()) {
            return new JSONObject().put("error", "missing UserDevice[token]");
        }
        devices.put(deviceId, device);
        return new JSONObject().put("error", JSONObject.NULL).put("device_id", deviceId);
    }

    /**
     * A plain picture in the color the seed gives the sale event or product with that image name.
     */
    private synchronized void handleImage(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String name = path.endsWith(".png") ? path.substring(IMAGES_PATH.length(), path.length() - 4) : "";
        String color = null;
        for (JSONObject item : saleEvents.values()) {
            if (item.optString("image").equals(name)) {
                color = item.optString("color");
            }
        }
        for (JSONObject item : products.values()) {
            if (item.optString("image").equals(name)) {
                color = item.optString("color");
            }
        }
        // a product's high-resolution picture is twice as large
        int scale = name.endsWith("-hr") ? 2 : 1;
        color = color == null ? catalogue.imageColor(name) : color;
        if (color == null) {
            send(exchange, 404, "{\"error\":\"unknown image\"}");
            return;
        }

        BufferedImage image = new BufferedImage(480 * scale, 270 * scale, BufferedImage.TYPE_INT_RGB);
        int rgb = Color.decode(color).getRGB();
        for (int y = 0; y < image.getHeight(); y++) {
            for (int x = 0; x < image.getWidth(); x++) {
                image.setRGB(x, y, rgb);
            }
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        send(exchange, 200, "image/png", png.toByteArray());
    }

    //=============================================================================================
    // ==== Helpers
    //=============================================================================================

    String imageUrl(String name) {
        return "http://127.0.0.1:" + getPort() + IMAGES_PATH + name + ".png";
    }

    /**
     * In UTC, as the app's DateTimeHelpers parses end_date.
     */
    static String formatDateTime(long millis) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date(millis));
    }

    static String money(double amount) {
        return String.format(Locale.US, "%.2f", amount);
    }

    /**
     * Query or form-body parameters; the first value of a repeated name is kept.
     */
    private static Map<String, String> parseForm(String encoded) throws UnsupportedEncodingException {
        Map<String, String> params = new LinkedHashMap<String, String>();
        if (encoded == null || encoded.isEmpty()) {
            return params;
        }
        for (String pair : encoded.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
            if (!params.containsKey(name)) {
                params.put(name, value);
            }
        }
        return params;
    }

    private static String readBody(HttpExchange exchange) throws IOException {
        return new String(readAll(exchange.getRequestBody()), "UTF-8");
    }

    static String readSeed(String name) {
        InputStream in = ShopServer.class.getResourceAsStream("/shop-server/" + name + ".json");
        if (in == null) {
            throw new IllegalStateException("missing seed /shop-server/" + name + ".json on the classpath");
        }
        try {
            return new String(readAll(in), "UTF-8");
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n = in.read(buffer); n > 0; n = in.read(buffer)) {
            out.write(buffer, 0, n);
        }
        in.close();
        return out.toByteArray();
    }

    private static void send(HttpExchange exchange, int status, String json) throws IOException {
        send(exchange, status, "application/json; charset=utf-8", json.getBytes("UTF-8"));
    }

    private static void send(HttpExchange exchange, int status, String contentType, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.getResponseHeaders().set("Cache-Control", "no-cache");
        exchange.sendResponseHeaders(status, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }
}
