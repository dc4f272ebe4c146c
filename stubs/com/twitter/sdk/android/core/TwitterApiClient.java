/*
 * Stand-in for Twitter Kit's TwitterApiClient: Retrofit services of the REST API, each request
 * signed with the session's OAuth 1.0a token; answers come back on the main thread. The API's
 * address is this stand-in's setting, the system property standin.twitter.api (the stand-in
 * server's /twitter/ route); unset, it is a placeholder host that nothing serves.
 */
package com.twitter.sdk.android.core;

import android.os.Handler;
import android.os.Looper;

import com.twitter.sdk.android.core.internal.oauth.OAuth1aHeaders;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import retrofit2.Retrofit;

public class TwitterApiClient {
    public static final String API_URL_PROPERTY = "standin.twitter.api";
    private static final String PLACEHOLDER_URL = "https://api.twitter.example/";

    private final Map<Class<?>, Object> services = new ConcurrentHashMap<>();
    private final Retrofit retrofit;

    public TwitterApiClient(final TwitterSession session) {
        final TwitterAuthConfig authConfig = TwitterCore.getInstance().getAuthConfig();
        OkHttpClient client = new OkHttpClient.Builder().addInterceptor(chain -> {
            Request request = chain.request();
            Map<String, String> form = new HashMap<>();
            if (request.body() instanceof FormBody) {
                FormBody body = (FormBody) request.body();
                for (int i = 0; i < body.size(); i++) {
                    form.put(body.name(i), body.value(i));
                }
            }
            String auth = new OAuth1aHeaders().getAuthorizationHeader(authConfig, session.getAuthToken(), null,
                    request.method(), request.url().toString(), form);
            return chain.proceed(request.newBuilder().header("Authorization", auth).build());
        }).build();
        Handler main = new Handler(Looper.getMainLooper());
        retrofit = new Retrofit.Builder().baseUrl(System.getProperty(API_URL_PROPERTY, PLACEHOLDER_URL))
                .client(client).callbackExecutor(main::post).build();
    }

    /** The Retrofit implementation of a service interface, made once per client. */
    @SuppressWarnings("unchecked")
    protected <T> T getService(Class<T> cls) {
        return (T) services.computeIfAbsent(cls, retrofit::create);
    }
}
