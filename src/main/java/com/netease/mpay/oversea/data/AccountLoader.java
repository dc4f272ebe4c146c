/*
 * Keeps every record as JSON text under a fixed key in one SharedPreferences file per game id.
 * Single records go through Store subclasses that parse on load and serialize on save. The
 * quick-login list and the profiles are JSON arrays, read and rewritten whole on every change.
 * Each accessor builds a new store with no cache, so every read goes to the preferences. Saving
 * through userStore also records the last login type and moves the account to the front of the
 * quick-login list. Writes use apply(), so they show in memory at once and reach disk later;
 * unreadable text is logged and read as absent or empty.
 */
package com.netease.mpay.oversea.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.netease.mpay.oversea.data.model.HostRecord;
import com.netease.mpay.oversea.data.model.LoginType;
import com.netease.mpay.oversea.data.profile.AccountProfile;
import com.netease.mpay.oversea.storage.model.AccountInfo;
import com.netease.mpay.oversea.storage.model.AccountInfo2;
import com.netease.mpay.oversea.widget.log.Logger;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.function.Consumer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The game's records on this device, kept as JSON in the game's SharedPreferences: the device id,
 * the current account, the quick-login list, the last login type, the role profiles and the
 * speed test's host.
 */
public class AccountLoader {
    private static final String KEY_DEVICE = "device";
    private static final String KEY_USER = "user";
    private static final String KEY_QUICK_LOGIN = "quick_login";
    private static final String KEY_LAST_LOGIN_TYPE = "last_login_type";
    private static final String KEY_PROFILES = "profiles";
    private static final String KEY_HOST = "host";

    /**
     * Every store this loader makes shares it, so they all read and write the same file.
     */
    private final SharedPreferences prefs;

    public AccountLoader(Context context, String gameId) {
        prefs = preferences(context, gameId);
    }

    /** The preferences file of a game; the other stores of the game use it too. */
    public static SharedPreferences preferences(Context context, String gameId) {
        // The application context is used, and each game id gets its own file; the same id always
        // reopens that file.
        return context.getApplicationContext().getSharedPreferences("netease_mpay_oversea_" + gameId, Context.MODE_PRIVATE);
    }

    /** One JSON record under one key. */
    public abstract static class Store<T> {
        private final SharedPreferences prefs;
        private final String key;

        Store(SharedPreferences prefs, String key) {
            this.prefs = prefs;
            this.key = key;
        }

        protected abstract JSONObject toJson(T value) throws JSONException;

        protected abstract T fromJson(JSONObject json) throws JSONException;

        /** Null when nothing (readable) is stored. */
        public T load() {
            String text = prefs.getString(key, null);
            // A missing or empty value counts as absent, so no parse is attempted.
            if (TextUtils.isEmpty(text)) {
                return null;
            }
            try {
                return fromJson(new JSONObject(text));
            } catch (JSONException e) {
                Logger.log(e);
                return null;
            }
        }

        public void save(T value) {
            try {
                // If toJson throws, the write is skipped and the earlier value stays; the
                // subclasses here call value.toJson(), so value must not be null.
                prefs.edit().putString(key, toJson(value).toString()).apply();
            } catch (JSONException e) {
                Logger.log(e);
            }
        }

        public void clear() {
            // After this, load() returns null.
            prefs.edit().remove(key).apply();
        }
    }

    /** The quick-login list: accounts that signed in on this device, the latest first. */
    public class QuickLoginStore {
        public ArrayList<AccountInfo2> list() {
            ArrayList<AccountInfo2> accounts = new ArrayList<>();
            JSONArray array = readArray(KEY_QUICK_LOGIN);
            for (int i = 0; i < array.length(); i++) {
                // Entries that are not JSON objects are skipped.
                JSONObject json = array.optJSONObject(i);
                if (json != null) {
                    accounts.add(AccountInfo2.fromJson(json));
                }
            }
            return accounts;
        }

        /** Null for an unknown user. */
        public AccountInfo2 findByUserId(String userId) {
            // The list is latest first, so the newest matching entry wins.
            for (AccountInfo2 account : list()) {
                if (TextUtils.equals(account.userId, userId)) {
                    return account;
                }
            }
            return null;
        }

        /** Puts the account first, replacing its older entry. */
        public void save(AccountInfo2 account) {
            ArrayList<AccountInfo2> accounts = list();
            // Every entry with this id is dropped before the insert: saving A into [B, A, C] gives
            // [A, B, C].
            removeUser(accounts, account.userId);
            accounts.add(0, account);
            write(accounts);
        }

        public void remove(String userId) {
            ArrayList<AccountInfo2> accounts = list();
            removeUser(accounts, userId);
            write(accounts);
        }

        /**
         * TextUtils.equals treats two nulls as equal, so a null id removes the entries whose id is
         * null.
         */
        private void removeUser(ArrayList<AccountInfo2> accounts, String userId) {
            for (Iterator<AccountInfo2> it = accounts.iterator(); it.hasNext(); ) {
                if (TextUtils.equals(it.next().userId, userId)) {
                    it.remove();
                }
            }
        }

        private void write(ArrayList<AccountInfo2> accounts) {
            JSONArray array = new JSONArray();
            try {
                for (AccountInfo2 account : accounts) {
                    array.put(account.toJson());
                }
            } catch (JSONException e) {
                // One failing account aborts the whole write and leaves the stored list as it was.
                Logger.log(e);
                return;
            }
            prefs.edit().putString(KEY_QUICK_LOGIN, array.toString()).apply();
        }
    }

    /** The role profiles, one per user. */
    public class ProfileStore {
        /** A user with no stored profile gets an empty one; an empty user id gives null. */
        public AccountProfile findByUserId(String userId) {
            // A null or empty id gives null, not an empty profile.
            if (TextUtils.isEmpty(userId)) {
                return null;
            }
            JSONArray array = readArray(KEY_PROFILES);
            for (int i = 0; i < array.length(); i++) {
                JSONObject json = array.optJSONObject(i);
                // optString gives "" for a missing user_id, so such entries never match a
                // non-empty id.
                if (json != null && userId.equals(json.optString("user_id"))) {
                    return AccountProfile.fromJson(json);
                }
            }
            // This fresh profile is not stored until it is passed to save.
            return new AccountProfile(userId);
        }

        public void save(AccountProfile profile) {
            JSONArray array = readArray(KEY_PROFILES);
            JSONArray kept = new JSONArray();
            try {
                for (int i = 0; i < array.length(); i++) {
                    JSONObject json = array.optJSONObject(i);
                    // Other users' entries keep their order and the saved one goes last: saving A
                    // into [A, B] gives [B, A]; entries that are not objects are dropped.
                    if (json != null && !TextUtils.equals(profile.userId, json.optString("user_id"))) {
                        kept.put(json);
                    }
                }
                kept.put(profile.toJson());
            } catch (JSONException e) {
                Logger.log(e);
                return;
            }
            prefs.edit().putString(KEY_PROFILES, kept.toString()).apply();
        }
    }

    public Store<AccountInfo> deviceStore() {
        return new Store<AccountInfo>(prefs, KEY_DEVICE) {
            @Override
            protected JSONObject toJson(AccountInfo value) throws JSONException {
                return value.toJson();
            }

            @Override
            protected AccountInfo fromJson(JSONObject json) {
                return AccountInfo.fromJson(json);
            }
        };
    }

    /**
     * The current account. Saving it also makes its type the last login type and puts it first in
     * the quick-login list; clearing it leaves both.
     */
    public Store<AccountInfo2> userStore() {
        return new Store<AccountInfo2>(prefs, KEY_USER) {
            @Override
            protected JSONObject toJson(AccountInfo2 value) throws JSONException {
                return value.toJson();
            }

            @Override
            protected AccountInfo2 fromJson(JSONObject json) {
                return AccountInfo2.fromJson(json);
            }

            @Override
            public void save(AccountInfo2 value) {
                super.save(value);
                // A null login type leaves the previous last login type in place.
                if (value.loginType != null) {
                    prefs.edit().putInt(KEY_LAST_LOGIN_TYPE, value.loginType.getCode()).apply();
                }
                // Keeps the current account at the front of the quick-login list after every save.
                quickLoginStore().save(value);
            }
        };
    }

    /** Changes the current account and stores it again, when it is this user's. */
    public void updateUser(String userId, Consumer<AccountInfo2> change) {
        AccountInfo2 current = userStore().load();
        // With no current account, or with a different user, nothing changes.
        if (current != null && TextUtils.equals(current.userId, userId)) {
            change.accept(current);
            // Saving through userStore also refreshes this account's quick-login entry and moves
            // it to the front.
            userStore().save(current);
        }
    }

    public QuickLoginStore quickLoginStore() {
        return new QuickLoginStore();
    }

    /** UNKNOWN before any login. */
    public LoginType getLastLoginType() {
        // Stored as the type's integer code; the default applies when no login has been saved.
        return LoginType.fromCode(prefs.getInt(KEY_LAST_LOGIN_TYPE, LoginType.UNKNOWN.getCode()));
    }

    /** The guest account name of the latest guest in the quick-login list; null if none. */
    public String getLastGuestAccount() {
        // The list is latest first, so the first guest with a non-empty account name is the most
        // recent one.
        for (AccountInfo2 account : quickLoginStore().list()) {
            if (LoginType.GUEST == account.loginType && !TextUtils.isEmpty(account.account)) {
                return account.account;
            }
        }
        return null;
    }

    public ProfileStore profileStore() {
        return new ProfileStore();
    }

    public Store<HostRecord> hostStore() {
        return new Store<HostRecord>(prefs, KEY_HOST) {
            @Override
            protected JSONObject toJson(HostRecord value) throws JSONException {
                return value.toJson();
            }

            @Override
            protected HostRecord fromJson(JSONObject json) {
                return HostRecord.fromJson(json);
            }
        };
    }

    private JSONArray readArray(String key) {
        try {
            // A missing key reads as "[]", an empty array.
            return new JSONArray(prefs.getString(key, "[]"));
        } catch (JSONException e) {
            Logger.log(e);
            // Corrupt text reads as empty, so the next save replaces it with only the new entries.
            return new JSONArray();
        }
    }
}
