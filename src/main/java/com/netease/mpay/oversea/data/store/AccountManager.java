package com.netease.mpay.oversea.data.store;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.netease.mpay.oversea.data.AccountLoader;
import com.netease.mpay.oversea.login2.AccountSession;
import com.netease.mpay.oversea.widget.log.Logger;

import java.util.LinkedHashMap;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * The e-mail account service's sessions of a game, by account id, kept in the game's
 * SharedPreferences. Each instance reads them when made.
 */
public class AccountManager {
    private static final String KEY_SESSIONS = "hydra_sessions";

    private final SharedPreferences prefs;
    private final LinkedHashMap<String, AccountSession> sessions = new LinkedHashMap<>();

    private AccountManager(Context context, String gameId) {
        prefs = AccountLoader.preferences(context, gameId);
        try {
            JSONArray array = new JSONArray(prefs.getString(KEY_SESSIONS, "[]"));
            for (int i = 0; i < array.length(); i++) {
                AccountSession session = AccountSession.parse(array.optString(i));
                if (session != null) {
                    sessions.put(session.accountId, session);
                }
            }
        } catch (JSONException e) {
            Logger.log(e);
        }
    }

    public static AccountManager getInstance(Context context, String gameId) {
        return new AccountManager(context, gameId);
    }

    /** Null for an unknown or empty account id. */
    public synchronized AccountSession findSession(String accountId) {
        return TextUtils.isEmpty(accountId) ? null : sessions.get(accountId);
    }

    /** A session without an account id is not kept. */
    public synchronized void save(AccountSession session) {
        if (session == null || TextUtils.isEmpty(session.accountId)) {
            return;
        }
        sessions.put(session.accountId, session);
        write();
    }

    public synchronized void remove(String accountId) {
        if (sessions.remove(accountId) != null) {
            write();
        }
    }

    private void write() {
        JSONArray array = new JSONArray();
        for (AccountSession session : sessions.values()) {
            String json = session.toJson();
            if (json != null) {
                array.put(json);
            }
        }
        prefs.edit().putString(KEY_SESSIONS, array.toString()).apply();
    }
}
