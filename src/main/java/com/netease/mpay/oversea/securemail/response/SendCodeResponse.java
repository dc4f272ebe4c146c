package com.netease.mpay.oversea.securemail.response;

import com.netease.mpay.oversea.http.api.ApiResponseBase;

/**
 * The account's security mail after a checked code (empty when it has none).
 */
public class SendCodeResponse extends ApiResponseBase {
    public final String securityEmail;

    public SendCodeResponse(String securityEmail) {
        // SendEmailCodeRequest never passes null here; a missing field arrives as an empty value.
        this.securityEmail = securityEmail;
    }
}
