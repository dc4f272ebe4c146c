package com.netease.mpay.oversea.thirdapi;

import com.netease.mpay.oversea.context.SdkContext;
import com.netease.mpay.oversea.data.model.LoginType;

import java.util.ArrayList;
import java.util.List;

/**
 * The Facebook read permissions a login asks for, and that a kept token must still hold.
 */
public class FacebookPermissions {

    /**
     * The permissions the config lists for Facebook; none when it lists none.
     */
    public static List<String> getReadPermissions() {
        List<String> permissions = SdkContext.getUserSettings().getPermissions(LoginType.FACEBOOK);
        // Never null, so callers can use the list without a check. A new empty list is made on
        // each call.
        return permissions != null ? permissions : new ArrayList<String>();
    }
}
