package com.netease.mpay.oversea.request.response;

import com.netease.mpay.oversea.http.api.ApiResponseBase;

/**
 * The account server's answer to a role-info sync: the role it now keeps for the user.
 */
public class RoleInfoResponse extends ApiResponseBase {
    /**
     * Read from role_id, and set on every successful answer.
     */
    public final String roleId;

    public RoleInfoResponse(String roleId) {
        this.roleId = roleId;
    }
}
