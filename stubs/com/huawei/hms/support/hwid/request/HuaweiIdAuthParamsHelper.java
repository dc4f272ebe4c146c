/*
 * Stand-in for Huawei HMS's HuaweiIdAuthParamsHelper.
 */
package com.huawei.hms.support.hwid.request;

public class HuaweiIdAuthParamsHelper {
    private boolean idToken;

    public HuaweiIdAuthParamsHelper(HuaweiIdAuthParams base) {
        this.idToken = base.isIdTokenRequested();
    }

    public HuaweiIdAuthParamsHelper setIdToken() {
        idToken = true;
        return this;
    }

    public HuaweiIdAuthParams createParams() {
        return new HuaweiIdAuthParams(idToken);
    }
}
