/*
 * Holds one OkHttp client, configured at class load, with helpers that build GET URLs and form or
 * JSON POST bodies and run them synchronously. get, postForm and postJson all go through
 * executeToString, which returns the body text for a successful response and an empty string
 * otherwise. execute instead hands back the raw Response, and buildRequest builds a GET request
 * for it. TLS uses the platform's default trust store and hostname verification. A separate helper
 * reports whether the device has an active network.
 */
package app.bridge;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;

import java.io.IOException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class HttpClient {

    /**
     * Static initialisation calls createSslSocketFactory and createTrustManager before any request
     * can run. Connect times out after 15 seconds and read or write after 20, and failed
     * connections are not retried automatically.
     */
    private static OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(20, TimeUnit.SECONDS)
            .writeTimeout(20, TimeUnit.SECONDS)
            .retryOnConnectionFailure(false)
            .followRedirects(true)
            .followSslRedirects(true)
            .hostnameVerifier(new HostnameVerifier() {
                @Override
                public boolean verify(String s, SSLSession sslSession) {
                    // Delegates to the platform default verifier, so hostname checks match those
                    // of HttpsURLConnection.
                    return HttpsURLConnection.getDefaultHostnameVerifier().verify(s, sslSession);
                }
            })
            .sslSocketFactory(createSslSocketFactory(),createTrustManager())
            .build();

    /**
     * Wraps the trust manager from createTrustManager in a TLS context. Returns null if the
     * protocol is unavailable or the context fails to initialise.
     */
    public static SSLSocketFactory createSslSocketFactory() {
        try {
            SSLContext sc = SSLContext.getInstance("TLS");
            sc.init(null, new TrustManager[]{createTrustManager()}, new SecureRandom());
            return sc.getSocketFactory();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (KeyManagementException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static OkHttpClient getClient() {
        return client;
    }

    // 使用系统默认的证书校验
    public static X509TrustManager createTrustManager() {
        // Passing a null KeyStore makes the factory load the system's default CA certificates. The
        // first X509TrustManager it yields is returned; if there is none, or on any error, the
        // result is null.
        try {
            TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            factory.init((KeyStore) null);
            for (TrustManager manager : factory.getTrustManagers()) {
                if (manager instanceof X509TrustManager) {
                    return (X509TrustManager) manager;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * A null or empty map sends an empty form body. Entries are added in the map's own key order.
     */
    public static String postForm(String url, Map<String, String> param) {

        FormBody.Builder formBuilder = new FormBody.Builder();
        //添加参数
        if (null != param && param.keySet().size() > 0) {
            for (String key : param.keySet()) {
                formBuilder.add(key, param.get(key));
            }
        }

        return executeToString(new Request.Builder().url(url).post(formBuilder.build()).build());
    }

    /**
     * The caller owns the returned Response and must close it. IOException propagates instead of
     * being swallowed.
     */
    public static Response execute(Request request) throws IOException {

        return client.newCall(request).execute();

    }

    public static StringBuffer buildUrl(String url, Map<String, String> param) {

        StringBuffer sb = new StringBuffer(url);

        if (null != param && param.keySet().size() > 0) {

            boolean first = true;

            for (Map.Entry<String, String> entry : param.entrySet()) {

                if (first) {
                    first = false;

                    sb.append("?" + entry.getKey() + "=" + Uri.encode(entry.getValue()));

                } else {

                    sb.append("&" + entry.getKey() + "=" + Uri.encode(entry.getValue()));
                }

            }


        }
        return sb;

    }

    public static String get(String url, Map<String, String> param) {

        StringBuffer sb = buildUrl(url, param);

        return executeToString(new Request.Builder().url(sb.toString()).build());

    }

    /**
     * Runs the call synchronously on the calling thread.
     */
    private static String executeToString(Request request) {

        Response resp = null;

        try {
            resp = client.newCall(request).execute();
            if (resp.isSuccessful()) {

                // The whole body is read into a string before the finally block closes the
                // response.
                return resp.body().string();
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (resp != null) {
                resp.close();
            }
        }
        // Non-2xx statuses and any exception both end here, so callers cannot tell them from an
        // empty body.
        return "";

    }

    /**
     * Builds the same GET request that get sends, without running it, for use with execute.
     */
    public static Request buildRequest(String url, Map<String, String> param) {

        StringBuffer sb = buildUrl(url, param);

        return new Request.Builder().url(sb.toString()).build();

    }

    public static String postJson(String url, String json) {
        // The json string is sent as-is with a UTF-8 JSON content type. It is not parsed or
        // checked.
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json);

        return executeToString(new Request.Builder().url(url).post(body).build());

    }

    /**
     * 检测网络是否可用
     */
    public static boolean isNetworkAvailable(Context context) {
        // Returns false for a null context, no active network or any exception; otherwise it
        // returns NetworkInfo.isAvailable.
        try {
            if (context != null) {
                ConnectivityManager cm = (ConnectivityManager) context
                        .getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo networkInfo = cm.getActiveNetworkInfo();
                if (networkInfo == null) {
                    return false;
                } else {
                    return networkInfo.isAvailable();
                }
            }
        } catch (Exception e) {
        }

        return false;

    }


}
