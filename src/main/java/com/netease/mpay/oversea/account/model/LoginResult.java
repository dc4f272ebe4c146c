/*
 * Carries the parsed outcome of a login call: user identity, tokens, bound account data and status
 * numbers, all set in one constructor call by LoginQuest.parseLoginResult. Both account-type
 * fields start as UNKNOWN and are set afterwards. selectedAccountType is set by the request that
 * made the login, and currentAccountType by SessionRefresher from the stored account.
 */
package com.netease.mpay.oversea.account.model;

import com.netease.mpay.oversea.data.model.LoginType;
import com.netease.mpay.oversea.http.api.ApiResponseBase;

import java.util.ArrayList;

public class LoginResult extends ApiResponseBase {
    public String userId;
    public String account;
    public LoginType currentAccountType;
    public LoginType selectedAccountType;
    public String loginToken;
    public String token;
    public String securityEmail;
    public String confirmMessage;
    public String boundAccountIds;
    public int notifyGuestBind;
    public ArrayList<LoginType> boundAccountTypes;
    public boolean quickLoginEnabled;
    public int minorStatus;
    public int ageStatus;
    public String remark;

    public LoginResult(String userId, String account, String loginToken, String token,
                       String securityEmail, String confirmMessage, String boundAccountIds,
                       int notifyGuestBind, ArrayList<LoginType> boundAccountTypes,
                       boolean quickLoginEnabled, int minorStatus, int ageStatus) {
        this.currentAccountType=LoginType.UNKNOWN;
        this.selectedAccountType=LoginType.UNKNOWN;
        this.securityEmail = "";
        this.userId = userId;
        this.account = account;
        this.loginToken = loginToken;
        this.token = token;
        this.securityEmail = securityEmail;
        this.confirmMessage = confirmMessage;
        this.boundAccountIds = boundAccountIds;
        this.notifyGuestBind = notifyGuestBind;
        this.boundAccountTypes = boundAccountTypes;
        this.quickLoginEnabled = quickLoginEnabled;
        this.minorStatus = minorStatus;
        this.ageStatus = ageStatus;
    }

    /**
     * Answers false only when minorStatus equals 102; every other value counts as not restricted,
     * including the parser's default of 0.
     */
    public boolean isNotRestricted(){
        return minorStatus != 102;
    }

    /**
     * Returns this so it can be chained right after parsing, as LoginQuest.parseResponse does.
     */
    public LoginResult setSelectedAccountType(LoginType type) {
        selectedAccountType = type;
        return this;
    }
}
