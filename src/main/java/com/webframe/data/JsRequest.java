package com.webframe.data;

import com.alibaba.fastjson.JSON;

/**
 * A request the web page asks the app to send: api (path or address), type ("json" for a JSON
 * body, otherwise a form) and data (the parameters as JSON text).
 */
public class JsRequest {

    private String api;

    private String type;

    private String data;

    /**
     * Parses a JSON object; null when the text is empty or not a JSON object.
     */
    public static JsRequest getObject(String json) {
        try {
            // A parse failure is printed and swallowed, so callers get null rather than an
            // exception and must check for it before reading any field.
            return JSON.parseObject(json, JsRequest.class);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public String getApi() {
        return api;
    }

    public void setApi(String api) {
        this.api = api;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }
}
