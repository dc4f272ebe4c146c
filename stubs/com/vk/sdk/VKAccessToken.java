/*
 * Stand-in for the VK SDK's VKAccessToken; the current token is kept in memory by VKSdk.
 */
package com.vk.sdk;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

public class VKAccessToken {
    public final String accessToken;
    public final String userId;
    public final String email;
    private final Set<String> scopes;

    VKAccessToken(String accessToken, String userId, String email, String[] scopes) {
        this.accessToken = accessToken;
        this.userId = userId;
        this.email = email;
        this.scopes = new HashSet<>(Arrays.asList(scopes));
    }

    public static VKAccessToken currentToken() {
        return VKSdk.current();
    }

    public boolean hasScope(String scope) {
        return scopes.contains(scope);
    }
}
