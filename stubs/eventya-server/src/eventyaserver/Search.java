package eventyaserver;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Replacement of the city-guide API for local runs and tests: searches.json?types=T1|T2&q=TEXT, as
 * the left menu's search sends it. The seed (search_items.json) holds the searchable items under
 * the key and wrapper that the app's SearchResultsArrayBuilder reads for each type; the answer
 * holds, for each requested type, the items whose name contains TEXT, ignoring case.
 */
class Search {

    /** Requested type, then the answer's key and the wrapper of each item. */
    private static final String[][] TYPES = {
            {"events", "events", "event"},
            {"places", "place", "place"},
            {"offers", "offers", "offer"},
            {"menus", "menu", "menu"},
            {"price_list", "price_list", "price_list"}};

    private final JSONObject items;

    Search(String serverUrl) throws IOException, JSONException {
        items = EventyaServer.loadSeed("search_items", serverUrl);
    }

    /**
     * A missing types searches every type; unknown types are left out. Null for a missing q.
     */
    JSONObject search(String types, String q) throws JSONException {
        if (q == null) {
            return null;
        }
        List<String> requested = types == null ? null : Arrays.asList(types.split("\\|"));
        String text = q.trim().toLowerCase(Locale.ROOT);
        JSONObject result = new JSONObject();

        for (String[] type : TYPES) {
            if (requested != null && !requested.contains(type[0])) {
                continue;
            }
            JSONArray found = new JSONArray();
            JSONArray seed = items.optJSONArray(type[1]);
            for (int i = 0; seed != null && i < seed.length(); i++) {
                String name = seed.getJSONObject(i).getJSONObject(type[2]).optString("name");
                if (name.toLowerCase(Locale.ROOT).contains(text)) {
                    found.put(seed.getJSONObject(i));
                }
            }
            result.put(type[1], found);
        }
        return result;
    }
}
