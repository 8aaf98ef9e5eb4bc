// Part of the API server stand-in (see ApiServer): the operator's columns and spots, and the
// comments users write on columns.
package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

final class Columns {
    private Columns() {
    }

    static void register(ApiServer server) {
    }

    /** The operator's spots near the point (all of them when no point is given), with their columns. */
    static JSONArray spots(ApiServer server, boolean located, double lat, double lon, double radius) {
        JSONArray spots = new JSONArray();
        for (Object item : ApiServer.iterate(server.data.optJSONArray("spot_columns"))) {
            JSONObject spot = (JSONObject) item;
            if (located && Episodes.distance(lat, lon, spot.optDouble("latitude"), spot.optDouble("longitude")) > radius) {
                continue;
            }
            JSONObject json = new JSONObject();
            for (String key : new String[]{"id", "name", "address", "latitude", "longitude"}) {
                Exchange.put(json, key, spot.opt(key));
            }
            JSONArray columns = new JSONArray();
            for (Object id : ApiServer.iterate(spot.optJSONArray("columns"))) {
                JSONObject column = column(server, (Integer) id);
                JSONObject entry = new JSONObject();
                Exchange.put(entry, "id", column.optInt("id"));
                Exchange.put(entry, "title", column.optString("title"));
                Exchange.put(entry, "image_url", image(server, column));
                for (String size : new String[]{"l", "m", "s", "ss"}) {
                    Exchange.put(entry, "boretar_img_url_" + size, image(server, column));
                }
                columns.put(entry);
            }
            Exchange.put(json, "columns", columns);
            spots.put(json);
        }
        return spots;
    }

    static JSONObject column(ApiServer server, int id) {
        for (Object item : ApiServer.iterate(server.data.optJSONArray("columns"))) {
            if (((JSONObject) item).optInt("id") == id) {
                return (JSONObject) item;
            }
        }
        return null;
    }

    static String image(ApiServer server, JSONObject column) {
        return server.baseUrl() + "img/column?id=" + column.optInt("id");
    }
}
