/*
 * Holds one help entry's id, title and text, read from JSON through ModelBody's getters.
 */
package tv.selrerix.ad.hitomebo.model;

import org.json.JSONObject;

/**
 * ヘルプ説明データ
 *
 */
public class Help extends ModelBody{

    public int id;
    public String title;
    public String text;

    public Help(JSONObject data){
        id = getInt(data,"id");
        title = getString(data,"title");
        text = getString(data,"text");
    }
}
