/*
 * Replacement of the city-guide API for local runs and tests (stand-in for the remote server that
 * com.pelrotor.eventyalibrary calls). A JDK HttpServer on 127.0.0.1:8091 answers under the base path
 * /demo/sofia (base_url + "/" + app_id + "/" + realm_key of the library's url strings). Every call
 * there must carry the header Authorization: Token token="local-app-secret", otherwise it gets 401.
 * State lives in memory, loaded from the JSON seed in stubs/eventya-server/data (on the test class
 * path under eventya-server/). Images for the seed live under /images/NAME.png, outside the base
 * path and without the header, because the client's image loaders send none.
 *
 * Run alone: java -cp TEST_CLASSES:ANDROID_ALL_JAR eventyaserver.EventyaServer (org.json comes from
 * the android-all jar).
 */
package eventyaserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class EventyaServer {

    public static final String HOST = "127.0.0.1";
    public static final int PORT = 8091;
    public static final String BASE_PATH = "/demo/sofia";
    public static final String AUTHORIZATION = "Token token=\"local-app-secret\"";

    private static final Pattern SETTING_PATH = Pattern.compile("settings/([a-z_]+)\\.json");
    private static final Pattern IMAGE_PATH = Pattern.compile("/images/([a-z0-9_]+)\\.png");
    private static final Pattern SUBSCRIPTION_PATH = Pattern.compile("subscriptions/([^/]+)\\.json");

    private HttpServer server;
    private AppSettings appSettings;
    private Accounts accounts;
    private Search search;
    private Lists lists;
    private CityGuidePages cityGuidePages;

    public void start() throws IOException {
        server = HttpServer.create(new InetSocketAddress(HOST, PORT), 0);

        // Seed urls point at this server, so they are filled in once its address is known.
        try {
            appSettings = new AppSettings(getServerUrl(), System.currentTimeMillis() / 1000L);
            accounts = new Accounts(getServerUrl());
            cityGuidePages = new CityGuidePages(getServerUrl(), accounts);
            search = new Search(cityGuidePages);
            lists = new Lists(getServerUrl(), cityGuidePages, accounts);
        } catch (JSONException e) {
            server = null;
            throw new IOException("Bad eventya-server seed", e);
        }

        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                try {
                    answer(exchange);
                } finally {
                    exchange.close();
                }
            }
        });
        server.start();
    }

    public void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    /**
     * http://127.0.0.1:8091, built from the bound address.
     */
    public String getServerUrl() {
        InetSocketAddress address = server.getAddress();
        return "http://" + address.getHostString() + ":" + address.getPort();
    }

    /**
     * The users that logged in, with their settings.
     */
    public Accounts getAccounts() {
        return accounts;
    }

    /**
     * http://127.0.0.1:8091/demo/sofia, the library's base url.
     */
    public String getBaseUrl() {
        return getServerUrl() + BASE_PATH;
    }

    private void answer(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();

        if (path.startsWith("/images/")) {
            Matcher image = IMAGE_PATH.matcher(path);
            if (image.matches() && "GET".equals(exchange.getRequestMethod())) {
                send(exchange, 200, "image/png", Images.png(image.group(1)));
            } else {
                sendError(exchange, 404, "Not found: " + path);
            }
            return;
        }

        if (path.equals(Directions.PATH)) {
            Directions.answer(exchange, query(exchange.getRequestURI()));
            return;
        }

        if (!AUTHORIZATION.equals(exchange.getRequestHeaders().getFirst("Authorization"))) {
            sendError(exchange, 401, "Missing or wrong Authorization header");
            return;
        }

        if (!path.startsWith(BASE_PATH + "/")) {
            sendError(exchange, 404, "Not found: " + path);
            return;
        }

        // a body given with a leading "/" (FragmentSettings) makes "//", which web servers merge
        String resource = path.substring(BASE_PATH.length() + 1).replaceFirst("^/+", "");
        Map<String, String> query = query(exchange.getRequestURI());
        String method = exchange.getRequestMethod();
        Map<String, String> form = "GET".equals(method) ? new HashMap<String, String>() : Accounts.form(exchange);

        if (cityGuidePages.answer(exchange, resource, query, form)) {
            return;
        }

        try {
            JSONObject result = null;
            Matcher setting = SETTING_PATH.matcher(resource);
            Matcher subscription = SUBSCRIPTION_PATH.matcher(resource);

            if (!"GET".equals(method)) {
                if (resource.equals("users/facebook_login.json")) {
                    result = accounts.login(form);
                } else if (resource.equals("user_setting/register_settings.json")) {
                    result = accounts.registerSettings(query, form);
                } else if (subscription.matches()) {
                    result = accounts.subscribe(subscription.group(1), method, query, form);
                } else {
                    sendError(exchange, 405, method + " not allowed on " + resource);
                    return;
                }
            } else if (resource.equals("searches.json")) {
                result = search.search(query.get("types"), query.get("q"));
            } else if (resource.equals("settings/general.json")) {
                result = appSettings.general(getBaseUrl() + "/settings/", query.get("timestamp"));
            } else if (setting.matches()) {
                result = appSettings.setting(setting.group(1));
            } else {
                result = lists.answer(resource, query);
            }

            if (result == null) {
                sendError(exchange, 404, "Not found: " + resource);
            } else {
                sendJson(exchange, 200, result);
            }
        } catch (Accounts.Refused e) {
            sendError(exchange, e.status, e.getMessage());
        } catch (JSONException e) {
            sendError(exchange, 500, e.getMessage());
        }
    }

    //-------------------------------------------------------------------------------
    // HELPERS
    //-------------------------------------------------------------------------------

    /**
     * Reads eventya-server/NAME.json from the class path; "${server}" in it becomes serverUrl.
     */
    static JSONObject loadSeed(String name, String serverUrl) throws IOException, JSONException {
        InputStream in = EventyaServer.class.getResourceAsStream("/eventya-server/" + name + ".json");
        if (in == null) {
            throw new IOException("Missing seed /eventya-server/" + name + ".json");
        }

        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try {
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                bytes.write(buffer, 0, read);
            }
        } finally {
            in.close();
        }

        return new JSONObject(bytes.toString("UTF-8").replace("${server}", serverUrl));
    }

    /**
     * Decoded query parameters; a repeated name keeps its last value.
     */
    private static Map<String, String> query(URI uri) throws UnsupportedEncodingException {
        Map<String, String> params = new HashMap<String, String>();

        if (uri.getRawQuery() != null) {
            for (String pair : uri.getRawQuery().split("&")) {
                int eq = pair.indexOf('=');
                String name = eq < 0 ? pair : pair.substring(0, eq);
                String value = eq < 0 ? "" : pair.substring(eq + 1);
                params.put(URLDecoder.decode(name, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
            }
        }
        return params;
    }

    static void sendJson(HttpExchange exchange, int status, JSONObject body) throws IOException {
        send(exchange, status, "application/json; charset=utf-8", body.toString().getBytes("UTF-8"));
    }

    static void sendError(HttpExchange exchange, int status, String message) throws IOException {
        String body = "{\"error\":" + JSONObject.quote(message) + ",\"status\":" + status + "}";
        send(exchange, status, "application/json; charset=utf-8", body.getBytes("UTF-8"));
    }

    private static void send(HttpExchange exchange, int status, String contentType, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.getResponseHeaders().set("Cache-Control", "no-cache");
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);

        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    /**
     * Runs the server until the process is killed.
     */
    public static void main(String[] args) throws IOException {
        EventyaServer eventyaServer = new EventyaServer();
        eventyaServer.start();
        System.out.println("Eventya server listening at " + eventyaServer.getBaseUrl());
    }

}
