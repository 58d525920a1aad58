// Small stand-in for fastjson that hands the work to Gson (only the members the plug-in calls).
package com.alibaba.fastjson;

import java.util.ArrayList;

public class JSONArray extends ArrayList<Object> {

    /** Objects inside are JSONObject. */
    public static JSONArray parseArray(String text) {
        return (JSONArray) JSON.parse(text);
    }

    public static String toJSONString(Object object) {
        return JSON.toJSONString(object);
    }
}
