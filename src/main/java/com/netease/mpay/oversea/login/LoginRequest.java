/*
 * Carries the inputs of one login or bind request: the channel, the account, client credentials,
 * the flow type, an optional name/value extra and a list of account parameters. Both factories go
 * through the private constructor, which derives localOnly and hasCredentials once at creation.
 * Nothing recomputes them afterwards, since both fields are plain assignments.
 */
package com.netease.mpay.oversea.login;

import android.text.TextUtils;

import com.netease.mpay.oversea.context.SdkContext;
import com.netease.mpay.oversea.http.request.RequestParam;

import java.util.ArrayList;

public class LoginRequest {

    public final com.netease.mpay.oversea.data.model.LoginType channel;
    public String account;
    public String userName;
    public final String clientId;
    public final String clientSecret;
    public final String extra;
    public final LoginType type;
    public final String extraName;
    public final String extraValue;
    public final boolean enabled;
    public boolean hasCredentials;
    public boolean localOnly;

    public ArrayList<RequestParam> accounts = new ArrayList<>();

    /**
     * channel must be non-null, because channel.isLocalOnly() is called unconditionally and a null
     * channel throws NullPointerException. Note that extraValue comes before extraName in the
     * parameter order.
     */
    private LoginRequest(com.netease.mpay.oversea.data.model.LoginType channel, String account, String clientId, String clientSecret, String extra, boolean enabled, LoginType type, String extraValue, String extraName, ArrayList<RequestParam> accounts) {
        this.channel = channel;
        this.account = account;
        // In local-only mode the supplied account list is not kept
        this.localOnly = SdkContext.getUserSettings().isHydraEnabled() && channel.isLocalOnly();
        // Copies the elements into this request's own list, so later changes to the caller's list
        // do not reach it. A null list leaves the field empty.
        if (accounts != null && !localOnly) {
            this.accounts.addAll(accounts);
        }
        this.clientId = clientId;
        this.clientSecret = clientSecret;
        this.extra = extra;
        // True only when both values are non-empty. Example: clientId "abc" with a null or empty
        // clientSecret gives false.
        this.hasCredentials = !TextUtils.isEmpty(clientId) && !TextUtils.isEmpty(clientSecret);
        this.enabled = enabled;
        this.type = type;
        this.extraValue = extraValue;
        this.extraName = extraName;
    }

    /**
     * Leaves extraValue and extraName null; use createWithBirthday when they are needed.
     */
    public static LoginRequest create(com.netease.mpay.oversea.data.model.LoginType channel, String account, String clientId, String clientSecret, String extra, boolean enabled, LoginType type, ArrayList<RequestParam> accounts) {
        return new LoginRequest(channel, account, clientId, clientSecret, extra, enabled, type, null, null, accounts);
    }

    /**
     * Same as create, except that extraValue and extraName are passed through instead of null.
     */
    public static LoginRequest createWithBirthday(com.netease.mpay.oversea.data.model.LoginType channel, String account, String clientId, String clientSecret, String extra, boolean enabled, LoginType type, String extraValue, String extraName, ArrayList<RequestParam> accounts) {
        return new LoginRequest(channel, account, clientId, clientSecret, extra, enabled, type, extraValue, extraName, accounts);
    }
}
