/*
 * Login request to the hydra endpoint, built on LoginQuest. It adds the account type, the access
 * token and, for guest logins, the account name to the base parameters, and it tags the parsed
 * result with the session's account id. Every extra value is captured in the constructor from the
 * session, the base's loginData channel and the LoginRequest.
 */
package com.netease.mpay.oversea.login.hydra;

import android.content.Context;
import android.text.TextUtils;

import com.netease.mpay.oversea.data.model.LoginType;
import com.netease.mpay.oversea.login.LoginRequest;
import com.netease.mpay.oversea.account.model.LoginResult;
import com.netease.mpay.oversea.account.quest.LoginQuest;
import com.netease.mpay.oversea.http.request.RequestParam;
import com.netease.mpay.oversea.http.request.StringParam;
import com.netease.mpay.oversea.login2.AccountSession;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class HydraLoginRequest extends LoginQuest {
    private AccountSession loginInfo;
    private String accessToken;
    private String accountType;
    private String accountName;

    public HydraLoginRequest(String uuid, AccountSession loginInfo, LoginRequest loginRequest) {
        super(uuid, loginRequest, "/api/users/login/v2/hydra");
        this.loginInfo = loginInfo;
        // The access token is null when no session is given.
        accessToken = null == loginInfo ? null : loginInfo.accessToken;
        // The channel id is sent as a decimal string; for example, id 7 becomes "7".
        accountType = String.valueOf(loginData.channel.getId());
        accountName = loginRequest.account;
    }

    @Override
    protected LoginResult parseResponse(Context context, JSONObject response) throws JSONException {
        LoginResult result = super.parseResponse(context, response);
        // remark is taken from the session passed to the constructor, not from the server
        // response.
        result.remark = loginInfo.accountId;
        return result;
    }

    @Override
    protected ArrayList<RequestParam> buildParams(Context context) {
        ArrayList<RequestParam> params = super.buildParams(context);
        params.add(new StringParam("account_type", accountType));
        params.add(new StringParam("access_token", accessToken));

        // The account name is sent only for the GUEST channel and only when it is non-empty.
        if( !TextUtils.isEmpty(accountName) && LoginType.GUEST == loginData.channel ) {
            params.add(new StringParam("account", accountName));
        }

        return params;
    }
}
