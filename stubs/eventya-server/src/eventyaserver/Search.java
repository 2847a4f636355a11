/*
 * Replacement of the city-guide API for local runs and tests: searches.json?types=T1|T2&q=TEXT, as
 * the left menu's search sends it. It searches the items that CityGuidePages shows (events, places,
 * offers) and the products and entries of the places' menus and price lists, each under the key and
 * wrapper that the app's SearchResultsArrayBuilder reads for its type; the answer holds, for each
 * requested type, the entries whose name contains TEXT, ignoring case.
 */
package eventyaserver;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class Search {

    /** Requested type, then the answer's key and the wrapper of each item. */
    private static final String[][] TYPES = {
            {"events", "events", "event"},
            {"places", "place", "place"},
            {"offers", "offers", "offer"},
            {"menus", "menu", "menu"},
            {"price_list", "price_list", "price_list"}};

    private final CityGuidePages items;

    Search(CityGuidePages items) {
        this.items = items;
    }

    /**
     * Unknown types are left out. Null for a missing q or types.
     */
    JSONObject search(String types, String q) throws JSONException {
        if (q == null || types == null) {
            return null;
        }
        List<String> requested = Arrays.asList(types.split("\\|"));
        String text = q.trim().toLowerCase(Locale.ROOT);
        JSONObject result = new JSONObject();

        for (String[] type : TYPES) {
            if (!requested.contains(type[0])) {
                continue;
            }
            JSONArray found = new JSONArray();
            for (JSONObject entry : entries(type[0])) {
                if (entry.optString("name").toLowerCase(Locale.ROOT).contains(text)) {
                    found.put(new JSONObject().put(type[2], entry));
                }
            }
            result.put(type[1], found);
        }
        return result;
    }

    /**
     * Events and places by uid and category; offers, menu products and price list entries by their
     * place's id and name.
     */
    private List<JSONObject> entries(String type) throws JSONException {
        List<JSONObject> entries = new ArrayList<JSONObject>();
        if (type.equals("menus") || type.equals("price_list")) {
            for (JSONObject place : items.items("places", new HashMap<String, String>())) {
                for (JSONObject entry : items.menuEntries(type.equals("menus") ? "menus" : "price_lists", place.getString("id"))) {
                    entries.add(new JSONObject().put("place_id", place.getString("id")).put("place_name", place.getString("name"))
                            .put("name", entry.optString("name")).put("image_url", entry.optString("photo_url")));
                }
            }
            return entries;
        }
        for (JSONObject item : items.items(type, new HashMap<String, String>())) {
            if (type.equals("offers")) {
                entries.add(new JSONObject().put("place_id", item.getJSONObject("place").getString("id"))
                        .put("place_name", item.getJSONObject("place").getString("name"))
                        .put("name", item.getString("name")).put("image_url", item.optString("photo_url")));
            } else {
                entries.add(new JSONObject().put("uid", item.getString("id")).put("name", item.getString("name"))
                        .put("category", type.equals("events") ? item.optString("type") : item.optString("category"))
                        .put("image_url", item.optString(type.equals("events") ? "cover_url" : "logo_url")));
            }
        }
        return entries;
    }
}
