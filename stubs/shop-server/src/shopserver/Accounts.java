/*
 * The user accounts of the shop server replacement (see ShopServer): sign-up, e-mail and Facebook
 * log-in, profile, newsletter and password, on the users that ShopServer holds in memory by auth
 * token (seeded from data/users.json). Each log-in makes a new token and puts it in that map for
 * the same user object, so every token the user was given keeps finding it. Facebook's servers are
 * not asked: any access token is taken, and the first one seen makes a new user that it then finds.
 */
package shopserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

class Accounts {

    static final Set<String> ENDPOINTS = new HashSet<String>(Arrays.asList("user_signup", "user_auth_email",
            "user_auth_facebook", "user_get_profile", "user_update_profile", "user_subscribe", "user_change_password"));
    // user_signup, user_auth_email and user_change_password post these
    static final Set<String> PASSWORDS = new HashSet<String>(Arrays.asList("password", "current_password", "retype_password"));

    private static final int MIN_PASSWORD = 4;

    private final Map<String, JSONObject> users;

    Accounts(Map<String, JSONObject> users) {
        this.users = users;
    }

    /**
     * The answer to one of ENDPOINTS; null when an endpoint that needs a user is given no known
     * auth_token.
     */
    JSONObject answer(String endpoint, Map<String, String> params) throws JSONException {
        if (endpoint.equals("user_signup")) {
            return signup(value(params, "name"), value(params, "email"), value(params, "password"));
        } else if (endpoint.equals("user_auth_email")) {
            JSONObject user = findBy("email", value(params, "email"));
            if (user == null || user.isNull("password") || !user.getString("password").equals(params.get("password"))) {
                return new JSONObject().put("error", "Грешен имейл или парола.");
            }
            return login(user);
        } else if (endpoint.equals("user_auth_facebook")) {
            return authFacebook(value(params, "access_token"));
        }

        JSONObject user = users.get(params.get("auth_token"));
        if (user == null) {
            return null;
        }
        if (endpoint.equals("user_update_profile")) {
            String email = value(params, "email");
            JSONObject owner = findBy("email", email);
            if (value(params, "name").isEmpty() || !email.contains("@") || (owner != null && owner != user)) {
                return profile(user).put("error", owner != null && owner != user
                        ? "Този имейл вече е регистриран." : "Моля, въведете име и валиден имейл.");
            }
            user.put("name", value(params, "name")).put("email", email)
                    .put("gender", value(params, "gender")).put("birthday", value(params, "birthday"));
        } else if (endpoint.equals("user_subscribe")) {
            user.put("newsletter", "1".equals(params.get("status")) ? 1 : 0);
        } else if (endpoint.equals("user_change_password")) {
            return changePassword(user, params);
        }
        return profile(user);
    }

    private JSONObject signup(String name, String email, String password) throws JSONException {
        if (name.isEmpty() || !email.contains("@") || password.length() < MIN_PASSWORD) {
            return new JSONObject().put("error", "Моля, въведете име, валиден имейл и парола от поне " + MIN_PASSWORD + " знака.");
        }
        if (findBy("email", email) != null) {
            return new JSONObject().put("error", "Този имейл вече е регистриран.");
        }
        return login(newUser(name, email, password));
    }

    private JSONObject authFacebook(String accessToken) throws JSONException {
        if (accessToken.isEmpty()) {
            return new JSONObject().put("error", "Липсва access_token от Facebook.");
        }
        JSONObject user = findBy("facebook_token", accessToken);
        return login(user != null ? user : newUser("", "", null).put("facebook_token", accessToken));
    }

    private JSONObject changePassword(JSONObject user, Map<String, String> params) throws JSONException {
        JSONArray errors = new JSONArray();
        if (user.optBoolean("hasPassword") && !user.getString("password").equals(params.get("current_password"))) {
            errors.put("Текущата парола е грешна.");
        }
        if (value(params, "password").length() < MIN_PASSWORD) {
            errors.put("Новата парола трябва да е поне " + MIN_PASSWORD + " знака.");
        }
        if (!value(params, "password").equals(params.get("retype_password"))) {
            errors.put("Паролите не съвпадат.");
        }
        if (errors.length() > 0) {
            return new JSONObject().put("error", errors);
        }
        user.put("password", params.get("password")).put("hasPassword", true);
        return new JSONObject().put("error", JSONObject.NULL);
    }

    /** A new auth token for the user, kept beside the ones it already has. */
    private JSONObject login(JSONObject user) throws JSONException {
        String token = UUID.randomUUID().toString();
        users.put(token, user);
        return new JSONObject().put("error", JSONObject.NULL).put("auth_token", token);
    }

    /** A user with an empty cart, held under its first token. */
    private JSONObject newUser(String name, String email, String password) throws JSONException {
        String token = UUID.randomUUID().toString();
        JSONObject user = new JSONObject().put("auth_token", token).put("name", name).put("email", email)
                .put("password", password != null ? password : JSONObject.NULL).put("gender", "")
                .put("birthday", JSONObject.NULL).put("newsletter", 0).put("hasPassword", password != null)
                .put("cart", new JSONObject().put("items", new JSONArray())
                        .put("payment_type", JSONObject.NULL).put("voucher_id", JSONObject.NULL));
        users.put(token, user);
        return user;
    }

    private JSONObject profile(JSONObject user) throws JSONException {
        return new JSONObject().put("error", JSONObject.NULL).put("name", user.getString("name"))
                .put("email", user.getString("email")).put("gender", user.getString("gender"))
                .put("birthday", user.get("birthday")).put("newsletter", user.getInt("newsletter"))
                .put("hasPassword", user.getBoolean("hasPassword"));
    }

    /** The user whose field equals the value (e-mails ignoring case), or null. */
    private JSONObject findBy(String field, String value) {
        for (JSONObject user : users.values()) {
            if (!value.isEmpty() && (field.equals("email") ? value.equalsIgnoreCase(user.optString(field)) : value.equals(user.optString(field)))) {
                return user;
            }
        }
        return null;
    }

    private static String value(Map<String, String> params, String name) {
        String value = params.get(name);
        return value == null ? "" : value;
    }
}
