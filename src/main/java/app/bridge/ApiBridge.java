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

import okhttp3.d0;
import okhttp3.e0;
import okhttp3.u;
import okhttp3.y;

public class ApiBridge {
    static y JSON_TYPE = y.b("application/json; charset=utf-8");


    public static Observable<JsResponse> fetchFromHost(String url) {
        return Observable.create(new ObservableOnSubscribe<JsResponse>() {
            @Override
            public void subscribe(ObservableEmitter<JsResponse> emitter) throws Exception {
                JsResponse jsResponse = new JsResponse();
                try {
                    final JsRequest jsRequest = JsRequest.getObject(url);
                    if (jsRequest != null) {
                        okhttp3.c0 request = new okhttp3.c0.a()
                                .c("http://api.service.example/" + jsRequest.getApi())
                                .a();
                        final e0 execute = HttpClient
                                .getClient().a(request).execute();
                        jsResponse.setResultCode(execute.J());
                        if (execute.O()) {
                            final JsResponse result = JsResponse.getObject(execute.F().z());
                            jsResponse = result;
                        } else if (!HttpClient.isNetworkAvailable(MyApp.getContext())) {
                            jsResponse.setResultCode(-100);
                        }
                    } else {
                        // 参数错误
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


    public static Observable<JsResponse> fetchRaw(String url) {
        return Observable.create(new ObservableOnSubscribe<JsResponse>() {
            @Override
            public void subscribe(ObservableEmitter<JsResponse> emitter) throws Exception {
                final JsResponse jsResponse = new JsResponse();
                try {
                    final JsRequest jsRequest = JsRequest.getObject(url);
                    if (jsRequest != null) {
                        okhttp3.c0 request = new okhttp3.c0.a()
                                .c(jsRequest.getApi())
                                .a();
                        final e0 execute = HttpClient
                                .getClient().a(request).execute();
                        jsResponse.setResultCode(execute.J());

                        if (execute.O()) {
                            jsResponse.setData(execute.F().z());
                        } else if (!HttpClient.isNetworkAvailable(MyApp.getContext())) {
                            jsResponse.setResultCode(-100);
                        }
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


    public static Observable<JsResponse> fetchEncrypted(String url) {
        return Observable.create(new ObservableOnSubscribe<JsResponse>() {
            @Override
            public void subscribe(ObservableEmitter<JsResponse> emitter) throws Exception {
                JsResponse finalResponse = new JsResponse();
                try {
                    final JsRequest jsRequest = JsRequest.getObject(url);
                    if (jsRequest != null) {
                        okhttp3.c0 request = new okhttp3.c0.a()
                                .c("http://api.service.example/" + jsRequest.getApi())
                                .c(RequestHelper.buildSignedBodyFromJson(MyApp.getContext(), jsRequest.getData())).a();

                        final e0 execute = HttpClient
                                .getClient().a(request).execute();

                        finalResponse.setResultCode(execute.J());

                        if (execute.O()) {
                            NativeResponse nativeResponse = NativeResponse.getObject(execute.F().z());
                            if (nativeResponse != null) {
                                JsResponse jsResponse = JsResponse.getObject(nativeResponse
                                        .getDecodeData(MyApp.getContext()));
                                finalResponse = jsResponse;
                            } else {// 参数错误
                                finalResponse.setResultCode(-300);
                            }
                        } else if (!HttpClient.isNetworkAvailable(MyApp.getContext())) {
                            finalResponse.setResultCode(-100);
                        }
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

    public static Observable<JsResponse> postForm(String url) {
        return Observable.create(new ObservableOnSubscribe<JsResponse>() {
            @Override
            public void subscribe(ObservableEmitter<JsResponse> emitter) throws Exception {
                final JsResponse jsResponse = new JsResponse();
                try {
                    final JsRequest jsRequest = JsRequest.getObject(url);
                    if (jsRequest != null) {
                        okhttp3.c0.a builder = new okhttp3.c0.a()
                                .c(jsRequest.getApi());
                        if ("json".equals(jsRequest.getType())) {
                            builder.c(d0.a(JSON_TYPE, jsRequest.getData()));
                        } else {
                            u.a formBodyBuilder = new u.a();
                            Map<String, String> map = JsonUtils.parseStringMapValues(jsRequest.getData());
                            if (map != null) {
                                if (map != null && map.keySet().size() > 0) {
                                    for (Iterator<String> iterator = map.keySet().iterator(); iterator.hasNext(); ) {
                                        String next = iterator.next();
                                        formBodyBuilder.a(next, map.get(next));
                                    }
                                }
                                builder.c(formBodyBuilder.a());
                            } else {
                                jsResponse.setResultCode(-300);
                                emitter.onNext(jsResponse);
                                return;
                            }
                        }

                        final e0 execute = HttpClient
                                .getClient().a(builder.a()).execute();

                        jsResponse.setResultCode(execute.J());

                        if (execute.O()) {
                            jsResponse.setData(execute.F().z());
                        } else if (!HttpClient.isNetworkAvailable(MyApp.getContext())) {
                            jsResponse.setResultCode(-100);
                        }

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


    public static io.reactivex.observers.d_2<JsResponse> createCallbackObserver(final com.github.lzyzsd.jsbridge.d_2 responseCallback) {
        return new io.reactivex.observers.d_2<JsResponse>() {
            @Override
            public void onComplete() {
            }

            @Override
            public void onNext(JsResponse jsResponse) {
                responseCallback.a(JsonUtils.toJson(jsResponse));
            }


            @Override
            public void onError(Throwable e) {
                JsResponse jsResponse = new JsResponse(-400, e.getMessage());
                responseCallback.a(JsonUtils.toJson(jsResponse));
            }
        };
    }
}
