package com.daltenor.trainmoney;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.provider.Settings;

import com.alibaba.fastjson.JSON;
import com.daltenor.trainmoney.data.model.CRegister;
import com.daltenor.trainmoney.net.ApiClient;
import com.daltenor.trainmoney.net.ApiUrls;
import com.daltenor.trainmoney.net.RequestHelper;
import com.daltenor.trainmoney.net.ResponseCallback;
import com.webframe.data.JsResponse;
import com.webframe.data.NativeResponse;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;

import app.bridge.HttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class NetApiClientTest extends AppTestBase {

    /**
     * Tests move the proxy to a NetHost or to a closed port; without this reset, later tests would
     * keep talking to it.
     */
    @After
    public void backToStandIn() {
        NetHost.proxyTo(server.port());
    }

    /**
     * Hands out::set in as the callback and polls until a response has been stored.
     */
    private static JsResponse call(Consumer<ResponseCallback> request) {
        AtomicReference<JsResponse> out = new AtomicReference<>();
        request.accept(out::set);
        waitUntil(() -> out.get() != null);
        return out.get();
    }

    // Register goes out sealed by SecureEnvelope, the stand-in opens it, its sealed answer is opened by NativeResponse
    @Test
    public void registerTravelsInTheEnvelope() {
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, "net-envelope-1");
        JsResponse r = call(ApiClient::register);
        assertEquals(200, r.getResultCode());
        CRegister reg = JSON.parseObject(r.getData(), CRegister.class);
        assertEquals(server.useridOf("net-envelope-1"), reg.getUserid());
        assertTrue(reg.getUserid() > 0);
    }

    // rule: a tampered answer fails the sign check, and ApiClient's catch turns that into -400
    @Test
    public void tamperedEnvelopeIsRefused() throws Exception {
        // Built by hand, not through ApiClient, so the raw sealed body can be read and then
        // altered.
        Request ask = new Request.Builder().url(ApiUrls.CONFIG_DATA_URL)
                .post(RequestHelper.buildSignedBody(RuntimeEnvironment.getApplication(), null)).build();
        String body;
        try (Response answer = HttpClient.getClient().newCall(ask).execute()) {
            body = answer.body().string();
        }
        NativeResponse sealed = NativeResponse.getObject(body);
        assertEquals(200, JsResponse.getObject(sealed.getDecodeData(null)).getResultCode());
        // Prefixing one character to the sealed data makes decoding fail the sign check.
        sealed.setData("A" + sealed.getData());
        try {
            sealed.getDecodeData(null);
            fail("tampered data accepted");
        } catch (SecurityException expected) {
            assertEquals("The sign invalid", expected.getMessage());
        }
        // Serves the tampered envelope to every request; a hit count of 1 shows that ApiClient
        // sent one request and did not retry.
        try (NetHost host = new NetHost(200, JSON.toJSONString(sealed))) {
            JsResponse r = call(ApiClient::fetchConfig);
            assertEquals(-400, r.getResultCode());
            assertEquals("The sign invalid", r.getMessage());
            assertEquals(1, host.hits.get());
        }
    }

    // rule: ApiClient's results -300 (non-2xx, unreadable envelope), -400 (connection refused), -100 (same, offline)
    @Test
    public void failureCodes() throws Exception {
        try (NetHost host = new NetHost(500, "busy")) {
            // A 500 answer and a 200 whose body is not an envelope both give -300.
            assertEquals(-300, call(ApiClient::fetchConfig).getResultCode());
            host.status = 200;
            host.body = "not an envelope";
            assertEquals(-300, call(ApiClient::fetchConfig).getResultCode());
        }
        NetHost.proxyTo(NetHost.closedPort());
        JsResponse refused = call(ApiClient::fetchConfig);
        assertEquals(-400, refused.getResultCode());
        assertNotNull(refused.getMessage());
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the result is -100, not -400, even though the proxy still points
        // at the closed port, so the network check comes before any connection.
        shadowOf(cm).setActiveNetworkInfo(null);
        assertEquals(-100, call(ApiClient::fetchConfig).getResultCode());
    }

    // rule: cancelAll (a screen closing) leaves later requests working
    @Test
    public void requestAfterCancelAllStillAnswers() {
        // Cancelling with nothing in flight must not stop the next fetch from answering 200.
        ApiClient.cancelAll();
        assertEquals(200, call(ApiClient::fetchConfig).getResultCode());
    }
}
