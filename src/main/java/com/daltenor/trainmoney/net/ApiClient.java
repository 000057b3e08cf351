/*
 * Sends backend calls as blocking HTTP POSTs on the RxJava io scheduler and hands each result to a
 * ResponseCallback on the Android main thread. Every public method builds a parameter map, picks
 * an endpoint from ApiUrls, wraps it in one of two Observable factories and subscribes with the
 * shared callback observer. The signed factory posts RequestHelper's envelope of common plus call
 * fields and unwraps a NativeResponse, while the plain factory posts a raw form and keeps the raw
 * body. Exceptions inside the factories are caught and turned into negative result codes instead
 * of onError. All subscriptions go into one static CompositeDisposable, so cancelAll drops pending
 * callbacks for every caller at once.
 */
package com.daltenor.trainmoney.net;

import android.content.Context;
import android.text.TextUtils;

import com.daltenor.trainmoney.MyApp;
import com.daltenor.trainmoney.data.model.CWeiXin;
import com.daltenor.trainmoney.util.AppConstants;
import com.daltenor.trainmoney.util.AppUtils;
import com.daltenor.trainmoney.util.PrefsHelper;
import com.webframe.data.JsResponse;
import com.webframe.data.NativeResponse;

import app.bridge.HttpClient;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Request;
import okhttp3.Response;

public class ApiClient {
    /**
     * Shared by every request; clear() disposes the held observers so their callbacks stop, but
     * unlike dispose() it leaves the container usable for later adds.
     */
    private static CompositeDisposable disposables = new CompositeDisposable();

    // Posts the parameters as a plain form and passes the raw body through
    private static Observable<JsResponse> createPlainObservable(final String url, final Map<String, String> params) {
        // The result code starts as the HTTP status. On a 2xx the body string becomes the data;
        // otherwise it is -100 when the device reports no network, else -300. For example, a 404
        // while online yields code -300 and no data.
        return Observable.create(new ObservableOnSubscribe<JsResponse>() {
            @Override
            public void subscribe(ObservableEmitter<JsResponse> emitter) throws Exception {
                JsResponse jsResponse = new JsResponse();
                try {
                    Request request = new Request.Builder()
                            .url(url)
                            .post(RequestHelper.buildFormBody(MyApp.getContext(), params))
                            .build();
                    // execute() blocks the calling thread, which is why every caller subscribes on
                    // Schedulers.io().
                    Response response = HttpClient.getClient().newCall(request).execute();
                    jsResponse.setResultCode(response.code());
                    if (response.isSuccessful()) {
                        jsResponse.setData(response.body().string());
                    } else if (!HttpClient.isNetworkAvailable(MyApp.getContext())) {
                        jsResponse.setResultCode(-100);
                    } else {
                        jsResponse.setResultCode(-300);
                    }
                    response.close();
                    emitter.onNext(jsResponse);
                } catch (Exception e) {
                    // Any exception, such as a connect failure or an unreadable body, maps to -100
                    // when offline and to -400 otherwise, with the exception message attached.
                    if (!HttpClient.isNetworkAvailable(MyApp.getContext())) {
                        jsResponse.setResultCode(-100);
                    } else {
                        jsResponse.setResultCode(-400);
                    }
                    jsResponse.setMessage(e.getMessage());
                    emitter.onNext(jsResponse);
                } finally {
                    // The finally block completes the stream on both the success path and the
                    // failure path.
                    emitter.onComplete();
                }
            }
        });
    }

    // Posts the signed common parameters and decodes the wrapped response
    private static Observable<JsResponse> createSignedObservable(final String url, final Map<String, String> params) {
        // Has the same shape as the plain factory, but the body is RequestHelper's signed
        // envelope. A successful body is parsed as a NativeResponse, decoded with the app context
        // and parsed again into the JsResponse that is emitted.
        return Observable.create(new ObservableOnSubscribe<JsResponse>() {
            @Override
            public void subscribe(ObservableEmitter<JsResponse> emitter) throws Exception {
                JsResponse jsResponse = new JsResponse();
                try {
                    Request request = new Request.Builder().url(url)
                            .post(RequestHelper.buildSignedBody(MyApp.getContext(), params))
                            .build();
                    Response response = HttpClient.getClient().newCall(request).execute();
                    jsResponse.setResultCode(response.code());
                    if (response.isSuccessful()) {
                        NativeResponse nativeResponse = NativeResponse.getObject(response.body().string());
                        if (nativeResponse != null) {
                            // This replaces the object that held the HTTP status, so the emitted
                            // result code is whatever the decoded payload carries, not 200.
                            jsResponse = JsResponse.getObject(nativeResponse.getDecodeData(MyApp.getContext()));
                        } else {
                            // -300 here marks a 2xx body that NativeResponse.getObject returned
                            // null for.
                            jsResponse.setResultCode(-300);
                        }
                    } else {
                        if (!HttpClient.isNetworkAvailable(MyApp.getContext())) {
                            jsResponse.setResultCode(-100);
                        } else {
                            jsResponse.setResultCode(-300);
                        }
                    }
                    response.close();
                    emitter.onNext(jsResponse);
                } catch (Exception e) {
                    // Uses the same mapping as the plain factory: -100 when offline, -400
                    // otherwise, with the exception message attached.
                    if (!HttpClient.isNetworkAvailable(MyApp.getContext())) {
                        jsResponse.setResultCode(-100);
                    } else {
                        jsResponse.setResultCode(-400);
                    }
                    jsResponse.setMessage(e.getMessage());
                    emitter.onNext(jsResponse);
                } finally {
                    emitter.onComplete();
                }
            }
        });
    }

    /**
     * Adapts the stream to the callback, and a null callback makes the request fire-and-forget.
     * onError is reported as a -400 JsResponse carrying the throwable's message, so callers see
     * the same shape as a caught exception.
     */
    private static DisposableObserver<JsResponse> createCallbackObserver(final ResponseCallback callback) {
        return new DisposableObserver<JsResponse>() {
            @Override
            public void onNext(JsResponse jsResponse) {
                if (callback != null) {
                    callback.onResult(jsResponse);
                }
            }

            @Override
            public void onError(Throwable e) {
                if (callback != null) {
                    JsResponse response = new JsResponse(-400, e.getMessage());
                    callback.onResult(response);
                }
            }

            @Override
            public void onComplete() {
            }
        };
    }

    /**
     * Drops every in-flight request started through this class, whichever caller started it, so
     * results arriving afterwards are not delivered.
     */
    public static void cancelAll() {
        if (!disposables.isDisposed()) {
            disposables.clear();
        }
    }

    /**
     * Sends user type 3 with the name, openid, uid as the token and icon URL of the given CWeiXin,
     * plus the confirm flag as "1" or "0". It shares LOGIN_URL with loginByPhone, which sends type
     * 2 instead.
     */
    public static void loginWeiXin(CWeiXin weiXin, boolean duoGouConfirm, ResponseCallback callback) {
        Map<String, String> params = new HashMap<>();
        params.put(RequestHelper.USER_TYPE, "3");
        params.put(RequestHelper.USER_NAME, weiXin.getName());
        params.put(RequestHelper.OPEN_ID, weiXin.getOpenid());
        params.put(RequestHelper.USER_TOKEN, weiXin.getUid());
        params.put(RequestHelper.USER_URL, weiXin.getIconurl());
        params.put(RequestHelper.USER_CONFIRM, duoGouConfirm ? "1" : "0");

        disposables.add(createSignedObservable(ApiUrls.LOGIN_URL, params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(createCallbackObserver(callback))
        );
    }

    /**
     * Sends the same fields as loginWeiXin minus the confirm flag, posted to UP_VTY_USER_URL.
     */
    public static void upgradeWeiXinUser(CWeiXin weiXin, ResponseCallback callback) {
        Map<String, String> params = new HashMap<>();
        params.put(RequestHelper.USER_TYPE, "3");
        params.put(RequestHelper.USER_NAME, weiXin.getName());
        params.put(RequestHelper.OPEN_ID, weiXin.getOpenid());
        params.put(RequestHelper.USER_TOKEN, weiXin.getUid());
        params.put(RequestHelper.USER_URL, weiXin.getIconurl());

        disposables.add(createSignedObservable(ApiUrls.UP_VTY_USER_URL, params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(createCallbackObserver(callback))
        );
    }

    /**
     * Sends type 2, with the code argument under USER_NUM and the phone under USER_TEL, to the
     * same LOGIN_URL as loginWeiXin.
     */
    public static void loginByPhone(String phone, String code, boolean duoGouConfirm, ResponseCallback callback) {
        Map<String, String> params = new HashMap<>();
        params.put(RequestHelper.USER_TYPE, "2");
        params.put(RequestHelper.USER_NUM, code);
        params.put(RequestHelper.USER_TEL, phone);
        params.put(RequestHelper.USER_CONFIRM, duoGouConfirm ? "1" : "0");

        disposables.add(createSignedObservable(ApiUrls.LOGIN_URL, params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(createCallbackObserver(callback))
        );
    }

    public static void upgradePhoneUser(String phone, String code, ResponseCallback callback) {
        Map<String, String> params = new HashMap<>();
        params.put(RequestHelper.USER_TYPE, "2");
        params.put(RequestHelper.USER_NUM, code);
        params.put(RequestHelper.USER_TEL, phone);

        disposables.add(createSignedObservable(ApiUrls.UP_VTY_USER_URL, params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(createCallbackObserver(callback))
        );
    }

    public static void bindCode(String code, ResponseCallback callback) {
        Map<String, String> params = new HashMap<>();
        params.put(RequestHelper.USER_CODE, code);

        disposables.add(createSignedObservable(ApiUrls.BIND_CODE_URL, params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(createCallbackObserver(callback))
        );
    }

    public static void sendSms(String phone, ResponseCallback callback) {
        Map<String, String> params = new HashMap<>();
        params.put(RequestHelper.USER_TEL, phone);

        disposables.add(createSignedObservable(ApiUrls.SEND_MSG_URL, params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(createCallbackObserver(callback))
        );
    }

    /**
     * Numbers are sent as decimal strings: gold 50 and type 2 become "50" and "2".
     */
    public static void reportGold(int gold, int type, ResponseCallback callback) {
        Map<String, String> params = new HashMap<>();
        params.put(RequestHelper.USER_GOLD, "" + gold);
        params.put(RequestHelper.TYPE, "" + type);

        disposables.add(createSignedObservable(ApiUrls.REPOR_GOLD_URL, params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(createCallbackObserver(callback))
        );
    }

    /**
     * Passing null params sends only buildCommonParams inside the envelope. openSign, fetchConfig,
     * checkSelfUpdate and fetchActivityThree do the same against their own endpoints.
     */
    public static void register(ResponseCallback callback) {
        disposables.add(createSignedObservable(ApiUrls.REGISTER_URL, null)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(createCallbackObserver(callback))
        );
    }

    public static void openSign(ResponseCallback callback) {
        disposables.add(createSignedObservable(ApiUrls.OPEN_SIGN_URL, null)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(createCallbackObserver(callback))
        );
    }

    public static void fetchConfig(ResponseCallback callback) {
        disposables.add(createSignedObservable(ApiUrls.CONFIG_DATA_URL, null)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(createCallbackObserver(callback))
        );
    }

    public static void checkSelfUpdate(ResponseCallback callback) {
        disposables.add(createSignedObservable(ApiUrls.SELF_UPDATE_URL, null)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(createCallbackObserver(callback))
        );
    }

    public static void fetchActivityThree(ResponseCallback callback) {
        disposables.add(createSignedObservable(ApiUrls.ACTIVITY_THREE_URL, null)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(createCallbackObserver(callback))
        );
    }

    public static void sendFeedback(String contact, String content, ResponseCallback callback) {
        Map<String, String> params = new HashMap<>();
        params.put(RequestHelper.CONTACT, contact);
        params.put(RequestHelper.CONTENT, content);

        disposables.add(createSignedObservable(ApiUrls.ADD_FEEDBACK_URL, params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(createCallbackObserver(callback))
        );
    }

    /**
     * Reports only when the device is online and AppUtils says activation is not yet reported;
     * otherwise nothing is sent and the callback is never called. This method does not record the
     * report itself. It uses the plain form post, so the callback gets the raw body rather than a
     * decoded payload.
     */
    public static void reportActive(Context context, ResponseCallback callback) {
        if (HttpClient.isNetworkAvailable(context) && !AppUtils.isActiveReported(context)) {
            Map<String, String> params = RequestHelper.buildDeviceParams(context);
            disposables.add(createPlainObservable(ApiUrls.ACTIVE_URL, params)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeWith(createCallbackObserver(callback))
            );
        }
    }

    /**
     * Posts only when online and the stored NEXT_REPORT_KEY value equals AppUtils.getDayTime()
     * ignoring case. A missing or empty stored value, or any other day, sends nothing and leaves
     * the callback uncalled. Nothing here updates the stored date, so two calls on the matching
     * day post twice.
     */
    public static void reportRetention(Context context, ResponseCallback callback) {
        if (HttpClient.isNetworkAvailable(context)) {
            String date = PrefsHelper.getString(context, AppConstants.NEXT_REPORT_KEY, null);
            if (!TextUtils.isEmpty(date)) {
                if (AppUtils.getDayTime().equalsIgnoreCase(date)) {
                    Map<String, String> params = RequestHelper.buildDeviceParams(context);
                    disposables.add(createPlainObservable(ApiUrls.RETENTION_URL, params)
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribeWith(createCallbackObserver(callback))
                    );
                }
            }
        }
    }
}
