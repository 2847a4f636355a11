/*
 * Stand-in for Google's driving directions service (which is not rebuilt), for local runs and
 * tests. GET /maps/api/directions/json?origin=LAT,LNG&destination=LAT,LNG answers one route: the
 * straight line from origin to destination, as an encoded polyline (the format that
 * GoogleMapsHelpers.decodePoly reads) with the rectangle around it as its bounds. A missing or
 * unreadable point answers status INVALID_REQUEST and no route.
 */
package eventyaserver;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class Directions {

    static final String PATH = "/maps/api/directions/json";

    static void answer(HttpExchange exchange, Map<String, String> query) throws IOException {
        try {
            // Origin and destination must be "LAT,LNG" here, and any key parameter is ignored;
            // Google's service also takes addresses or place IDs and refuses requests that lack a
            // valid API key.
            double[] origin = point(query.get("origin"));
            double[] destination = point(query.get("destination"));
            JSONObject result = new JSONObject();
            JSONArray routes = new JSONArray();
            if (origin == null || destination == null) {
                result.put("status", "INVALID_REQUEST");
            } else {
                JSONObject bounds = new JSONObject()
                        .put("southwest", latLng(Math.min(origin[0], destination[0]), Math.min(origin[1], destination[1])))
                        .put("northeast", latLng(Math.max(origin[0], destination[0]), Math.max(origin[1], destination[1])));
                StringBuilder points = new StringBuilder();
                encode(Math.round(origin[0] * 1e5), points);
                encode(Math.round(origin[1] * 1e5), points);
                encode(Math.round(destination[0] * 1e5) - Math.round(origin[0] * 1e5), points);
                encode(Math.round(destination[1] * 1e5) - Math.round(origin[1] * 1e5), points);
                routes.put(new JSONObject().put("bounds", bounds)
                        .put("overview_polyline", new JSONObject().put("points", points.toString())));
                result.put("status", "OK");
            }
            EventyaServer.sendJson(exchange, 200, result.put("routes", routes));
        } catch (JSONException e) {
            EventyaServer.sendError(exchange, 500, e.getMessage());
        }
    }

    /** "LAT,LNG", or null. */
    private static double[] point(String text) {
        try {
            String[] parts = text.split(",");
            return new double[]{Double.parseDouble(parts[0]), Double.parseDouble(parts[1])};
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static JSONObject latLng(double lat, double lng) throws JSONException {
        return new JSONObject().put("lat", lat).put("lng", lng);
    }

    /**
     * One signed value of the polyline: shifted left with the sign in the low bit (inverted when
     * negative), then cut into 5-bit pieces, low first, each but the last with 0x20 set, plus 63.
     */
    private static void encode(long value, StringBuilder out) {
        long rest = value < 0 ? ~(value << 1) : value << 1;
        while (rest >= 0x20) {
            out.append((char) ((0x20 | (rest & 0x1f)) + 63));
            rest >>= 5;
        }
        out.append((char) (rest + 63));
    }
}
