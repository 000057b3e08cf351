/*
 * Static wrappers over fastjson's JSON for turning objects into strings and parsing strings into
 * typed objects, lists and maps. Anonymous TypeReference subclasses carry generic element types
 * that a plain Class cannot express. parseStringMap and parseStringMapValues make the identical
 * call.
 */
package com.daltenor.trainmoney.util;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;

import java.util.List;
import java.util.Map;

public class JsonUtils {

    public static String toJson(Object obj) {
        return JSON.toJSONString(obj);
    }

    public static <T>List<T> parseList(String json, Class<T> type) {
        return JSON.parseArray(json, type);
    }

    public static Map<String,String> parseStringMap(String jsonString) {
        return JSON.parseObject(jsonString, new TypeReference<Map<String, String>>() {});
    }

    /**
     * This is an unchecked cast of fastjson's untyped result, which is a JSONObject. If the caller
     * expects a type that does not fit, the ClassCastException appears at the caller's assignment,
     * not here.
     */
    public static <T>T parseObject(String jsonString) {
        return (T) JSON.parseObject(jsonString);
    }

    public static <T>T parseObjectAs(String jsonString, Class<T> type) {
        return JSON.parseObject(jsonString,type);
    }

    public static Map<String,String> parseStringMapValues(String jsonString) {
        return JSON.parseObject(jsonString, new TypeReference<Map<String, String>>() {});
    }

    public static List<Map<String,Object>> parseMapList(String jsonString) {
        return JSON.parseObject(jsonString, new TypeReference<List<Map<String, Object>>>() {});
    }
}
