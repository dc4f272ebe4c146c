/*
 * Stand-in for Huawei HMS's HuaweiIdAuthService; see HuaweiIdAuthManager for how it answers.
 */
package com.huawei.hms.support.hwid.service;

import android.content.Intent;

import com.huawei.hmf.tasks.Task;
import com.huawei.hms.support.hwid.HuaweiIdAuthManager;
import com.huawei.hms.support.hwid.request.HuaweiIdAuthParams;
import com.huawei.hms.support.hwid.result.AuthHuaweiId;

public class HuaweiIdAuthService {
    private final HuaweiIdAuthParams params;

    public HuaweiIdAuthService(HuaweiIdAuthParams params) {
        this.params = params;
    }

    /**
     * Unlike in HMS, this intent already carries the decided sign-in outcome.
     */
    public Intent getSignInIntent() {
        return HuaweiIdAuthManager.signInIntent(params);
    }

    public Task<AuthHuaweiId> silentSignIn() {
        return HuaweiIdAuthManager.silentSignIn(params);
    }
}
