/*
 * Wraps HTTP calls described by a request string in RxJava Observables and hands their results
 * back to a JavaScript bridge callback as JSON. Each fetch method parses the string with
 * JsRequest.getObject, runs a synchronous OkHttp call and fills in a JsResponse. Failures are
 * turned into result codes rather than stream errors: -300 when the request string cannot be used,
 * -100 when the device has no network, -400 for other exceptions, and otherwise the HTTP status.
 * createCallbackObserver is the consumer that serializes each emitted JsResponse for the callback.
 */
package app.bridge;

import com.daltenor.trainmoney.MyApp;
import com.daltenor.trainmoney.net.RequestHelper;
import com.daltenor.trainmoney.util.JsonUtils;
import com.webframe.data.JsRequest;
import com.webframe.data.JsResponse;
import com.webframe.data.NativeResponse;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

import java.util.Iterator;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class ApiBridge {
    /**
     * Content type postForm uses when the request type is "json"; in that case the request data is
     * sent verbatim as the body.
     */
    static MediaType JSON_TYPE = MediaType.parse("application/json; charset=utf-8");


    /**
     * Sends a GET to the fixed API host with the request's api path appended, and parses the
     * response body itself as a JsResponse.
     */
    public static Observable<JsResponse> fetchFromHost(String url) {
        return Observable.create(new ObservableOnSubscribe<JsResponse>() {
            @Override
            public void subscribe(ObservableEmitter<JsResponse> emitter) throws Exception {
                // Starts as an empty response so the error branches below have an object to set
                // codes on, even when nothing was fetched.
                JsResponse jsResponse = new JsResponse();
                try {
                    // A null result means the string could not be turned into a request, which is
                    // reported as -300 without any network call.
                    final JsRequest jsRequest = JsRequest.getObject(url);
                    if (jsRequest != null) {
                        Request request = new Request.Builder()
                                .url("http://api.service.example/" + jsRequest.getApi())
                                .build();
                        // execute() is synchronous and blocks the subscribing thread, so the
                        // caller chooses the thread through its scheduler.
                        final Response response = HttpClient
                                .getClient().newCall(request).execute();
                        // The HTTP status is recorded first so that a non-2xx reply still reports
                        // its status when the network is up.
                        jsResponse.setResultCode(response.code());
                        if (response.isSuccessful()) {
                            // The parsed body replaces the object entirely, so the status stored
                            // above is not carried over and the result code comes from the body.
                            jsResponse = JsResponse.getObject(response.body().string());
                        } else if (!HttpClient.isNetworkAvailable(MyApp.getContext())) {
                            jsResponse.setResultCode(-100);
                        }
                        response.close();
                    } else {
                        // 参数错误
                        jsResponse.setResultCode(-300);
                    }
                    // Each subscription emits exactly one JsResponse on the normal path, and one
                    // more only through the catch block.
                    emitter.onNext(jsResponse);
                } catch (Exception e) {
                    // The same network check separates offline failures (-100) from any other
                    // exception (-400), and the exception message is kept for the caller.
                    if (!HttpClient.isNetworkAvailable(MyApp.getContext())) {
                        jsResponse.setResultCode(-100);
                    } else {
                        jsResponse.setResultCode(-400);
                    }
                    jsResponse.setMessage(e.getMessage());
                    emitter.onNext(jsResponse);
                } finally {
                    // Completion is signalled in finally, so the subscriber receives a single
                    // value followed by completion, even after an exception or an early return.
                    emitter.onComplete();
                }
            }
        });
    }


    /**
     * Unlike fetchFromHost, the api value is used as the full URL, and the body is stored unparsed
     * as the response data.
     */
    public static Observable<JsResponse> fetchRaw(String url) {
        return Observable.create(new ObservableOnSubscribe<JsResponse>() {
            @Override
            public void subscribe(ObservableEmitter<JsResponse> emitter) throws Exception {
                // The same instance is kept throughout, so the HTTP status set below stays as the
                // result code on success.
                final JsResponse jsResponse = new JsResponse();
                try {
                    final JsRequest jsRequest = JsRequest.getObject(url);
                    if (jsRequest != null) {
                        Request request = new Request.Builder()
                                .url(jsRequest.getApi())
                                .build();
                        final Response response = HttpClient
                                .getClient().newCall(request).execute();
                        jsResponse.setResultCode(response.code());

                        if (response.isSuccessful()) {
                            jsResponse.setData(response.body().string());
                        } else if (!HttpClient.isNetworkAvailable(MyApp.getContext())) {
                            jsResponse.setResultCode(-100);
                        }
                        response.close();
                    } else {
                        jsResponse.setResultCode(-300);
                    }
                    emitter.onNext(jsResponse);
                } catch (Exception e) {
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
     * POSTs a body that RequestHelper builds from the request data, reads the reply as a
     * NativeResponse, decodes its payload and parses that as the final JsResponse.
     */
    public static Observable<JsResponse> fetchEncrypted(String url) {
        return Observable.create(new ObservableOnSubscribe<JsResponse>() {
            @Override
            public void subscribe(ObservableEmitter<JsResponse> emitter) throws Exception {
                JsResponse finalResponse = new JsResponse();
                try {
                    final JsRequest jsRequest = JsRequest.getObject(url);
                    if (jsRequest != null) {
                        Request request = new Request.Builder()
                                .url("http://api.service.example/" + jsRequest.getApi())
                                .post(RequestHelper.buildSignedBodyFromJson(MyApp.getContext(), jsRequest.getData())).build();

                        final Response response = HttpClient
                                .getClient().newCall(request).execute();

                        finalResponse.setResultCode(response.code());

                        // Only a successful reply is decoded; a body that NativeResponse cannot
                        // parse is reported as -300 on the original object.
                        if (response.isSuccessful()) {
                            NativeResponse nativeResponse = NativeResponse.getObject(response.body().string());
                            if (nativeResponse != null) {
                                finalResponse = JsResponse.getObject(nativeResponse
                                        .getDecodeData(MyApp.getContext()));
                            } else {// 参数错误
                                finalResponse.setResultCode(-300);
                            }
                        } else if (!HttpClient.isNetworkAvailable(MyApp.getContext())) {
                            finalResponse.setResultCode(-100);
                        }
                        response.close();
                    } else {// 参数错误
                        finalResponse.setResultCode(-300);
                    }
                    emitter.onNext(finalResponse);
                } catch (Exception e) {
                    if (!HttpClient.isNetworkAvailable(MyApp.getContext())) {
                        finalResponse.setResultCode(-100);
                    } else {
                        finalResponse.setResultCode(-400);
                    }
                    finalResponse.setMessage(e.getMessage());
                    emitter.onNext(finalResponse);
                } finally {
                    emitter.onComplete();
                }
            }
        });
    }

    /**
     * POSTs to the full URL in the request, either as raw JSON or as a form built from the request
     * data, and returns the body unparsed as data.
     */
    public static Observable<JsResponse> postForm(String url) {
        return Observable.create(new ObservableOnSubscribe<JsResponse>() {
            @Override
            public void subscribe(ObservableEmitter<JsResponse> emitter) throws Exception {
                final JsResponse jsResponse = new JsResponse();
                try {
                    final JsRequest jsRequest = JsRequest.getObject(url);
                    if (jsRequest != null) {
                        Request.Builder builder = new Request.Builder()
                                .url(jsRequest.getApi());
                        // The comparison is case-sensitive, and a null type falls through to the
                        // form branch.
                        if ("json".equals(jsRequest.getType())) {
                            builder.post(RequestBody.create(JSON_TYPE, jsRequest.getData()));
                        } else {
                            FormBody.Builder formBodyBuilder = new FormBody.Builder();
                            // The data must parse into a string-to-string map. A null map aborts
                            // with -300 before any call is made, while an empty map posts an empty
                            // form.
                            Map<String, String> map = JsonUtils.parseStringMapValues(jsRequest.getData());
                            if (map != null) {
                                if (map.keySet().size() > 0) {
                                    for (Iterator<String> iterator = map.keySet().iterator(); iterator.hasNext(); ) {
                                        String next = iterator.next();
                                        formBodyBuilder.add(next, map.get(next));
                                    }
                                }
                                builder.post(formBodyBuilder.build());
                            } else {
                                jsResponse.setResultCode(-300);
                                emitter.onNext(jsResponse);
                                // Returning inside the try still runs the finally block, so
                                // onComplete follows this single -300 emission.
                                return;
                            }
                        }

                        final Response response = HttpClient
                                .getClient().newCall(builder.build()).execute();

                        jsResponse.setResultCode(response.code());

                        if (response.isSuccessful()) {
                            jsResponse.setData(response.body().string());
                        } else if (!HttpClient.isNetworkAvailable(MyApp.getContext())) {
                            jsResponse.setResultCode(-100);
                        }
                        response.close();

                    } else {// 参数错误
                        jsResponse.setResultCode(-300);
                    }
                    emitter.onNext(jsResponse);
                } catch (Exception e) {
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
     * Adapts the fetch Observables to a bridge callback. Each emitted JsResponse is sent as JSON,
     * and a stream error is reported as a -400 response carrying the error message.
     */
    public static io.reactivex.observers.DisposableObserver<JsResponse> createCallbackObserver(final com.github.lzyzsd.jsbridge.CallBackFunction responseCallback) {
        return new io.reactivex.observers.DisposableObserver<JsResponse>() {
            @Override
            public void onComplete() {
            }

            @Override
            public void onNext(JsResponse jsResponse) {
                responseCallback.onCallBack(JsonUtils.toJson(jsResponse));
            }


            @Override
            public void onError(Throwable e) {
                JsResponse jsResponse = new JsResponse(-400, e.getMessage());
                responseCallback.onCallBack(JsonUtils.toJson(jsResponse));
            }
        };
    }
}
