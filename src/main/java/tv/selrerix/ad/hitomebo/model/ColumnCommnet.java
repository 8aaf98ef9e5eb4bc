/*
 * Parses a column together with one base comment and its replies, each reply becoming a
 * ColumnCommentItem in array order.
 */
package tv.selrerix.ad.hitomebo.model;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ColumnCommnet extends ModelBody{

    public Column column;
    public ColumnCommentItem base_comment;
    /**
     * Null when "responses" is empty; the loop below then runs zero times, so the list is only
     * filled after it has been created.
     */
    public ArrayList<ColumnCommentItem> commnet;

    public ColumnCommnet(JSONObject data){
        try{
            // A missing "column" or "comment" object throws here and is caught below, leaving the
            // later fields null, so getBaseId needs a successful parse.
            column = new Column(data.getJSONObject("column"));
            base_comment = new ColumnCommentItem(data.getJSONObject("comment"));

            JSONArray jsonArray = data.getJSONArray("responses");
            if (jsonArray != null && jsonArray.length() > 0) {
                commnet =new ArrayList<ColumnCommentItem>();

            }

            for (int i = 0; i < jsonArray.length(); i++) {
                commnet.add(new ColumnCommentItem(jsonArray.getJSONObject(i)));
            }

        }catch(Exception e){
            e.printStackTrace();
        }
    }
    public String getBaseId(){
        return base_comment.id;
    }
}
