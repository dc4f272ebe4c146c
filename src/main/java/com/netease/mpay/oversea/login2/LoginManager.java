/*
 * Runs the account calls of the login flow against a configurable server. Each public method
 * builds one or more request objects with baseUrl and accessToken, executes them with the
 * Activity, and passes every response through checkResult, which throws ApiException2 on a missing
 * or failed result. Successful responses are folded into an AccountSession: one passed in, one
 * found through AccountManager, or a new one. Sign-in flows first obtain an auth token and then
 * exchange it through AccessTokenRequest for the session's access token, so the second call
 * depends on the first passing checkResult. The singleton holds the configuration, so setConfig
 * must run before requests that need a non-default server or token.
 */
package com.netease.mpay.oversea.login2;

import android.app.Activity;
import android.text.TextUtils;

import com.netease.mpay.oversea.data.model.LoginType;
import com.netease.mpay.oversea.R;
import com.netease.mpay.oversea.data.store.AccountManager;
import com.netease.mpay.oversea.context.SdkContext;
import com.netease.mpay.oversea.net.ApiException2;
import com.netease.mpay.oversea.error.ErrorInfo;
import com.netease.mpay.oversea.account.api.AccessTokenRequest;
import com.netease.mpay.oversea.account.api.AccessTokenResult;
import com.netease.mpay.oversea.account.api.AccountDetailResult;
import com.netease.mpay.oversea.account.api.AccountMeRequest;
import com.netease.mpay.oversea.account.api.ApiResult;
import com.netease.mpay.oversea.account.api.AuthRequest;
import com.netease.mpay.oversea.account.api.AuthResult;
import com.netease.mpay.oversea.account.api.ChangePasswordRequest;
import com.netease.mpay.oversea.account.api.IdentityRequest;
import com.netease.mpay.oversea.account.api.LinkAccountRequest;
import com.netease.mpay.oversea.account.api.LinkAuthResult;
import com.netease.mpay.oversea.account.api.PublicIdRequest;
import com.netease.mpay.oversea.account.api.PublicIdResult;
import com.netease.mpay.oversea.account.api.RecoverRequest;
import com.netease.mpay.oversea.account.api.RegisterRequest;
import com.netease.mpay.oversea.account.api.ResendVerifyEmailRequest;
import com.netease.mpay.oversea.account.api.UpdatePasswordRequest;

public class LoginManager {
    /**
     * Lazily created by getInstance and cleared by reset.
     */
    private static LoginManager instance;

    private String baseUrl = "https://int-api.platform.example";
    /**
     * Client access token passed to every request constructor; null until setConfig supplies one.
     */
    private String accessToken;

    private LoginManager() {
    }

    /**
     * Double-checked creation: the lock is taken only while no instance exists, so calls after the
     * first skip synchronization.
     */
    public static LoginManager getInstance() {
        if (instance == null) {
            synchronized (LoginManager.class) {
                if (instance == null) {
                    instance = new LoginManager();
                }
            }
        }

        return instance;
    }

    /**
     * Dropping the instance means the next getInstance builds a new one whose baseUrl is back to
     * the field default and whose token is null, so setConfig has to be called again.
     */
    public void reset() {
        accessToken = null;
        baseUrl = null;
        instance = null;
    }

    /**
     * The token is replaced even when null, but an empty or null url keeps the current baseUrl;
     * for example setConfig("", "t") changes only the token.
     */
    public synchronized void setConfig(String url, String token) {
        this.accessToken = token;

        if (!TextUtils.isEmpty(url)) {
            this.baseUrl = url;
        }
    }

    /**
     * Channel login with a platform token and no user name, so doLogin leaves the session's e-mail
     * unchanged.
     */
    public AccountSession loginWithChannel(Activity act, LoginType type, String token, AccountSession accountResult) throws ApiException2 {
        return doLogin(act, type, token, null, null, accountResult);
    }

    /**
     * Sends the account and code as a recovery-code auth request. A matching stored session is
     * rebound and keeps its existing access token; otherwise a new session is built with a null
     * access token. Nothing is saved here; LoginTask saves the returned session.
     */
    public AccountSession loginWithEmail(Activity act, String account, String code) throws ApiException2 {
        AuthResult result = new AuthRequest(baseUrl, accessToken).addRecoveryCode(account, code).execute(act);
        checkResult(act, act.getString(R.string.netease_mpay_oversea__hydra_email_account), null, result);

        AccountManager am = AccountManager.getInstance(act, SdkContext.getInstance().getGameId());
        AccountSession as = am.findSession(result.accountId);
        if (as != null) {
            as.bindAuth(result, as.accessToken);
            return as;
        } else {
            as = new AccountSession(result, null);
            return as;
        }
    }

    /**
     * Sends a recover request for the e-mail and returns null on success, so callers only learn
     * whether checkResult threw.
     */
    public AccountSession verifyAccount(Activity act, String account) throws ApiException2 {
        ApiResult result = new RecoverRequest(baseUrl, accessToken).addEmail(account).execute(act);
        checkResult(act, act.getString(R.string.netease_mpay_oversea__hydra_email_account), null, result);

        return null;
    }

    /**
     * A null session fails before any request. Otherwise a verification e-mail is re-sent using
     * the session's account id and access token, and the same session object is returned
     * unchanged.
     */
    public AccountSession refreshSession(Activity act, AccountSession source) throws ApiException2 {
        if (source == null) {
            String channelName = act.getString(R.string.netease_mpay_oversea__hydra_email_account);
            String errorMessage = act.getString(R.string.netease_mpay_oversea__login_connect_err, channelName);
            throw new ApiException2(new ErrorInfo(10006, errorMessage));
        }

        ApiResult result = new ResendVerifyEmailRequest(baseUrl, accessToken, source.accountId, source.accessToken).execute(act);
        checkResult(act, act.getString(R.string.netease_mpay_oversea__hydra_email_account), source, result);

        return source;
    }

    /**
     * Authenticates with a Google, Facebook or guest token without the cached-credential shortcut
     * doLogin uses, then looks up the public id for the returned authId and type. Other login
     * types send nothing and return null.
     */
    public PublicIdResult fetchAccountInfo(Activity act, LoginType type, String token) throws ApiException2 {
        String channelName;
        AuthResult result = null;
        switch (type) {
            case GOOGLE:
                channelName = act.getString(R.string.netease_mpay_oversea__google);
                result = new AuthRequest(baseUrl, accessToken).addGoogleToken(token).execute(act);
                break;
            case FACEBOOK:
                channelName = act.getString(R.string.netease_mpay_oversea__facebook);
                result = new AuthRequest(baseUrl, accessToken).addFacebookToken(token).execute(act);
                break;
            case GUEST:
                channelName = act.getString(R.string.netease_mpay_oversea__guest);
                result = new AuthRequest(baseUrl, accessToken).addUuidToken(token).execute(act);
                break;
            default:
                channelName = act.getString(R.string.netease_mpay_oversea__google);
                break;
        }
        if (result == null) {
            return null;
        }

        checkResult(act, channelName, null, result);

        // The public id response is returned as is, without passing through checkResult.
        return new PublicIdRequest(baseUrl, accessToken, result.authId, result.type).execute(act);
    }

    /**
     * Fetches the account details for the token and merges the e-mail, verification flag, public
     * id and auth entries into the stored session with that id under the given gameId. Returns
     * null when no stored session matches; the merged session is not saved here.
     */
    public AccountSession loginWithToken(Activity act, String gameId, String token) throws ApiException2 {
        AccountDetailResult result = new AccountMeRequest(baseUrl, accessToken, token).execute(act);
        checkResult(act, act.getString(R.string.netease_mpay_oversea__hydra_email_account), null, result);

        AccountManager am = AccountManager.getInstance(act, gameId);
        AccountSession session = am.findSession(result.id);
        if (session != null) {
            session.updateEmail(result.email, result.emailVerified);
            session.setPublicId(result.publicId);
            session.addAuths(result.authEntries);
        }

        return session;
    }

    /**
     * Turns a stored session into an e-mail account. The password is set first, and the e-mail
     * identity is attached only if that call passed checkResult. The session is then marked with
     * type "user", merged with the returned details and saved. Returns null without sending any
     * request when no session is stored for subAccountId.
     */
    public AccountSession linkAccount(Activity act, String gameId, String email, String password, String subAccountId) throws ApiException2 {
        AccountManager am = AccountManager.getInstance(act, gameId);
        AccountSession current = am.findSession(subAccountId);
        if (current == null) {
            return null;
        }
        String channelName = act.getString(R.string.netease_mpay_oversea__hydra_email_account);
        ApiResult resetResult = new ChangePasswordRequest(baseUrl, accessToken, current.accessToken).addPassword(password).execute(act);
        checkResult(act, channelName, current, resetResult);

        AccountDetailResult result = new IdentityRequest(baseUrl, accessToken, subAccountId, current.accessToken).addEmail(email).execute(act);
        checkResult(act, channelName, current, result);
        current.setPublicId(result.publicId);
        current.updateEmail(email, result.emailVerified);
        current.currentType = "user";
        current.addAuths(result.authEntries);
        am.save(current);

        return current;
    }

    /**
     * Requires current and its currentAuth to be non-null. The auth token is exchanged for a fresh
     * access token, which is stored on the session before the password update, so a failing
     * password call still leaves the new token in memory.
     */
    public AccountSession bindAccount(Activity act, String password, AccountSession current) throws ApiException2 {
        AccessTokenResult atResult = new AccessTokenRequest(baseUrl, accessToken, current.currentAuth.token).execute(act);
        checkResult(act, act.getString(R.string.netease_mpay_oversea__hydra_email_account), current, atResult);
        current.setAccessToken(atResult.token);

        // The password update is authorized with the token just issued.
        ApiResult updatePwdResult = new UpdatePasswordRequest(baseUrl, accessToken, atResult.token).addPassword(password).execute(act);
        checkResult(act, act.getString(R.string.netease_mpay_oversea__hydra_email_account), current, updatePwdResult);

        return current;
    }

    /**
     * Registers the e-mail and password, then exchanges the returned auth token for an access
     * token. The given session is rebound with both, or a new session is created when none was
     * passed.
     */
    public AccountSession loginWithEmailOnly(Activity act, String account, String password, AccountSession accountResult) throws ApiException2 {
        AuthResult result = null;
        result = new RegisterRequest(baseUrl, accessToken).addEmailPassword(account, password).execute(act);
        checkResult(act, act.getString(R.string.netease_mpay_oversea__hydra_email_account), accountResult, result);

        AccessTokenResult atResult = new AccessTokenRequest(baseUrl, accessToken, result.token).execute(act);
        checkResult(act, act.getString(R.string.netease_mpay_oversea__hydra_email_account), accountResult, atResult);

        if (accountResult != null) {
            accountResult.bindAuth(result, atResult.token);
        } else {
            accountResult = new AccountSession(result, atResult.token);
        }

        return accountResult;
    }

    /**
     * Password or platform login: userName and password are read only for HYDRA_EMAIL, and a
     * non-null userName becomes the session's e-mail.
     */
    public AccountSession loginWithPlatform(Activity act, LoginType type, String account, String password,
                                            AccountSession accountResult) throws ApiException2 {
        return doLogin(act, type, null, account, password, accountResult);
    }

    /**
     * Links a Google or Facebook token to an existing session using its account id and access
     * token; a null session returns null with no request. Any other type sends nothing, leaving
     * result null so checkResult throws.
     */
    public AccountSession bindWithPlatform(Activity act, LoginType type, String token, AccountSession accountResult) throws ApiException2 {
        if (accountResult == null) {
            return null;
        }
        LinkAuthResult result = null;
        String channelName;
        switch (type) {
            case GOOGLE:
                channelName = act.getString(R.string.netease_mpay_oversea__google);
                result = new LinkAccountRequest(baseUrl, accessToken, accountResult.accountId, accountResult.accessToken).addGoogleLink(token).execute(act);
                break;
            case FACEBOOK:
                channelName = act.getString(R.string.netease_mpay_oversea__facebook);
                result = new LinkAccountRequest(baseUrl, accessToken, accountResult.accountId, accountResult.accessToken).addFacebookLink(token).execute(act);
                break;

            default:
                channelName = act.getString(R.string.netease_mpay_oversea__unknown);
                break;
        }

        checkResult(act, channelName, accountResult, result);
        // bindAuth is given the session's existing access token, as no token exchange follows a
        // link.
        accountResult.bindAuth(result, accountResult.accessToken);

        return accountResult;
    }

    /**
     * Rebuilds a successful AuthResult from the session's cached credential for the given type
     * key, such as "google" or "uuid", so doLogin can skip the auth request. Returns null when the
     * session is null, nothing is cached under that key, or the cached token is empty; a null
     * return makes the caller send a fresh request.
     */
    private AuthResult restoreAccount(AccountSession result, String type) {
        AuthResult restored = null;

        if (result != null) {
            AuthInfo cachedInfo = result.authMap.get(type);
            if (cachedInfo != null) {
                restored = new AuthResult();
                restored.accountId = result.accountId;
                restored.authId = cachedInfo.authId;
                restored.token = cachedInfo.token;
                restored.type = type;
                // Marked successful so that checkResult accepts it like a server response.
                restored.success = true;

                if (TextUtils.isEmpty(restored.token)) {
                    //无效的授权信息
                    restored = null;
                }
            }
        }

        return restored;
    }

    /**
     * Resolves an auth result for the channel from the cache or the network, validates it,
     * exchanges its token for an access token, and binds both to the passed session or a new one.
     */
    private AccountSession doLogin(Activity act, LoginType type, String token, String userName, String password,
                                   AccountSession accountResult) throws ApiException2 {
        String channelName;
        AuthResult result = null;
        switch (type) {
            case GOOGLE:
                channelName = act.getString(R.string.netease_mpay_oversea__google);
                result = restoreAccount(accountResult, "google");
                if (result == null) {
                    result = new AuthRequest(baseUrl, accessToken).addGoogleToken(token).execute(act);
                }
                break;
            case FACEBOOK:
                channelName = act.getString(R.string.netease_mpay_oversea__facebook);
                result = restoreAccount(accountResult, "facebook");
                if (result == null) {
                    result = new AuthRequest(baseUrl, accessToken).addFacebookToken(token).execute(act);
                }
                break;
            case GUEST:
                channelName = act.getString(R.string.netease_mpay_oversea__guest);
                result = restoreAccount(accountResult, "uuid");
                if (result == null) {
                    result = new AuthRequest(baseUrl, accessToken).addUuidToken(token).execute(act);
                }
                break;
            case HYDRA_EMAIL:
                channelName = act.getString(R.string.netease_mpay_oversea__hydra_email_account);
                result = restoreAccount(accountResult, "user");
                if (result == null) {
                    result = new AuthRequest(baseUrl, accessToken).addPasswordLogin(userName, password).execute(act);
                }
                break;
            // For a type not listed above, result stays null and checkResult throws the generic
            // network error.
            default:
                channelName = act.getString(R.string.netease_mpay_oversea__google);
                break;
        }

        // Must precede the token exchange: a null or failed result throws here instead of reaching
        // result.token.
        checkResult(act, channelName, accountResult, result);

        // The access token response is checked before its token is bound.
        AccessTokenResult atResult = new AccessTokenRequest(baseUrl, accessToken, result.token).execute(act);
        checkResult(act, channelName, accountResult, atResult);
        if (accountResult != null) {
            accountResult.bindAuth(result, atResult.token);
        } else {
            accountResult = new AccountSession(result, atResult.token);
        }
        // For non-email logins userName is null, so the stored email is kept.
        if (userName != null) {
            accountResult.updateEmail(userName, accountResult.emailVerified);
        }

        return accountResult;
    }

    /**
     * Throws ApiException2 with code 10006 for a null or unsuccessful result and returns normally
     * otherwise. channelName fills the connect-error message, and accountResult is used only by
     * the error-21 branch.
     */
    private void checkResult(Activity act, String channelName, AccountSession accountResult, ApiResult result) throws ApiException2 {
        String errorMessage = null;
        // A null result, such as the one left by an unsupported login type, gets the generic
        // network error text.
        if (result == null) {
            errorMessage = act.getString(R.string.netease_mpay_oversea__login_network_err_others);
            throw new ApiException2(new ErrorInfo(10006, errorMessage));
        }

        if (!result.success) {
            switch (result.errorCode) {
                //Link授权相关
                case 5:
                    errorMessage = act.getString(R.string.netease_mpay_oversea__bind_error_repeatbinding);
                    break;
                case 6:
                    errorMessage = act.getString(R.string.netease_mpay_oversea__hydra_email_exists_error);
                    break;
                // Besides the connect-error message naming the channel, this code deletes the
                // stored session for the account, looked up under the SDK's current game id.
                case 21:
                    errorMessage = act.getString(R.string.netease_mpay_oversea__login_connect_err, channelName);

                    if (accountResult != null && !TextUtils.isEmpty(accountResult.accountId)) {
                        AccountManager am = AccountManager.getInstance(act, SdkContext.getInstance().getGameId());
                        am.remove(accountResult.accountId);
                    }
                    break;
                // Any other error code shows the server's own message text.
                default:
                    errorMessage = result.message;

                    break;
            }
            throw new ApiException2(new ErrorInfo(10006, errorMessage));
        }
    }
}
