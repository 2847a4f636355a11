/*
 * Replacement of the city-guide API for local runs and tests: the app settings that the library's
 * AppSettingsHelper downloads. Each channel setting (pkey) is one seed file, served as it is at
 * settings/PKEY.json; settings/general.json lists them, or none when nothing changed since the
 * client's timestamp.
 */
package eventyaserver;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class AppSettings {

    /**
     * Listed in this order by general.json. "app_menu" is the left menu (LeftMenuArrayBuilder),
     * "app_homepage" the root page (DynamicFragmentRoot).
     */
    private static final String[] PKEYS = {"app_menu", "app_homepage"};

    private final Map<String, JSONObject> settings = new LinkedHashMap<String, JSONObject>();

    /**
     * Unix seconds of the newest change: the latest seed "updated_at", where a seed without one
     * counts as changed when the server started.
     */
    private long lastChange;

    AppSettings(String serverUrl, long startTime) throws IOException, JSONException {
        for (String pkey : PKEYS) {
            JSONObject setting = EventyaServer.loadSeed(pkey, serverUrl);
            long updatedAt = setting.has("updated_at") ? setting.getLong("updated_at") : startTime;
            setting.remove("updated_at");

            lastChange = Math.max(lastChange, updatedAt);
            settings.put(pkey, setting);
        }
    }

    /**
     * {"channel_settings":[{"channel_setting":{"pkey":..,"url":settingsUrl + pkey + ".json"}}, ..]}.
     * A timestamp (unix seconds, as the client stores it) at or after the last change gives the
     * empty list, which the client reads as "nothing changed". One that is not a number is ignored.
     */
    JSONObject general(String settingsUrl, String timestamp) throws JSONException {
        JSONArray channelSettings = new JSONArray();

        if (!isUnchangedSince(timestamp)) {
            for (String pkey : settings.keySet()) {
                JSONObject channelSetting = new JSONObject()
                        .put("pkey", pkey)
                        .put("url", settingsUrl + pkey + ".json");
                channelSettings.put(new JSONObject().put("channel_setting", channelSetting));
            }
        }

        return new JSONObject().put("channel_settings", channelSettings);
    }

    /**
     * The stored body of one channel setting, or null for an unknown pkey.
     */
    JSONObject setting(String pkey) {
        return settings.get(pkey);
    }

    private boolean isUnchangedSince(String timestamp) {
        if (timestamp == null) {
            return false;
        }
        try {
            return Long.parseLong(timestamp.trim()) >= lastChange;
        } catch (NumberFormatException e) {
            return false;
        }
    }

}
