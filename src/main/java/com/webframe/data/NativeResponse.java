package com.webframe.data;

import android.content.Context;

import com.alibaba.fastjson.JSON;

import app.bridge.SecureEnvelope;

/**
 * The server's sealed reply, the same three fields SecureEnvelope.buildPayloadMap writes for
 * requests: check (the signature), key (the sealed AES key) and data (the encrypted body).
 */
public class NativeResponse {

    /**
     * check and key have setters only. They are read back only through getDecodeData.
     */
    private String check;

    private String key;

    private String data;

    /**
     * Parses a JSON object; null when the text is empty or not a JSON object.
     */
    public static NativeResponse getObject(String json) {
        try {
            // A parse failure is printed and swallowed, so a reply that is not JSON gives null
            // rather than an exception.
            return JSON.parseObject(json, NativeResponse.class);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Checks the signature and decrypts data; throws SecurityException when the signature does not
     * match.
     */
    public String getDecodeData(Context context) {
        // Nothing is caught here, so a signature mismatch reaches the caller as the
        // SecurityException.
        return SecureEnvelope.verifyAndDecrypt(check, key, data);
    }

    public void setCheck(String check) {
        this.check = check;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }
}
