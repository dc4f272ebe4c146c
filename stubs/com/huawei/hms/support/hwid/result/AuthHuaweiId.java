/*
 * Stand-in for Huawei HMS's AuthHuaweiId: the signed-in Huawei ID.
 */
package com.huawei.hms.support.hwid.result;

import com.huawei.hms.support.api.entity.auth.Scope;

import java.util.Set;

public class AuthHuaweiId {
    private final String unionId;
    private final String idToken;
    private final Set<Scope> authorizedScopes;

    public AuthHuaweiId(String unionId, String idToken, Set<Scope> authorizedScopes) {
        this.unionId = unionId;
        this.idToken = idToken;
        this.authorizedScopes = authorizedScopes;
    }

    public String getUnionId() {
        return unionId;
    }

    public String getIdToken() {
        return idToken;
    }

    public Set<Scope> getAuthorizedScopes() {
        return authorizedScopes;
    }
}
