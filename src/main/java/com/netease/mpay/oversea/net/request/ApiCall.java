package com.netease.mpay.oversea.net.request;

import android.app.Activity;

import com.netease.mpay.oversea.http.request.HttpClient;
import com.netease.mpay.oversea.net.ApiException2;

import org.json.JSONException;

/**
 * A call to the e-mail account service: its HTTP method code (0 GET, 1 POST, 2 PUT) and how it
 * reads the answer.
 */
public interface ApiCall<T> {
    int getMethod();

    /**
     * Either exception can come out of reading the answer, so callers must handle both.
     */
    T parseResponse(Activity activity, HttpClient.HttpResponse response) throws ApiException2, JSONException;
}
