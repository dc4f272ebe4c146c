/*
 * Builds a request URL, and for some methods a body, then passes them to the subclass's
 * sendRequest and logs the URL, body, status code, response text and elapsed milliseconds.
 * requestWithParams encodes parameter lists itself, while requestWithBody takes an already encoded
 * query string and raw body bytes. Both throw code 4 for an empty host and code 5 for an unknown
 * method before any sendRequest call. Subclasses supply the transport and can turn their own
 * exceptions into codes 6 or 8 through toRequestException.
 */
package com.netease.mpay.oversea.http.request;

import android.text.TextUtils;

import com.netease.mpay.oversea.widget.log.Logger;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;

public abstract class AbstractHttpRequest {

    // httpMethod: 0 = GET (all params in the url), 1 = POST (common params in the url, custom params in the body)
    public HttpClient.HttpResponse requestWithParams(int httpMethod, String host, HashMap<String, String> headers,
            ArrayList<RequestParam> commonParams, ArrayList<RequestParam> customParams, int connTimeout,
            int socketTimeout) throws HttpClient.HttpException {
        if (TextUtils.isEmpty(host)){
            throw new HttpClient.HttpException(4, "the host is null!!!");
        }

        byte[] body = null;
        StringBuilder sb = new StringBuilder(host);
        if (httpMethod == 1){
            if (commonParams != null){
                String commonParamsString = ParamEncoder.encode(commonParams);
                if (!TextUtils.isEmpty(commonParamsString)){
                    sb.append(host.contains("?") ? "&" : "?").append(commonParamsString);
                }
            }

            if (customParams != null && customParams.size() > 0){
                try {
                    body = encodeParams(customParams, "UTF-8");
                }catch (UnsupportedEncodingException e){
                    // An unsupported charset becomes an HttpException with code 1, so callers only
                    // have to handle one exception type.
                    throw new HttpClient.HttpException(1, e.getMessage());
                }
            }
        }else if (httpMethod == 0){
            // When customParams is non-null, the common params are added to that same caller-owned
            // list after its custom entries, so the list holds both sets once this method returns.
            ArrayList<RequestParam> paramList = customParams == null ? new ArrayList<RequestParam>() : customParams;
            if (commonParams != null){
                paramList.addAll(commonParams);
            }
            String paramString = ParamEncoder.encode(paramList);
            if (!TextUtils.isEmpty(paramString)){
                sb.append(host.contains("?") ? "&" : "?").append(paramString);
            }
        }else{
            // Any method value other than 0 or 1, such as 2, is rejected here, before timing
            // starts or anything is sent.
            throw new HttpClient.HttpException(5, httpMethod + " is not a valid request method");
        }

        // Timing starts after URL and body encoding, so the logged cost mostly covers sendRequest.
        long start = System.currentTimeMillis();
        String url = sb.toString();
        HttpClient.HttpResponse response = sendRequest(httpMethod, url, headers, body, connTimeout, socketTimeout);
        // The builder is reused for the log line: the body is appended after the URL with "?" or
        // "&", so the line reads like one full query URL, with the body decoded using the platform
        // default charset.
        sb.setLength(0);
        sb.append(url);
        if (url.contains("?")){
            sb.append(body != null ? "&" + new String(body) : "");
        }else{
            sb.append(body != null ? "?" + new String(body): "");
        }
        sb.append(" \n ").append(response.httpCode).append(" : ").append(new String(response.body));
        sb.append("\n").append("cost:" + (System.currentTimeMillis() - start));
        Logger.log(sb.toString());
        return response;
    }

    // httpMethod 0 and 1 append params to the url; 2 and 3 send the raw body only
    public HttpClient.HttpResponse requestWithBody(int httpMethod, String host, HashMap<String, String> headers, String params, byte[] body, int connTimeout, int
            socketTimeout) throws HttpClient.HttpException {
        if (TextUtils.isEmpty(host)){
            throw new HttpClient.HttpException(4, "the host is null!!!");
        }

        StringBuilder sb = new StringBuilder(host);
        if (httpMethod == 1){
            if (!TextUtils.isEmpty(params)){
                sb.append(host.contains("?") ? "&" : "?").append(params);
            }
        }else if (httpMethod == 0){
            if (!TextUtils.isEmpty(params)){
                sb.append(host.contains("?") ? "&" : "?").append(params);
            }
        }else if(httpMethod != 2 && httpMethod != 3){
            throw new HttpClient.HttpException(5, httpMethod + " is not a valid request method");
        }

        long start = System.currentTimeMillis();
        String url = sb.toString();
        HttpClient.HttpResponse response = sendRequest(httpMethod, url, headers, body, connTimeout, socketTimeout);
        sb.setLength(0);
        sb.append(url);
        if (url.contains("?")){
            sb.append(body != null ? "&" + new String(body) : "");
        }else{
            sb.append(body != null ? "?" + new String(body) : "");
        }
        sb.append(" \n ").append(response.httpCode).append(" : ").append(new String(response.body));
        sb.append("\n").append("cost:" + (System.currentTimeMillis() - start));
        Logger.log(sb.toString());
        return response;
    }

    protected HttpClient.HttpException toRequestException(Exception e){
        // Code 6 is used when ParamEncoder reports offline and code 8 otherwise, letting callers
        // tell a missing network apart from other transport failures.
        int errorCode = ParamEncoder.isOffline() ? 6 : 8;
        return new HttpClient.HttpException(errorCode
            , e.getMessage());
    }

    protected abstract HttpClient.HttpResponse sendRequest(int httpMethod, String url,
            HashMap<String, String> headers, byte[] body, int connTimeout, int
            socketTimeout)
            throws HttpClient.HttpException;

    private byte[] encodeParams(ArrayList<RequestParam> paramList, String charset) throws UnsupportedEncodingException{
        // The body uses the same encoding as a URL query string, turned into bytes in the given
        // charset.
        return ParamEncoder.encode(paramList, charset).getBytes(charset);
    }
}
