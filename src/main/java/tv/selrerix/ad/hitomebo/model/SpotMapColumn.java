/*
 * Parses one entry of a spot's columns array into an id, a title, an image URL and four boretar
 * image URLs.
 */
package tv.selrerix.ad.hitomebo.model;

import org.json.JSONObject;

public class SpotMapColumn extends ModelBody {
    public Integer id;
    public String title;
    public String image_url;
    public String boretar_img_url_l;
    public String boretar_img_url_m;
    public String boretar_img_url_s;
    public String boretar_img_url_ss;

    /**
     * Missing or null keys leave the strings null and give id Integer.MIN_VALUE or
     * Integer.MAX_VALUE; SpotColumn reads title and boretar_img_url_s by index.
     */
    public SpotMapColumn(JSONObject target){
        super();
        try {
            this.id = getInt(target, "id");
            this.title = getString(target, "title");
            this.image_url = getString(target, "image_url");
            this.boretar_img_url_l = getString(target, "boretar_img_url_l");
            this.boretar_img_url_m = getString(target, "boretar_img_url_m");
            this.boretar_img_url_s = getString(target, "boretar_img_url_s");
            this.boretar_img_url_ss = getString(target, "boretar_img_url_ss");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
