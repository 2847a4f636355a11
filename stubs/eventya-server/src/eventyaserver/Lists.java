/*
 * Replacement of the city-guide API for local runs and tests: the lists of events, places, offers
 * and daily menus (NAME.json), a place's offers (offers/PLACE_ID.json), a user's favourites
 * (subscriptions.json?type=event|place|offer|daily_menu, for the user_token sent, as Accounts keeps
 * them) and the values of the places' filter attributes (available_profile_attributes/ATTR.json).
 * Each list is worked out from the items as CityGuidePages shows them for the scope clauses that
 * the library's UrlKeeper writes (of_type "all" is every type, "a|b" either), then ordered and cut
 * into pages of per_page (10 unless sent); total_pages 0 means nothing matched.
 */
package eventyaserver;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class Lists {

    static final int PER_PAGE = 10;

    /** List name, the key that wraps each of its items, and the type name of its favourites. */
    private static final String[][] LISTS = {
            {"events", "event", "event"},
            {"places", "place", "place"},
            {"offers", "offer", "offer"},
            {"daily_menus", "", "daily_menu"}};

    private static final Pattern ATTRIBUTE_PATH = Pattern.compile("available_profile_attributes/([a-z_]+)\\.json");
    private static final Pattern PLACE_OFFERS = Pattern.compile("offers/(\\d+)\\.json");

    private final CityGuidePages items;
    private final Accounts accounts;
    private final JSONObject attributes;

    Lists(String serverUrl, CityGuidePages items, Accounts accounts) throws IOException, JSONException {
        this.items = items;
        this.accounts = accounts;
        attributes = EventyaServer.loadSeed("available_profile_attributes", serverUrl);
    }

    /**
     * The answer for resource, or null when it is none of these lists (or names an unknown
     * attribute or favourites type).
     */
    JSONObject answer(String resource, Map<String, String> query) throws JSONException {
        Matcher attribute = ATTRIBUTE_PATH.matcher(resource);
        if (attribute.matches()) {
            JSONArray values = attributes.optJSONArray(attribute.group(1));
            return values == null ? null : new JSONObject().put("attributes", values);
        }

        Matcher placeOffers = PLACE_OFFERS.matcher(resource);
        for (String[] list : LISTS) {
            List<JSONObject> items;
            if (resource.equals(list[0] + ".json")) {
                items = copies(list[0], null, query);
            } else if (resource.equals("subscriptions.json") && list[2].equals(query.get("type"))) {
                items = copies(list[0], accounts.subscribedIds(query.get("user_token"), list[2]), query);
            } else if (placeOffers.matches() && list[0].equals("offers")) {
                items = new ArrayList<JSONObject>();
                for (JSONObject item : copies(list[0], null, query)) {
                    if (placeOffers.group(1).equals(place(list[0], item).optString("id"))) {
                        items.add(item);
                    }
                }
            } else {
                continue;
            }
            items = scope(list[0], items, query.get("scope"));
            order(items, query.get("order"));
            return page(list, items, number(query.get("page"), 1), number(query.get("per_page"), PER_PAGE));
        }
        return null;
    }

    /** The items (all, or those whose id is listed) as their pages show them to the asking user. */
    private List<JSONObject> copies(String name, List<String> ids, Map<String, String> query) throws JSONException {
        List<JSONObject> found = new ArrayList<JSONObject>();
        for (JSONObject item : items.items(name, query)) {
            if (ids == null || ids.contains(item.optString("id"))) {
                found.add(item);
            }
        }
        return found;
    }

    /**
     * Events come by start; then the comma-separated clauses apply in the order given. Sorting
     * clauses (by_rating, most_featured, closest) order the result; "order" sorts it again after.
     */
    private List<JSONObject> scope(String name, List<JSONObject> items, String scope) throws JSONException {
        if (name.equals("events")) {
            sort(items, "start_at", false);
        }
        for (String clause : scope == null || scope.trim().isEmpty() ? new String[0] : scope.split(",")) {
            String[] words = clause.trim().split(" +");
            List<JSONObject> kept = new ArrayList<JSONObject>();
            for (JSONObject item : items) {
                if (matches(name, item, words)) {
                    kept.add(item);
                }
            }
            items = kept;

            if (words[0].equals("by_rating")) {
                sort(items, "rating", true);
            } else if (words[0].equals("most_featured")) {
                sort(items, "view_count", true);
            } else if (words[0].equals("closest") || words[0].equals("with_distance")) {
                double lat = Double.parseDouble(words[1]);
                double lng = Double.parseDouble(words[2]);
                for (JSONObject item : items) {
                    JSONObject location = place(name, item) == null ? null : place(name, item).optJSONObject("location");
                    if (location != null) {
                        item.put("distance_in_km_from_user_location", String.format(Locale.ROOT, "%.5f",
                                kilometres(lat, lng, location.getDouble("lat"), location.getDouble("long"))));
                    }
                }
                if (words[0].equals("closest")) {
                    sort(items, "distance_in_km_from_user_location", false);
                }
            }
        }
        return items;
    }

    /** Whether one item passes one clause; a clause that says nothing about this list passes all. */
    private boolean matches(String name, JSONObject item, String[] words) throws JSONException {
        String clause = words[0];
        JSONObject place = place(name, item);

        if (clause.equals("on_day")) {
            String day = words[1].substring(6) + "-" + words[1].substring(0, 5);
            // an event matches on any of its upcoming dates
            JSONArray dates = item.optJSONArray("upcoming_dates");
            if (dates == null || dates.length() == 0) {
                dates = new JSONArray().put(item);
            }
            for (int i = 0; i < dates.length(); i++) {
                JSONObject date = dates.getJSONObject(i);
                String start = date.has("date") ? date.getString("date") : date.optString("start_at");
                String end = date.has("date") ? start : date.optString("end_at", start);
                if (start.isEmpty() || start.substring(0, 10).compareTo(day) <= 0 && end.substring(0, 10).compareTo(day) >= 0) {
                    return true;
                }
            }
            return false;
        } else if (clause.equals("with_attribute")) {
            return hasAttribute(item, words[1], words.length > 2 ? words[2] : "");
        } else if (clause.equals("by_menu")) {
            return place != null && place.optBoolean("has_menu", item.optInt("menu_product_count") > 0);
        } else if (clause.equals("by_promotion")) {
            return place != null && place.optBoolean("has_offers", item.optInt("active_offers_count") > 0);
        } else if (clause.equals("by_rating")) {
            return place != null && place.optJSONObject("ratings") != null && place.getJSONObject("ratings").optInt("count") > 0;
        } else if (clause.equals("for_profile")) {
            String owner = name.equals("events") ? CityGuidePages.idOf(item, "host") : place == null ? null : place.optString("id");
            return words[1].equals(owner) || words[1].equals(CityGuidePages.idOf(item, "organizer")) || words[1].equals(CityGuidePages.idOf(item, "place"));
        } else if (clause.equals("featured") || clause.equals("most_featured")) {
            return item.optBoolean("is_featured");
        } else if (clause.equals("upcoming") || clause.equals("past")) {
            String end = item.has("date") ? item.getString("date") + "T23:59:59Z" : item.optString("end_at");
            return end.isEmpty() || (end.compareTo(CityGuidePages.now()) >= 0) == clause.equals("upcoming");
        } else if (clause.equals("children_of")) {
            return words[1].equals(item.optString("parent_id"));
        } else if (clause.equals("of_type")) {
            String type = name.equals("places") ? item.optString("category") : item.optString("type");
            return words.length < 2 || words[1].equals("all") || Arrays.asList(words[1].split("\\|")).contains(type);
        }
        return true;
    }

    /**
     * The place an item belongs to, which holds its location and ratings: the place itself, an
     * offer's place, a daily menu's profile, an event's host (or its own location).
     */
    private static JSONObject place(String name, JSONObject item) {
        if (name.equals("places")) {
            return item;
        } else if (name.equals("offers")) {
            return item.optJSONObject("place");
        } else if (name.equals("daily_menus")) {
            return item.optJSONObject("profile");
        }
        return item.optJSONObject("host") != null ? item.optJSONObject("host") : item;
    }


    /**
     * with_attribute ATTR KEY: the item has attribute ATTR with KEY among its values, or the label
     * that available_profile_attributes/ATTR gives KEY.
     */
    private boolean hasAttribute(JSONObject item, String attribute, String key) throws JSONException {
        String label = key;
        JSONArray available = attributes.optJSONArray(attribute);
        for (int i = 0; available != null && i < available.length(); i++) {
            if (available.getJSONObject(i).getString("key").equals(key)) {
                label = available.getJSONObject(i).getString("value");
            }
        }
        JSONArray itemAttributes = item.optJSONArray("attributes");
        for (int i = 0; itemAttributes != null && i < itemAttributes.length(); i++) {
            JSONObject itemAttribute = itemAttributes.getJSONObject(i);
            JSONArray values = itemAttribute.optJSONArray("value");
            for (int j = 0; attribute.equals(itemAttribute.optString("key")) && values != null && j < values.length(); j++) {
                if (values.getString(j).equalsIgnoreCase(label) || values.getString(j).equalsIgnoreCase(key)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** order=created_at|rating ASC|DESC (the client sends the space as %20). */
    private void order(List<JSONObject> items, String order) {
        if (order != null && !order.trim().isEmpty()) {
            String[] words = order.trim().split(" +");
            sort(items, words[0], words.length > 1 && words[1].equalsIgnoreCase("DESC"));
        }
    }

    /** A stable sort on a field; "rating" is the average of the item's place's ratings. */
    private void sort(List<JSONObject> items, final String field, final boolean descending) {
        Collections.sort(items, new Comparator<JSONObject>() {
            @Override
            public int compare(JSONObject a, JSONObject b) {
                int result;
                if (field.equals("rating") || field.equals("view_count") || field.equals("distance_in_km_from_user_location")) {
                    result = Double.compare(numberOf(a, field), numberOf(b, field));
                } else {
                    result = a.optString(field).compareTo(b.optString(field));
                }
                return descending ? -result : result;
            }
        });
    }

    private static double numberOf(JSONObject item, String field) {
        if (field.equals("rating")) {
            JSONObject ratings = item.optJSONObject("ratings");
            JSONObject holder = ratings != null ? ratings : item.optJSONObject("place") != null ? item.optJSONObject("place").optJSONObject("ratings") : null;
            return holder == null ? 0 : holder.optDouble("average", 0);
        }
        return item.optDouble(field, Double.MAX_VALUE);
    }

    /**
     * {"total_pages":N, NAME:[{KEY:item}, ..]} for one page; daily menus are grouped by date as
     * {"date":..,"menus":[..]}. Nothing matched gives total_pages 0 and an empty list.
     */
    private JSONObject page(String[] list, List<JSONObject> items, int page, int perPage) throws JSONException {
        perPage = Math.max(1, perPage);
        int totalPages = (items.size() + perPage - 1) / perPage;
        JSONArray wrapped = new JSONArray();
        Map<String, JSONArray> byDate = new LinkedHashMap<String, JSONArray>();

        for (int i = (page - 1) * perPage; i >= 0 && i < Math.min(items.size(), page * perPage); i++) {
            JSONObject item = items.get(i);
            if (list[1].isEmpty()) {
                if (!byDate.containsKey(item.getString("date"))) {
                    byDate.put(item.getString("date"), new JSONArray());
                }
                byDate.get(item.getString("date")).put(item);
            } else {
                wrapped.put(new JSONObject().put(list[1], item));
            }
        }
        for (Map.Entry<String, JSONArray> date : byDate.entrySet()) {
            wrapped.put(new JSONObject().put("date", date.getKey()).put("menus", date.getValue()));
        }
        return new JSONObject().put("total_pages", totalPages).put(list[0], wrapped);
    }

    private static int number(String value, int otherwise) {
        try {
            return value == null ? otherwise : Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return otherwise;
        }
    }


    /** Great-circle distance in km. */
    static double kilometres(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }
}
