package com.netease.mpay.oversea.securemail.response;

import com.netease.mpay.oversea.http.api.ApiResponseBase;

/**
 * The account a security mail restores: the message to confirm, and its user id and token.
 */
public class VerifyCodeResponse extends ApiResponseBase {
    public final String message;
    public final String userId;
    public final String token;

    /**
     * From VerifyEmailCodeRequest, a missing user_id or token fails the parse before this is
     * built.
     */
    public VerifyCodeResponse(String message, String userId, String token) {
        this.message = message;
        this.userId = userId;
        this.token = token;
    }
}
