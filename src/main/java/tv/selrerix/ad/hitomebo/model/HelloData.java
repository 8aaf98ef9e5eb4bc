/*
 * Parses a page of HelloComment items plus a Member, the acquired time and a next-page flag.
 * addComments appends later pages to the same list while returning just the new items.
 */
package tv.selrerix.ad.hitomebo.model;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class HelloData extends ModelBody{

    public boolean page_next;
    public int page;
    public ArrayList< HelloComment> comments;
    public Member member;
    public String time;

    public HelloData(JSONObject data){
        try{
            if(!data.isNull("comments")){
                JSONArray jsonArray = data.getJSONArray("comments");
                comments = new ArrayList<HelloComment>();

                for (int i = 0; i < jsonArray.length(); i++) {
                    HelloComment con = new HelloComment(jsonArray.getJSONObject(i));
                    comments.add(con);
                }
            }
            // member is required: getJSONObject throws when it is absent, and the catch then
            // leaves time, page_next and page unset, so page is 1 only after a full parse.
            member = new Member(data.getJSONObject("member"));
            time = getString( data, "acquired_time");
            page_next = getBoolean(data,"page_next");
            page = 1;
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * コメントの追加
     * @param data JSONObject
     * @return ArrayList
     */
    public ArrayList<HelloComment> addComments(JSONObject data){
        // Stays null when "comments" is absent or JSON null. For example, with 20 held and a page
        // of 10, this.comments grows to 30 and the 10 new items are returned; page is not advanced
        // here.
        ArrayList<HelloComment> comments = null;
        try {
            if (!data.isNull("comments")) {
                comments = new ArrayList<HelloComment>();
                if (this.comments == null) this.comments = new ArrayList<HelloComment>();
                JSONArray jsonArray = data.getJSONArray("comments");
                for (int i = 0; i < jsonArray.length(); i++) {
                    HelloComment con = new HelloComment(jsonArray.getJSONObject(i));
                    comments.add(con);
                    this.comments.add(con);
                }
            }
        }catch(Exception e){
            e.printStackTrace();
        }
        return comments;
    }
}
