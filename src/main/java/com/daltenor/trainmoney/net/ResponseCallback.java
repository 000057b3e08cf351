/*
 * Receives each ApiClient result, success or failure alike, as a JsResponse.
 */
package com.daltenor.trainmoney.net;

import com.webframe.data.JsResponse;

public interface ResponseCallback {
    void onResult(JsResponse jsResponse);
}
