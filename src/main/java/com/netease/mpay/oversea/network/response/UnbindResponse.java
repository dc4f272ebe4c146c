package com.netease.mpay.oversea.network.response;

import com.netease.mpay.oversea.data.model.LoginType;
import com.netease.mpay.oversea.http.api.ApiResponseBase;

import java.util.ArrayList;

/**
 * The login types still bound to the account after an unbind.
 */
public class UnbindResponse extends ApiResponseBase {
    /**
     * In the order the server listed them.
     */
    public final ArrayList<LoginType> boundAccountTypes = new ArrayList<>();
}
