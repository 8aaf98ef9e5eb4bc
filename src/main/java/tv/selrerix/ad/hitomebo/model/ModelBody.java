/*
 * Provides the JSON reading helpers that every model here extends, turning absent keys, JSON nulls
 * and unreadable values into return values instead of exceptions. The numeric getters return a
 * distinct sentinel for each case, while the string, boolean and object getters return null for
 * all three.
 */
package tv.selrerix.ad.hitomebo.model;

import java.io.Serializable;

import org.json.JSONObject;

public class ModelBody implements Serializable {
    /**
     * getInt returns INT_KEY_NONE for a missing key, INT_VALUE_NONE for a JSON null and INT_ERROR
     * when conversion throws; callers compare against these.
     */
    static public final int INT_ERROR = -100000;
    static public final int INT_KEY_NONE = Integer.MIN_VALUE;
    static public final int INT_VALUE_NONE = Integer.MAX_VALUE;
    static public final double DOUBLE_ERROR = -100000;
    /**
     * Double.MIN_VALUE is the smallest positive double, not the most negative, so a missing key
     * reads as a value just above zero.
     */
    static public final double DOUBLE_KEY_NONE = Double.MIN_VALUE;
    static public final double DOUBLE_VALUE_NONE = Double.MAX_VALUE;


    public int getInt(JSONObject data, String key){
        int num = 0;
        try{
            if(data.has(key)){
                if(!data.isNull(key)){
                    num = data.getInt(key);
                }else{
                    num = INT_VALUE_NONE;
                }
            }else{
                num = INT_KEY_NONE;
            }
        }catch(Exception e){
            num = INT_ERROR;
            e.printStackTrace();
        }
        return num;
    }

    public double getDouble(JSONObject data, String key){
        double num = 0;
        try{
            if(data.has(key)){
                if(!data.isNull(key)){
                    num = data.getDouble(key);
                }else{
                    num = DOUBLE_VALUE_NONE;
                }
            }else{
                num = DOUBLE_KEY_NONE;
            }
        }catch(Exception e){
            num = DOUBLE_ERROR;
            e.printStackTrace();
        }
        return num;
    }

    public float getFloat(JSONObject data, String key){
        // Narrowing turns DOUBLE_KEY_NONE into 0.0f, DOUBLE_VALUE_NONE into positive infinity and
        // DOUBLE_ERROR into -100000.0f.
        return (float)getDouble(data, key);
    }

    public String getString(JSONObject data, String key){
        String str = null;
        try{
            if(data.has(key) && !data.isNull(key)){
                str = data.getString(key);
            }
        }catch(Exception e){
            e.printStackTrace();
        }
        return str;
    }

    public Boolean getBoolean(JSONObject data, String key){
        Boolean bool = null;
        // Unlike the other getters, the key checks sit outside the try, so a null data argument
        // throws out of this method.
        if(data.has(key) && !data.isNull(key)){
            try{
                bool = data.getBoolean(key);
            }catch(Exception e){
                e.printStackTrace();
            }
        }
        return bool;
    }

    public JSONObject getJsonObject(JSONObject data, String key){
        JSONObject res = null;
        try{
            if(data.has(key) && !data.isNull(key)){
                res = data.getJSONObject(key);
            }
        }catch(Exception e){
            e.printStackTrace();
        }
        return res;
    }
}
