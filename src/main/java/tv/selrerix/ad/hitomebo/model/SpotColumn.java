/*
 * Builds a map spot carrying a list of column entries, parsed from JSON together with its name,
 * address and coordinates. The constructor switches mode from the inherited MODE_AVATER default to
 * MODE_COLUMN, and the index accessors read entries in the order of the JSON columns array.
 */
package tv.selrerix.ad.hitomebo.model;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import timber.log.Timber;

public class SpotColumn extends MapInfo {
    public Integer id;
    public String name;
    public ArrayList<SpotMapColumn> column;
    public String address;
    public Double latitude;
    public Double longitude;

    public SpotColumn(JSONObject target){
        super();
        try {
            // toString(4) can throw JSONException, in which case column is never created.
            Timber.d(target.toString(4));
            this.id = getInt(target, "id");
            this.name = getString(target, "name");
            this.address = getString(target, "address");

            column = new ArrayList<SpotMapColumn>();
            // A columns key holding JSON null makes getJSONArray throw, leaving the coordinates
            // unset.
            if(target.has("columns")) {
                JSONArray mColumns = target.getJSONArray("columns");
                for (int i = 0; i < mColumns.length(); i++) {
                    JSONObject mColumn = mColumns.getJSONObject(i);
                    SpotMapColumn item = new SpotMapColumn(mColumn);
                    this.column.add(item);
                }
            }

            Timber.d("====column:"+target.toString());
            this.latitude = getDouble(target, "latitude");
            this.longitude = getDouble(target, "longitude");
            // Set last, so any exception earlier in the try leaves the spot in MODE_AVATER.
            this.mode = MODE_COLUMN;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Throws IndexOutOfBoundsException unless 0 <= index < column.size().
     */
    public String getColumnTitle(int index){
        return this.column.get(index).title;
    }

    public String getColumnImage(int index){
        return this.column.get(index).boretar_img_url_s;
    }

}
