/*
 * Holds a user-info reply as per-type binding records: a map from login type to nickname and
 * email-verified flag, plus the types in arrival order, a flat list of every bound id and the ids
 * as JSON text. UserInfoQuest fills it through addBinding and by writing accountIds and
 * securityEmail directly. The query methods read only the map and answer false or null for a type
 * with no entry.
 */
package com.netease.mpay.oversea.account.model;

import com.netease.mpay.oversea.data.model.LoginType;
import com.netease.mpay.oversea.http.api.ApiResponseBase;

import java.util.ArrayList;
import java.util.HashMap;

public class AccountBindings extends ApiResponseBase {
    public HashMap<LoginType, BindingInfo> bindingsByType = new HashMap<LoginType, BindingInfo>();
    public ArrayList<LoginType> accountTypes = new ArrayList<LoginType>();
    public ArrayList<String> accountIds = new ArrayList<String>();
    public String bindingsJson = "";
    public String securityEmail = "";

    /**
     * Each call replaces bindingsJson with the text passed in, so the caller hands over the
     * cumulative JSON every time and the last call wins. The map keeps one entry per type.
     */
    public void addBinding(LoginType type, String idsJson, BindingInfo binding) {
        bindingsByType.put(type, binding);
        accountTypes.add(type);
        bindingsJson = idsJson;
    }

    public boolean hasBinding(LoginType loginType) {
        return bindingsByType != null && bindingsByType.get(loginType) != null;
    }

    public boolean isEmailVerified(LoginType type){
        BindingInfo info = (bindingsByType !=null?bindingsByType.get(type):null);
        return (info!=null) && info.emailVerified;
    }

    public String getNickname(LoginType loginType) {
        BindingInfo info = (bindingsByType != null ? bindingsByType.get(loginType) : null);
        return (info != null) ? info.nickname : null;
    }

    public static class BindingInfo {
        public BindingInfo(String nickname, boolean emailVerified) {
            this.nickname = nickname;
            this.emailVerified = emailVerified;
        }

        public String nickname;
        public boolean emailVerified;
    }
}
