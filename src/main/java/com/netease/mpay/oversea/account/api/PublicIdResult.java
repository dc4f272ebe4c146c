/*
 * Extracts public_id from a lookup reply. Success follows hydra_error, which counts as 200 when
 * absent, so a reply with no public_id still succeeds with an empty id.
 */
package com.netease.mpay.oversea.account.api;

import org.json.JSONObject;

public class PublicIdResult extends ApiResult {
    public String publicId;

    public static PublicIdResult parsePublicId(String source) {
        PublicIdResult result = new PublicIdResult();
        try {
            JSONObject json = new JSONObject(source);
            result.errorCode = json.optInt("hydra_error", 200);
            if (result.errorCode == 200) {
                result.publicId = json.optString("public_id");
                result.success = true;
            } else {
                result.success = false;
                result.message = json.optString("msg", "");
            }
        } catch (Exception e) {
            result.success = false;
            result.errorCode = 0;
            result.message = null;
        }
        return result;
    }
}
