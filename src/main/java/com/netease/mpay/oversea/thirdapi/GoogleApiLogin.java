/*
 * Signs a user in with Google through a GoogleApiClient connection and hands an id token or server
 * auth code to the inherited callback. login checks that Play Services is available, then prepare
 * builds the client once and connect leads to onConnected or onConnectionFailed. The inherited
 * loginType picks the path: REFRESH tries a silent sign-in, and every other type launches the
 * sign-in intent under request code 32, whose result returns through onActivityResult. Both paths
 * end in handleSignInResult. Debug mode decides in both buildClient and handleSignInResult whether
 * an id token or a server auth code is used, so the two must agree.
 */
package com.netease.mpay.oversea.thirdapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.OptionalPendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.netease.mpay.oversea.context.SdkContext;
import com.netease.mpay.oversea.http.request.RequestParam;
import com.netease.mpay.oversea.http.request.StringParam;
import com.netease.mpay.oversea.login.ChannelSupport;
import com.netease.mpay.oversea.login.LoginType;
import com.netease.mpay.oversea.widget.log.Logger;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.concurrent.TimeUnit;

public class GoogleApiLogin extends ThirdPartyAuthProvider implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

	/**
	 * Last activity passed to prepare. The connection callbacks use it because they receive no
	 * activity of their own.
	 */
	private Activity activity;
	private GoogleApiClient apiClient;
	private GoogleSignInResult signInResult;
	/**
	 * Keeps the sign-out before a switch or bind to the first successful connection of this
	 * instance.
	 */
	private boolean firstLogin = true;
	/**
	 * Set only by onActivityResult and read by handleSignInResult. On the silent path it keeps
	 * whatever value it last had.
	 */
	private boolean cancelled = false;

	private boolean isGoogleAvailable(Activity activity) {
		return ChannelSupport.isGooglePlayAvailable(activity);
	}

	private void connectClient(Activity activity) {
		prepare(activity);
		apiClient.connect(GoogleApiClient.SIGN_IN_MODE_OPTIONAL);
	}

	private void buildClient(Activity activity) {
		// The client is built only once. signOut sets it to null, so the next prepare builds a
		// fresh one with the current options.
		if (apiClient == null) {
			String serverClientId = ChannelSupport.getGoogleWebClientId(activity);

			GoogleSignInOptions.Builder builder = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN);

			boolean debug = SdkContext.getInstance().isDebug();
			// Debug asks for an id token and release asks for a server auth code, both for the
			// same web client id. handleSignInResult reads the matching field.
			if (debug) {
				builder.requestIdToken(serverClientId);
			} else {
				builder.requestServerAuthCode(serverClientId);
			}

			if(ThirdApiConfig.shouldRequestEmail()) {
				builder.requestEmail();
			}

			GoogleApiClient.Builder googleClientBuilder = new GoogleApiClient.Builder(activity);
			googleClientBuilder.addApi(Auth.GOOGLE_SIGN_IN_API, builder.build());
			googleClientBuilder.addConnectionCallbacks(this);
			googleClientBuilder.addOnConnectionFailedListener(this);
			apiClient = googleClientBuilder.build();
		}
	}

	public void disconnect() {
		if (apiClient != null) {
			if (apiClient.isConnected()) {
				apiClient.disconnect();
			}
		}
	}

	/**
	 * The client is built before the activity is stored, so both are set before connect is called.
	 */
	public synchronized void prepare(Activity activity) {
		buildClient(activity);
		this.activity = activity;
	}

	@Override
	public com.netease.mpay.oversea.data.model.LoginType getChannelType() {
		return com.netease.mpay.oversea.data.model.LoginType.GOOGLE;
	}

	public void signOut() {
		if (apiClient != null && apiClient.isConnected()) {
			// Signs out only if the sign-in API actually connected, but it disconnects and drops
			// the client in either case.
			if (apiClient.hasConnectedApi(Auth.GOOGLE_SIGN_IN_API)) {
				Auth.GoogleSignInApi.signOut(apiClient);
			}
			apiClient.disconnect();
			apiClient = null;
		}
	}

	@Override
	public void onConnected(Bundle bundle) {
		ConnectionResult connectionResult = apiClient.getConnectionResult(Auth.GOOGLE_SIGN_IN_API);

		Logger.log("auth:" + apiClient.hasConnectedApi(Auth.GOOGLE_SIGN_IN_API));
		// A missing per-API result is replaced with SIGN_IN_FAILED. Without it, handleConnected
		// would call isSuccess on null, and the failure would instead go through the error path.
		if(connectionResult == null) {
			connectionResult = new ConnectionResult(ConnectionResult.SIGN_IN_FAILED);
		}

		if(LoginType.REFRESH == loginType) {
			silentSignIn(connectionResult);
		} else {
			handleConnected(activity, connectionResult);
		}
	}

	@Override
	public void onConnectionFailed(ConnectionResult connectionResult) {
		// A REFRESH connection failure is reported directly and never opens UI. For a null result
		// the error code is -1.
		if(LoginType.REFRESH == loginType) {
			notifyError(connectionResult != null ? connectionResult.getErrorCode() : -1, null);
		} else {
			handleConnectionError(activity, connectionResult);
		}
	}

	@Override
	public void onConnectionSuspended(int i) {
		// The suspension cause is passed on as the error code.
		notifyError(i, null);
	}

	// Maps a Play Services error code to the SDK's own error code.
	public static int toErrorCode(ThirdApiError t) {
		// A null error maps to 10006, the same as any unlisted code. For example, SERVICE_DISABLED
		// gives 10009.
		if(t == null) {
			return 10006;
		}

		int code = ConnectionResult.CANCELED;
		try {
			code = t.code;
		} catch(Exception e) {

		}

		switch(code) {
			case ConnectionResult.SERVICE_MISSING:
			case ConnectionResult.SERVICE_INVALID:
				return 10007;
			case ConnectionResult.SERVICE_DISABLED:
			case ConnectionResult.SERVICE_MISSING_PERMISSION:
				return 10009;
			case ConnectionResult.SERVICE_UPDATING:
			case ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED:
				return 10008;
			default: return 10006;
		}
	}

	@Override
	public void login(Activity activity, boolean useLocalCredentials) {
		if (!isGoogleAvailable(activity)) {
			// The raw Play Services availability status is reported as the error code.
			int resultCode = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(activity);
			notifyError(resultCode, null);
			return;
		}

		connectClient(activity);
	}

	private void handleConnectionError(Activity activity, ConnectionResult connectionResult) {
		int code = -1;
		if(connectionResult != null) {
			code = connectionResult.getErrorCode();
		}
		Logger.log("error code:" + code);

		// A failure that carries a resolution is answered by launching the sign-in intent under
		// request 32, not by reporting it. Otherwise the code, or -1 for a null result, goes to
		// the callback.
		if (connectionResult != null && connectionResult.hasResolution()) {
			startSignInIntent(activity, 32);
		} else {
			notifyError(code, null);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Requests 33 and 34 are reported as error -4. Any other request code except 32 is
		// ignored.
		if (requestCode != 32) {
			if(requestCode == 34 || requestCode == 33) {
				notifyError(-4, "Google Service Need Update or enable");
			}
			return;
		}
		synchronized (GoogleApiLogin.class) {
			// Any result code other than RESULT_OK counts as a cancel. A failed result then
			// reaches onCancel instead of onError.
			cancelled = resultCode != Activity.RESULT_OK;
			signInResult = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
			handleSignInResult(signInResult);
		}
	}

	private void handleConnected(Activity activity, ConnectionResult connectionResult) {
		if (connectionResult.isSuccess()) {
			boolean shouldSignOut = LoginType.SWITCH_ACCOUNT == loginType ||
					LoginType.LOGIN_BIND == loginType || LoginType.BIND_USER == loginType;
			// Drop the previous Google session once before switching or binding an account
			if (firstLogin && shouldSignOut) {
				// signOut disconnects and drops the client, and prepare builds a new one that has
				// not connected yet.
				signOut();
				prepare(activity);
				firstLogin = false;
			}

			// The intent comes from apiClient, which after the sign-out above is the newly built
			// client.
			startSignInIntent(activity, 32);
		} else {
			handleConnectionError(activity, connectionResult);
		}
	}

	/**
	 * Used only for REFRESH. A failed or null connection result is reported with its error code,
	 * or with -1.
	 */
	private void silentSignIn(ConnectionResult connectionResult) {
		int code = -1;
		if(connectionResult != null) {
			code = connectionResult.getErrorCode();
		}
		if(connectionResult != null && connectionResult.isSuccess()) {
			OptionalPendingResult<GoogleSignInResult> pendingResult = Auth.GoogleSignInApi.silentSignIn(apiClient);
			if (pendingResult.isDone()) {
				// There's immediate result available.
				handleSignInResult(pendingResult.get());
			} else {
				// No immediate result; wait up to 5 seconds for the async callback.
				pendingResult.setResultCallback(new ResultCallback<GoogleSignInResult>() {
					@Override
					public void onResult(GoogleSignInResult result) {
						handleSignInResult(result);
					}
				}, 5, TimeUnit.SECONDS);
			}
		} else {
			notifyError(code, null);
		}
	}

	@Override
	public ArrayList<RequestParam> buildRequestParams(String accountName, String token) {
		ArrayList<RequestParam> params = new ArrayList<RequestParam>();
		if (token != null) {
			// The token is sent as auth_code in debug builds too, where it holds the id token.
			// accountName is not used. A null token gives an empty list.
			params.add(new StringParam("auth_code", token));
		}

		return params;
	}

	private void startSignInIntent(Activity activity, int requestCode) {
		activity.startActivityForResult(Auth.GoogleSignInApi.getSignInIntent(apiClient), requestCode);
	}

	@Override
	public void silentLogin(Activity activity) {
		prepare(activity);
		apiClient.connect(GoogleApiClient.SIGN_IN_MODE_OPTIONAL);
	}

	private void handleSignInResult(GoogleSignInResult result) {
		if (result != null && result.isSuccess()) {
			// A successful result with no account falls through to the error path below, which
			// uses the result's status code.
			if (result.getSignInAccount() != null) {
				String token = null;
				String id = null;
				boolean debug = SdkContext.getInstance().isDebug();
				if(debug) {
					token = result.getSignInAccount().getIdToken();
				} else {
					token = result.getSignInAccount().getServerAuthCode();
				}
				id = result.getSignInAccount().getId();
				// An empty token is reported as error -3. Otherwise the account id and an empty
				// scope set go to onSuccess.
				if (!TextUtils.isEmpty(token)) {
					HashSet<String> scope = new HashSet<>();
					callback.onSuccess(id, token, scope);
					return;
				} else {
					callback.onError(-3, "Token is null");
					return;
				}
			}
		}
		// The error code is -1 when there is no result or status.
		int errorCode = -1;
		if (result != null && result.getStatus() != null) {
			errorCode = result.getStatus().getStatusCode();
		}
		if (cancelled) {
			callback.onCancel();
		} else {
			notifyError(errorCode, null);
		}
	}

	private void notifyError(int errorCode, String message) {
		callback.onError(errorCode, message);
	}
}
