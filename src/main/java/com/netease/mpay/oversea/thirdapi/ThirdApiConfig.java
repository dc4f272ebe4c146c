package com.netease.mpay.oversea.thirdapi;

import com.netease.mpay.oversea.context.SdkContext;
import com.netease.mpay.oversea.data.model.LoginType;

import java.util.List;

/**
 * Channel sign-in options taken from the game's server config.
 */
public class ThirdApiConfig {

    /**
     * Google sign-in asks for the e-mail address when the config lists the "email" permission
     * for Google.
     */
    public static boolean shouldRequestEmail() {
        List<String> permissions = SdkContext.getUserSettings().getPermissions(LoginType.GOOGLE);
        // contains uses equals, so the match is exact and case-sensitive. No list means false.
        return permissions != null && permissions.contains("email");
    }
}
