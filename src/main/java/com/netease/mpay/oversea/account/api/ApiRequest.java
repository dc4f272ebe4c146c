/*
 * Base for the account API calls. Subclasses fix the path, method code and response parser, and
 * may add body fields and headers. execute builds the URL from base plus path and takes headers
 * from getHeaders. It has encodeBody gather the fields through prepareParams and getParams and
 * write them as one JSON object. It sends this through HttpClient.request with the shared timeouts
 * and hands the response to parseResponse. HTTP and JSON failures become a network-error
 * ApiException2.
 */
package com.netease.mpay.oversea.account.api;

import android.app.Activity;
import android.content.Context;

import com.netease.mpay.oversea.GameLanguage;
import com.netease.mpay.oversea.context.SdkContext;
import com.netease.mpay.oversea.net.ApiException2;
import com.netease.mpay.oversea.error.ErrorInfo;
import com.netease.mpay.oversea.net.request.ApiCall;
import com.netease.mpay.oversea.http.request.HttpClient;
import com.netease.mpay.oversea.http.request.HttpConstants;
import com.netease.mpay.oversea.http.request.RequestParam;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class ApiRequest<T> implements ApiCall<T> {
    private String path;
    private String apiKey;
    private String baseUrl;
    /**
     * Filled by subclass builder methods or getParams overrides before execute runs, then read by
     * encodeBody.
     */
    protected ArrayList<RequestParam> params;

    public ApiRequest(String apiBase, String apiKey, String path) {
        this.path = path;
        this.apiKey = apiKey;
        this.baseUrl = apiBase;
        params = new ArrayList<>();
    }

    public ArrayList<RequestParam> prepareParams(Context context) {
        // Called for its side effect so a subclass can append fields lazily; the list returned is
        // the field itself.
        getParams();
        return params;
    }

    public ArrayList<RequestParam> getParams() {
        return params;
    }

    // Falls back to English for languages the API does not support.
    protected String getAcceptLanguage() {
        GameLanguage language = SdkContext.getInstance().getLanguage();
        switch (language) {
            case ZH_CN:
            case DE:
            case PT:
            case ES:
            case EN:
                // For example ZH_CN returns its own code, while any language not listed falls
                // through to EN.
                return language.getLanguage();
        }
        return GameLanguage.EN.getLanguage();
    }

    public String getUrl() {
        return baseUrl + path;
    }

    public HashMap<String, String> getHeaders(Context context) {
        HashMap<String, String> headers = new HashMap<>();
        headers.put("X-Hydra-API-Key", apiKey);
        // Sent on every request, even when the body is null.
        headers.put("Content-Type", "application/x-ag-json");
        return headers;
    }

    public T execute(Activity activity) throws ApiException2 {
        try {
            return parseResponse(activity, HttpClient.request(getMethod(), getUrl(), getHeaders(activity), null, encodeBody(activity), HttpConstants.CONNECT_TIMEOUT, HttpConstants.READ_TIMEOUT));
        } catch (HttpClient.HttpException | JSONException e) {
            // The caught exception's details are dropped; callers only see the network error code.
            throw new ApiException2.ApiErrorWrapper(new ErrorInfo(ErrorInfo.NETWORK_ERROR, null));
        }
    }

    // Values that parse as JSON objects are nested, the rest are sent as strings.
    private byte[] encodeBody(Context context) throws JSONException {
        prepareParams(context);
        // With no fields the body is null rather than an empty JSON object.
        if(params != null && !params.isEmpty()){
            JSONObject body = new JSONObject();
            for (RequestParam param : params) {
                String value = param.getValue();
                try {
                    // For example a recovery value holding an email and code object is nested as a
                    // JSON object, while a plain token fails to parse and is put as text. A null
                    // value is dropped by putOpt.
                    body.putOpt(param.getKey(), new JSONObject(value));
                } catch (Exception e) {
                    body.putOpt(param.getKey(), value);
                }
            }
            // getBytes uses the platform default charset.
            return body.toString().getBytes();
        } else {
            return null;
        }
    }
}
