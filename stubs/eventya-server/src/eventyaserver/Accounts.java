/*
 * Replacement of the city-guide API for local runs and tests: its users. Facebook's own servers are
 * not rebuilt, so a user is known by the Facebook access token that the app's FragmentFacebook
 * posts to users/facebook_login.json; a token not seen before makes a new user, kept in memory.
 * Every other call names its user by the user_token query parameter that the app adds to each url
 * once logged in. The seed users (data/users.json) are known by their token alone. Per user it keeps
 * the settings posted to user_setting/register_settings.json and the items followed through
 * subscriptions/ID.json?type=TYPE, which the favourites lists and the items' subscription show; the
 * pages' ratings name their author by the user's id.
 */
package eventyaserver;

import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Accounts {

    /** A call that is refused with an HTTP status. */
    static class Refused extends Exception {
        final int status;

        Refused(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    private static class Account {
        final String id;
        final String userToken;
        /** id, social_id, first_name, last_name, avatar_url: the author of the user's ratings. */
        final JSONObject profile;
        final Map<String, String> settings = new LinkedHashMap<String, String>();
        /** "TYPE/ID" of each followed item. */
        final Set<String> subscriptions = new LinkedHashSet<String>();

        Account(String id, String userToken, JSONObject profile) throws JSONException {
            this.id = id;
            this.userToken = userToken;
            this.profile = profile.put("id", Integer.parseInt(id));
        }
    }

    private final Map<String, Account> byFacebookToken = new HashMap<String, Account>();
    private final Map<String, Account> byUserToken = new HashMap<String, Account>();
    private final String serverUrl;

    Accounts(String serverUrl) throws IOException, JSONException {
        this.serverUrl = serverUrl;
        JSONArray users = EventyaServer.loadSeed("users", serverUrl).getJSONArray("users");
        for (int i = 0; i < users.length(); i++) {
            JSONObject user = users.getJSONObject(i);
            JSONArray followed = (JSONArray) user.remove("subscriptions");
            Account account = new Account(user.getString("id"), (String) user.remove("token"), user);
            for (int j = 0; j < followed.length(); j++) {
                account.subscriptions.add(followed.getString(j));
            }
            byUserToken.put(account.userToken, account);
        }
    }

    /**
     * {"user_token", "user_id", "user_avatar_url"} of the user with the posted access_token.
     */
    synchronized JSONObject login(Map<String, String> form) throws Refused, JSONException {
        String facebookToken = form.get("access_token");
        if (facebookToken == null || facebookToken.isEmpty()) {
            throw new Refused(422, "Missing access_token");
        }
        Account account = byFacebookToken.get(facebookToken);
        if (account == null) {
            String id = String.valueOf(byUserToken.size() + 1);
            account = new Account(id, UUID.randomUUID().toString().replace("-", ""), new JSONObject().put("social_id", "")
                    .put("first_name", "").put("last_name", "").put("avatar_url", serverUrl + "/images/avatar_" + id + ".png"));
            byFacebookToken.put(facebookToken, account);
            byUserToken.put(account.userToken, account);
        }
        return new JSONObject()
                .put("user_token", account.userToken)
                .put("user_id", account.id)
                .put("user_avatar_url", account.profile.getString("avatar_url"));
    }

    /**
     * Keeps the posted user_settings[NAME] values; answers with all the user's settings.
     */
    synchronized JSONObject registerSettings(Map<String, String> query, Map<String, String> form)
            throws Refused, JSONException {
        Account account = user(query);
        for (Map.Entry<String, String> field : form.entrySet()) {
            if (field.getKey().startsWith("user_settings[") && field.getKey().endsWith("]")) {
                account.settings.put(field.getKey().substring(14, field.getKey().length() - 1), field.getValue());
            }
        }
        return new JSONObject().put("code", 201).put("user_settings", new JSONObject(account.settings));
    }

    /**
     * Follows (PUT, or POST with _method=put) or unfollows (DELETE, or _method=delete) the item.
     * "code" is 201 when that changed something, 200 for following a followed item and 404 for
     * unfollowing one that is not followed; "count" is how many items of the type the user follows.
     */
    synchronized JSONObject subscribe(String id, String method, Map<String, String> query,
            Map<String, String> form) throws Refused, JSONException {
        Account account = user(query);
        String type = query.get("type");
        if (type == null || type.isEmpty()) {
            throw new Refused(422, "Missing type");
        }
        if ("POST".equals(method) && form.containsKey("_method")) {
            method = form.get("_method").toUpperCase();
        }

        int code;
        if ("DELETE".equals(method)) {
            code = account.subscriptions.remove(type + "/" + id) ? 201 : 404;
        } else if ("PUT".equals(method) || "POST".equals(method)) {
            code = account.subscriptions.add(type + "/" + id) ? 201 : 200;
        } else {
            throw new Refused(405, method + " not allowed on subscriptions");
        }

        int count = 0;
        for (String subscription : account.subscriptions) {
            if (subscription.startsWith(type + "/")) {
                count++;
            }
        }
        return new JSONObject().put("code", code)
                .put("is_subscribed", account.subscriptions.contains(type + "/" + id))
                .put("count", count);
    }

    /** The settings kept for the user with this user_token, or null for an unknown one. */
    public synchronized Map<String, String> settings(String userToken) {
        Account account = byUserToken.get(userToken);
        return account == null ? null : new HashMap<String, String>(account.settings);
    }

    /** The profile of the user with this user_token, or null for none. */
    synchronized JSONObject profile(String userToken) {
        Account account = byUserToken.get(userToken);
        return account == null ? null : account.profile;
    }

    /** The profile of the user with this id, or null for none. */
    synchronized JSONObject profileById(int id) {
        for (Account account : byUserToken.values()) {
            if (account.profile.optInt("id") == id) {
                return account.profile;
            }
        }
        return null;
    }

    /** Ids of the items of this type that the user with this token follows; none for no such user. */
    synchronized List<String> subscribedIds(String userToken, String type) {
        List<String> ids = new ArrayList<String>();
        Account account = byUserToken.get(userToken);
        for (String subscription : account == null ? new LinkedHashSet<String>() : account.subscriptions) {
            if (subscription.startsWith(type + "/")) {
                ids.add(subscription.substring(type.length() + 1));
            }
        }
        return ids;
    }

    private Account user(Map<String, String> query) throws Refused {
        Account account = byUserToken.get(query.get("user_token"));
        if (account == null) {
            throw new Refused(401, "Unknown or missing user_token");
        }
        return account;
    }

    /**
     * The request body's form fields (application/x-www-form-urlencoded).
     */
    static Map<String, String> form(HttpExchange exchange) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        InputStream in = exchange.getRequestBody();
        byte[] buffer = new byte[4096];
        int read;
        while ((read = in.read(buffer)) != -1) {
            bytes.write(buffer, 0, read);
        }

        Map<String, String> fields = new HashMap<String, String>();
        for (String pair : bytes.toString("UTF-8").split("&")) {
            if (!pair.isEmpty()) {
                int eq = pair.indexOf('=');
                fields.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8"),
                        eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return fields;
    }
}
