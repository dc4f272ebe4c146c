/*
 * Holds the outcome fields shared by every result type and parses replies that carry no data,
 * where errorCode 200 means success.
 */
package com.netease.mpay.oversea.account.api;

import android.text.TextUtils;

import com.netease.mpay.oversea.http.api.ApiResponseBase;

import org.json.JSONObject;

public class ApiResult extends ApiResponseBase {
    public String message;
    public boolean success;
    /**
     * 200 means success; 0 marks a body that could not be parsed.
     */
    public int errorCode = 200;

    public static ApiResult parseResult(String source) {
        ApiResult result = new ApiResult();
        try {
            // An empty body counts as success.
            if (TextUtils.isEmpty(source) || source.equals("\"\"")) {
                result.success = true;
            } else {
                JSONObject json = new JSONObject(source);
                // A JSON object without hydra_error counts as 200 and so as success. For example
                // hydra_error 404 with msg x gives success false and message x.
                result.errorCode = json.optInt("hydra_error", 200);
                if (result.errorCode == 200) {
                    result.success = true;
                } else {
                    result.success = false;
                    result.message = json.optString("msg", "");
                }
            }
        } catch (Exception e) {
            result.success = false;
            result.errorCode = 0;
            result.message = null;
        }
        return result;
    }
}
