/*
 * Replacement of the city-guide API for local runs and tests: the pages of single items, and the
 * items as every answer shows them. The event, place, offer and daily-menu pages, a place's menu
 * and price list, and the ratings of a place (listed, posted, changed and removed by the user whose
 * user_token the query carries). Items come from the seed data/events.json, places.json,
 * offers.json and daily_menus.json, which the lists (Lists) and the search (Search) read through
 * items(); an item names the places it belongs to by id (an event's host and organizer, an offer's
 * place, a daily menu's profile), and each is shown whole. Menus, price lists and the seed ratings
 * come from data/details.json; ratings are kept in memory, the users and what they follow in
 * Accounts. Every count, average, opening state, distance and subscription is worked out from the
 * seed, the ratings and the asking user when asked; a place's has_* flags in the seed stay true, and
 * a place with nothing to count gets no counts (a small row in the places list).
 */
package eventyaserver;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class CityGuidePages {

    private static final Pattern EVENT = Pattern.compile("events/(\\d+)\\.json");
    private static final Pattern PLACE = Pattern.compile("places/(\\d+)\\.json");
    private static final Pattern OFFER = Pattern.compile("offers/(\\d+)/details\\.json");
    private static final Pattern DAILY_MENU = Pattern.compile("daily_menus/(\\d+)\\.json");
    private static final Pattern MENU = Pattern.compile("(menus|price_lists)/(\\d+)\\.json");
    private static final Pattern RATINGS = Pattern.compile("profiles/(\\d+)/ratings(\\.json|/patch\\.json|/remove\\.json)");
    /** "with_distance LAT LNG" or "closest LAT LNG" in the scope. */
    private static final Pattern USER_LOCATION = Pattern.compile("(?:with_distance|closest) (-?[\\d.]+) (-?[\\d.]+)");
    private static final String[] DAYS = {"Sunday", "Monday", "Tuesday", "Wednesday", "Thursday", "Friday", "Saturday"};
    private static final int MOST_RECENT = 3;

    private final Map<String, JSONObject> places = new LinkedHashMap<String, JSONObject>();
    private final Map<String, JSONObject> events = new LinkedHashMap<String, JSONObject>();
    private final Map<String, JSONObject> offers = new LinkedHashMap<String, JSONObject>();
    private final Map<String, JSONObject> dailyMenus = new LinkedHashMap<String, JSONObject>();
    private final Accounts accounts;
    private final JSONObject menus;
    private final JSONObject priceLists;
    /** Each: place_id, user_id, rating, title, comment, created_at. */
    private final List<JSONObject> ratings = new ArrayList<JSONObject>();

    CityGuidePages(String serverUrl, Accounts accounts) throws IOException, JSONException {
        this.accounts = accounts;
        byId(EventyaServer.loadSeed("places", serverUrl).getJSONArray("places"), places);
        byId(EventyaServer.loadSeed("events", serverUrl).getJSONArray("events"), events);
        byId(EventyaServer.loadSeed("offers", serverUrl).getJSONArray("offers"), offers);
        byId(EventyaServer.loadSeed("daily_menus", serverUrl).getJSONArray("daily_menus"), dailyMenus);
        JSONObject seed = EventyaServer.loadSeed("details", serverUrl);
        menus = seed.getJSONObject("menus");
        priceLists = seed.getJSONObject("price_lists");
        JSONArray seedRatings = seed.getJSONArray("ratings");
        for (int i = 0; i < seedRatings.length(); i++) {
            ratings.add(seedRatings.getJSONObject(i));
        }
    }

    /**
     * Answers a request for one of these resources; false when the resource is not one of them.
     * Writes carry their form in the body; "_method" there stands for the HTTP method.
     */
    boolean answer(HttpExchange exchange, String resource, Map<String, String> query, Map<String, String> form) throws IOException {
        String method = form.containsKey("_method") ? form.get("_method").toUpperCase(Locale.ROOT) : exchange.getRequestMethod();
        Matcher m;
        try {
            JSONObject result;
            if ((m = RATINGS.matcher(resource)).matches()) {
                JSONObject user = accounts.profile(query.get("user_token"));
                String kind = m.group(2);
                if (kind.equals(".json") && method.equals("GET")) {
                    result = ratingsList(m.group(1));
                } else if (user == null) {
                    EventyaServer.sendError(exchange, 401, "Log in to rate");
                    return true;
                } else {
                    result = writeRating(method + " " + kind, m.group(1), user, form);
                }
            } else if (!method.equals("GET")) {
                return false;
            } else if ((m = EVENT.matcher(resource)).matches()) {
                result = events.containsKey(m.group(1)) ? new JSONObject().put("event", event(m.group(1), query)) : null;
            } else if ((m = PLACE.matcher(resource)).matches()) {
                result = places.containsKey(m.group(1)) ? new JSONObject().put("place", place(m.group(1), query)) : null;
            } else if ((m = OFFER.matcher(resource)).matches()) {
                result = offers.containsKey(m.group(1)) ? new JSONObject().put("offer", offer(m.group(1), query)) : null;
            } else if ((m = DAILY_MENU.matcher(resource)).matches()) {
                result = dailyMenus.containsKey(m.group(1)) ? new JSONObject().put("daily_menu", dailyMenu(m.group(1), query)) : null;
            } else if ((m = MENU.matcher(resource)).matches()) {
                result = menu(m.group(1), m.group(2));
            } else {
                return false;
            }

            if (result == null) {
                EventyaServer.sendError(exchange, 404, "Not found: " + resource);
            } else {
                EventyaServer.sendJson(exchange, result.optInt("status", 200), result);
            }
        } catch (JSONException e) {
            EventyaServer.sendError(exchange, 500, e.getMessage());
        }
        return true;
    }

    //-------------------------------------------------------------------------------
    // ITEMS
    //-------------------------------------------------------------------------------

    /**
     * Every item of the list (events, places, offers, daily_menus) as its page shows it to the
     * asking user, in the seed's order.
     */
    List<JSONObject> items(String list, Map<String, String> query) throws JSONException {
        List<JSONObject> items = new ArrayList<JSONObject>();
        for (String id : (list.equals("events") ? events : list.equals("places") ? places : list.equals("offers") ? offers : dailyMenus).keySet()) {
            items.add(list.equals("events") ? event(id, query) : list.equals("places") ? place(id, query)
                    : list.equals("offers") ? offer(id, query) : dailyMenu(id, query));
        }
        return items;
    }

    /**
     * The seed place with its counts, opening state, ratings (of the asking user too) and the
     * distance from the location in the scope.
     */
    private JSONObject place(String id, Map<String, String> query) throws JSONException {
        JSONObject place = copy(places.get(id));

        int menuProducts = count(menus.optJSONArray(id), "products");
        int priceListEntries = count(priceLists.optJSONArray(id), "items");
        int activeOffers = 0;
        for (JSONObject offer : offers.values()) {
            activeOffers += id.equals(idOf(offer, "place")) && isUpcoming(offer.getString("end_at")) ? 1 : 0;
        }
        int upcomingEvents = 0;
        for (String eventId : events.keySet()) {
            JSONObject event = events.get(eventId);
            boolean hosted = id.equals(idOf(event, "host")) || id.equals(idOf(event, "organizer"));
            upcomingEvents += hosted && (upcomingDates(event).length() > 0 || isUpcoming(event.getString("end_at"))) ? 1 : 0;
        }
        boolean hasDailyMenu = false;
        for (JSONObject dailyMenu : dailyMenus.values()) {
            hasDailyMenu |= id.equals(idOf(dailyMenu, "profile"));
        }

        if (menuProducts + priceListEntries + activeOffers + upcomingEvents > 0) {
            place.put("menu_product_count", menuProducts).put("price_list_count", priceListEntries)
                    .put("active_offers_count", activeOffers).put("upcoming_events_count", upcomingEvents);
        }
        place.put("has_menu", place.optBoolean("has_menu") || menuProducts > 0)
                .put("has_price_list", place.optBoolean("has_price_list") || priceListEntries > 0)
                .put("has_offers", place.optBoolean("has_offers") || activeOffers > 0)
                .put("has_events", place.optBoolean("has_events") || upcomingEvents > 0)
                .put("has_daily_menu", place.optBoolean("has_daily_menu") || hasDailyMenu)
                .put("subscription", subscription("place", id, query))
                .put("is_open", isOpen(place.optJSONArray("business_hours")))
                .put("distance_in_km_from_user_location", distance(place.getJSONObject("location"), query))
                .put("ratings", placeRatings(id, query));
        return place;
    }

    private JSONObject event(String id, Map<String, String> query) throws JSONException {
        JSONObject event = copy(events.get(id));
        JSONArray dates = upcomingDates(event);
        event.put("upcoming_dates", dates);
        if (dates.length() > 0) {
            event.put("start_at", dates.getJSONObject(0).getString("start_at"))
                    .put("end_at", dates.getJSONObject(0).getString("end_at"));
        }
        if (event.has("host")) {
            event.put("host", place(idOf(event, "host"), query));
        }
        if (event.has("organizer")) {
            event.put("organizer", place(idOf(event, "organizer"), query));
        }
        return event.put("subscription", subscription("event", id, query));
    }

    private JSONObject offer(String id, Map<String, String> query) throws JSONException {
        JSONObject offer = copy(offers.get(id));
        JSONObject place = place(idOf(offer, "place"), query);
        return offer.put("place", place).put("subscription", subscription("offer", id, query))
                .put("distance_in_km_from_user_location", place.getString("distance_in_km_from_user_location"));
    }

    private JSONObject dailyMenu(String id, Map<String, String> query) throws JSONException {
        JSONObject dailyMenu = copy(dailyMenus.get(id));
        JSONObject place = place(idOf(dailyMenu, "profile"), query);
        return dailyMenu.put("profile", place).put("subscription", subscription("daily_menu", id, query))
                .put("distance_in_km_from_user_location", place.getString("distance_in_km_from_user_location"));
    }

    /**
     * menus/ID.json: categories of products; price_lists/ID.json: categories of price list entries.
     */
    private JSONObject menu(String kind, String placeId) throws JSONException {
        if (!places.containsKey(placeId)) {
            return null;
        }
        boolean isMenu = kind.equals("menus");
        JSONArray seedCategories = (isMenu ? menus : priceLists).optJSONArray(placeId);
        JSONArray categories = new JSONArray();
        for (int i = 0; seedCategories != null && i < seedCategories.length(); i++) {
            JSONObject category = copy(seedCategories.getJSONObject(i));
            JSONArray entries = (JSONArray) category.remove(isMenu ? "products" : "items");
            JSONArray wrapped = new JSONArray();
            for (int j = 0; j < entries.length(); j++) {
                wrapped.put(new JSONObject().put(isMenu ? "product" : "price_list", entries.get(j)));
            }
            category.put(isMenu ? "products" : "price_list", wrapped)
                    .put(isMenu ? "products_count" : "price_list_count", entries.length());
            categories.put(new JSONObject().put("category", category));
        }
        return new JSONObject().put("category", categories);
    }

    /** The products (menus) or entries (price_lists) of all the place's categories. */
    List<JSONObject> menuEntries(String kind, String placeId) throws JSONException {
        List<JSONObject> entries = new ArrayList<JSONObject>();
        JSONArray categories = (kind.equals("menus") ? menus : priceLists).optJSONArray(placeId);
        for (int i = 0; categories != null && i < categories.length(); i++) {
            JSONArray list = categories.getJSONObject(i).getJSONArray(kind.equals("menus") ? "products" : "items");
            for (int j = 0; j < list.length(); j++) {
                entries.add(list.getJSONObject(j));
            }
        }
        return entries;
    }

    //-------------------------------------------------------------------------------
    // RATINGS
    //-------------------------------------------------------------------------------

    /**
     * {"ratings":[..]} of a place, newest first.
     */
    private JSONObject ratingsList(String placeId) throws JSONException {
        if (!places.containsKey(placeId)) {
            return null;
        }
        List<JSONObject> found = ratingsOf(placeId);
        sortByCreatedAt(found);
        return new JSONObject().put("ratings", ratingsJson(found));
    }

    /**
     * POST ratings.json adds the user's rating, PUT ratings/patch.json changes it, DELETE
     * ratings/remove.json removes it. The stars must be 1 to 5; a user rates a place once.
     */
    private JSONObject writeRating(String action, String placeId, JSONObject user, Map<String, String> form) throws JSONException {
        if (!places.containsKey(placeId)) {
            return null;
        }
        JSONObject own = null;
        for (JSONObject rating : ratingsOf(placeId)) {
            own = rating.getInt("user_id") == user.getInt("id") ? rating : own;
        }

        if (action.equals("DELETE /remove.json") && own != null) {
            ratings.remove(own);
            return new JSONObject().put("status", 200).put("rating", ratingJson(own));
        }
        boolean create = action.equals("POST .json");
        if (!create && !action.equals("PUT /patch.json")) {
            return null;
        }
        if (create == (own != null)) {
            return new JSONObject().put("status", create ? 422 : 404)
                    .put("error", create ? "Already rated; change the rating instead" : "No rating to change");
        }
        int stars = parseStars(form.get("rating[rating]"));
        if (stars == 0) {
            return new JSONObject().put("status", 422).put("error", "rating[rating] must be 1 to 5");
        }
        if (create) {
            own = new JSONObject().put("place_id", placeId).put("user_id", user.getInt("id"));
            ratings.add(own);
        }
        own.put("rating", stars)
                .put("title", form.containsKey("rating[title]") ? form.get("rating[title]") : "")
                .put("comment", form.containsKey("rating[comment]") ? form.get("rating[comment]") : "")
                .put("created_at", now());
        return new JSONObject().put("status", create ? 201 : 200).put("rating", ratingJson(own));
    }

    /**
     * average (one decimal), count, whether the asking user has voted, and the latest ratings.
     */
    private JSONObject placeRatings(String placeId, Map<String, String> query) throws JSONException {
        List<JSONObject> found = ratingsOf(placeId);
        JSONObject user = accounts.profile(query.get("user_token"));
        int sum = 0;
        boolean voted = false;
        for (JSONObject rating : found) {
            sum += rating.getInt("rating");
            voted |= user != null && rating.getInt("user_id") == user.getInt("id");
        }
        sortByCreatedAt(found);
        return new JSONObject()
                .put("average", found.isEmpty() ? 0 : Math.round(sum * 10.0 / found.size()) / 10.0)
                .put("count", found.size())
                .put("current_user_has_voted", voted)
                .put("most_recent", ratingsJson(found.subList(0, Math.min(MOST_RECENT, found.size()))));
    }

    private List<JSONObject> ratingsOf(String placeId) throws JSONException {
        List<JSONObject> found = new ArrayList<JSONObject>();
        for (JSONObject rating : ratings) {
            if (rating.getString("place_id").equals(placeId)) {
                found.add(rating);
            }
        }
        return found;
    }

    private JSONArray ratingsJson(List<JSONObject> list) throws JSONException {
        JSONArray array = new JSONArray();
        for (JSONObject rating : list) {
            array.put(new JSONObject().put("rating", ratingJson(rating)));
        }
        return array;
    }

    private JSONObject ratingJson(JSONObject rating) throws JSONException {
        JSONObject author = accounts.profileById(rating.getInt("user_id"));
        return new JSONObject().put("rating", rating.getInt("rating")).put("title", rating.getString("title"))
                .put("comment", rating.getString("comment")).put("created_at", rating.getString("created_at"))
                .put("user", author);
    }

    private static int parseStars(String value) {
        try {
            int stars = Integer.parseInt(value == null ? "" : value.trim());
            return stars >= 1 && stars <= 5 ? stars : 0;
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    //-------------------------------------------------------------------------------
    // HELPERS
    //-------------------------------------------------------------------------------

    /** Keyed by "id". */
    private static void byId(JSONArray array, Map<String, JSONObject> map) throws JSONException {
        for (int i = 0; i < array.length(); i++) {
            JSONObject item = array.getJSONObject(i);
            map.put(item.getString("id"), item);
        }
    }

    /** The id of the place that the item names under key, or null. */
    static String idOf(JSONObject item, String key) {
        return item.optJSONObject(key) == null ? null : item.optJSONObject(key).optString("id");
    }

    /** {"is_subscribed"} for the asking user. */
    private JSONObject subscription(String type, String id, Map<String, String> query) throws JSONException {
        return new JSONObject().put("is_subscribed", accounts.subscribedIds(query.get("user_token"), type).contains(id));
    }

    private static JSONObject copy(JSONObject object) throws JSONException {
        return new JSONObject(object.toString());
    }

    /** The number of entries under key in all categories. */
    private static int count(JSONArray categories, String key) throws JSONException {
        int count = 0;
        for (int i = 0; categories != null && i < categories.length(); i++) {
            count += categories.getJSONObject(i).getJSONArray(key).length();
        }
        return count;
    }

    /** The event's dates that have not ended, the earliest first. */
    private static JSONArray upcomingDates(JSONObject event) throws JSONException {
        JSONArray seedDates = event.getJSONArray("upcoming_dates");
        List<JSONObject> dates = new ArrayList<JSONObject>();
        for (int i = 0; i < seedDates.length(); i++) {
            if (isUpcoming(seedDates.getJSONObject(i).getString("end_at"))) {
                dates.add(seedDates.getJSONObject(i));
            }
        }
        Collections.sort(dates, new Comparator<JSONObject>() {
            @Override
            public int compare(JSONObject a, JSONObject b) {
                return a.optString("start_at").compareTo(b.optString("start_at"));
            }
        });
        return new JSONArray(dates);
    }

    /** ISO times in UTC with a literal 'Z' sort as text. */
    private static boolean isUpcoming(String endAt) {
        return endAt.compareTo(now()) > 0;
    }

    static String now() {
        SimpleDateFormat iso = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.ROOT);
        iso.setTimeZone(TimeZone.getTimeZone("UTC"));
        return iso.format(new Date());
    }

    /**
     * Open when today's (server time) hours [open, close] hold the current HH:mm.
     */
    private static boolean isOpen(JSONArray businessHours) throws JSONException {
        Date date = new Date();
        String today = DAYS[Integer.parseInt(new SimpleDateFormat("u", Locale.ROOT).format(date)) % 7];
        String time = new SimpleDateFormat("HH:mm", Locale.ROOT).format(date);
        for (int i = 0; businessHours != null && i < businessHours.length(); i++) {
            JSONArray hours = businessHours.getJSONObject(i).optJSONArray(today);
            if (hours != null && hours.getString(0).compareTo(time) <= 0 && time.compareTo(hours.getString(1)) < 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Kilometres (haversine) from the scope's location to the given one, with five decimals; ""
     * without a location in the scope.
     */
    private static String distance(JSONObject location, Map<String, String> query) throws JSONException {
        Matcher from = USER_LOCATION.matcher(query.containsKey("scope") ? query.get("scope") : "");
        if (!from.find()) {
            return "";
        }
        return String.format(Locale.ROOT, "%.5f", Lists.kilometres(Double.parseDouble(from.group(1)), Double.parseDouble(from.group(2)),
                location.getDouble("lat"), location.getDouble("long")));
    }

    /** Newest first. */
    private static void sortByCreatedAt(List<JSONObject> list) {
        Collections.sort(list, new Comparator<JSONObject>() {
            @Override
            public int compare(JSONObject a, JSONObject b) {
                return b.optString("created_at").compareTo(a.optString("created_at"));
            }
        });
    }
}
