// Small stand-in for fastjson that hands the work to Gson (only the members the plug-in calls).
package com.alibaba.fastjson;

import java.util.LinkedHashMap;
import java.util.List;

/**
 * Keeps insertion order, unlike fastjson's default HashMap-backed JSONObject.
 */
public class JSONObject extends LinkedHashMap<String, Object> {

    public static <T> T parseObject(String text, Class<T> clazz) {
        return JSON.parseObject(text, clazz);
    }

    public static <T> List<T> parseArray(String text, Class<T> clazz) {
        return JSON.parseArray(text, clazz);
    }

    public static String toJSONString(Object object) {
        return JSON.toJSONString(object);
    }

    public String toJSONString() {
        return JSON.toJSONString(this);
    }
}
