package com.netease.mpay.oversea.data.store;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.netease.mpay.oversea.context.SdkSettings;
import com.netease.mpay.oversea.data.AccountLoader;
import com.netease.mpay.oversea.data.model.AccountSession;
import com.netease.mpay.oversea.widget.log.Logger;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps the game's session flags (AccountSession) and the SDK settings of the last run.
 */
public class AccountSessionStore {
    private static final String KEY_SESSION = "session";
    private static final String KEY_SETTINGS = "settings";

    private final SharedPreferences prefs;

    public AccountSessionStore(Context context, String gameId) {
        prefs = AccountLoader.preferences(context, gameId);
    }

    /** The stored flags, or fresh ones. */
    public AccountSession load() {
        try {
            return AccountSession.fromJson(new JSONObject(prefs.getString(KEY_SESSION, "{}")));
        } catch (JSONException e) {
            Logger.log(e);
            return new AccountSession();
        }
    }

    public void save(AccountSession session) {
        try {
            prefs.edit().putString(KEY_SESSION, session.toJson().toString()).apply();
        } catch (JSONException e) {
            Logger.log(e);
        }
    }

    /** The settings saved by the last run, as SdkSettings.restoreState reads them; null on the first open. */
    public static Bundle load(Context context, String gameId) {
        String text = AccountLoader.preferences(context, gameId).getString(KEY_SETTINGS, null);
        if (text == null) {
            return null;
        }
        Bundle state = new Bundle();
        try {
            JSONObject json = new JSONObject(text);
            for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
                String key = keys.next();
                Object value = json.get(key);
                if (value instanceof Boolean) {
                    state.putBoolean(key, (Boolean) value);
                } else if (value instanceof Integer) {
                    state.putInt(key, (Integer) value);
                } else {
                    state.putString(key, String.valueOf(value));
                }
            }
        } catch (JSONException e) {
            Logger.log(e);
            return null;
        }
        return state;
    }

    /** Saves the settings for the next run, which is then no longer the first open. */
    public static void save(Context context, String gameId, SdkSettings settings) {
        Bundle state = new Bundle();
        settings.saveState(state);
        state.putBoolean("is_first_open", false);
        JSONObject json = new JSONObject();
        try {
            for (String key : state.keySet()) {
                json.put(key, state.get(key));
            }
        } catch (JSONException e) {
            Logger.log(e);
            return;
        }
        AccountLoader.preferences(context, gameId).edit().putString(KEY_SETTINGS, json.toString()).apply();
    }
}
