// Small stand-in for fastjson that hands the work to Gson (only the members the plug-in calls).
package com.alibaba.fastjson;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import java.math.BigDecimal;
import java.util.List;
import java.util.Map;

public class JSON {

    /** Binds fields by name. */
    static final Gson GSON = new Gson();

    /** Objects become JSONObject, arrays JSONArray; null or "" gives null. */
    public static Object parse(String text) {
        if (text == null || text.isEmpty()) return null;
        try {
            return toJava(JsonParser.parseString(text));
        } catch (JsonParseException e) {
            throw new JSONException(e.getMessage(), e);
        }
    }

    public static JSONObject parseObject(String text) {
        return (JSONObject) parse(text);
    }

    /** Public fields are bound by name. */
    public static <T> T parseObject(String text, Class<T> clazz) {
        if (text == null || text.isEmpty()) return null;
        try {
            return GSON.fromJson(text, clazz);
        } catch (JsonParseException e) {
            throw new JSONException(e.getMessage(), e);
        }
    }

    /** null or "" gives null. */
    public static <T> List<T> parseArray(String text, Class<T> clazz) {
        if (text == null || text.isEmpty()) return null;
        try {
            return GSON.fromJson(text, TypeToken.getParameterized(List.class, clazz).getType());
        } catch (JsonParseException e) {
            throw new JSONException(e.getMessage(), e);
        }
    }

    public static String toJSONString(Object object) {
        // Gson writes every non-transient field, private ones too; fastjson writes only what
        // public getters and public fields expose.
        return GSON.toJson(object);
    }

    private static Object toJava(JsonElement e) {
        if (e.isJsonObject()) {
            JSONObject o = new JSONObject();
            for (Map.Entry<String, JsonElement> entry : e.getAsJsonObject().entrySet()) {
                o.put(entry.getKey(), toJava(entry.getValue()));
            }
            return o;
        }
        if (e.isJsonArray()) {
            JSONArray a = new JSONArray();
            for (JsonElement item : e.getAsJsonArray()) {
                a.add(toJava(item));
            }
            return a;
        }
        if (e.isJsonNull()) return null;
        if (e.getAsJsonPrimitive().isBoolean()) return e.getAsBoolean();
        if (e.getAsJsonPrimitive().isString()) return e.getAsString();
        BigDecimal n = e.getAsBigDecimal();
        if (n.scale() > 0) return n;
        try {
            return n.intValueExact();
        } catch (ArithmeticException tooBig) {
            // A whole number beyond the long range wraps here, unlike fastjson, which gives a
            // BigInteger.
            return n.longValue();
        }
    }
}
