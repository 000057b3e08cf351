package com.webframe.data;

import com.alibaba.fastjson.JSON;

/**
 * Result handed to the callers and to the web page: resultCode (200 on success, negative for local
 * failures), message and data (the payload as JSON text).
 */
public class JsResponse {

    /**
     * A reply without resultCode parses to 0, which is neither the success value 200 nor a
     * negative local failure.
     */
    private int resultCode;

    private String message;

    private String data;

    /**
     * getObject's bean parsing creates instances through this no-argument constructor before it
     * sets the fields.
     */
    public JsResponse() {
    }

    public JsResponse(int resultCode, String message) {
        this.resultCode = resultCode;
        this.message = message;
    }

    /**
     * Parses a JSON object; null when the text is empty or not a JSON object.
     */
    public static JsResponse getObject(String json) {
        try {
            // A parse failure is printed and swallowed, so callers see null, never an exception.
            return JSON.parseObject(json, JsResponse.class);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public int getResultCode() {
        return resultCode;
    }

    public void setResultCode(int resultCode) {
        this.resultCode = resultCode;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }
}
