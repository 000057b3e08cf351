package com.daltenor.trainmoney.net;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Response;

/**
 * Http Cache Control 拦截器
 */
public class CacheControlInterceptor implements Interceptor {
    // 缓存超时时效 单位秒
    private long maxAgeSeconds = 3 * 24 * 60 * 60;

    public CacheControlInterceptor() {
    }

    public CacheControlInterceptor(long maxAgeSeconds) {
        this.maxAgeSeconds = maxAgeSeconds;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Response originalResponse = chain.proceed(chain.request());
        // header() replaces any server Cache-Control; the default gives max-age=259200, which is
        // three days.
        return originalResponse.newBuilder()
                .removeHeader("pragma")
                .header("Cache-Control", "max-age=" + maxAgeSeconds)
                .build();
    }

}
