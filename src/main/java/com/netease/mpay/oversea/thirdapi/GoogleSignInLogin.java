/*
 * Signs a user in with Google through GoogleSignInClient, using the games sign-in defaults plus
 * profile. setLoginType, login and silentLogin each store the activity and create the client if
 * needed. login launches the sign-in intent under request 9001, which returns through
 * onActivityResult, while silentLogin waits on a task. Both paths end in handleAccount, which
 * picks the id token in debug builds or the server auth code otherwise, matching what buildOptions
 * requested. logout signs out and clears the client, so the next use builds a fresh one.
 */
package com.netease.mpay.oversea.thirdapi;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.games.Games;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.netease.mpay.oversea.context.SdkContext;
import com.netease.mpay.oversea.http.request.RequestParam;
import com.netease.mpay.oversea.http.request.StringParam;
import com.netease.mpay.oversea.login.ChannelSupport;
import com.netease.mpay.oversea.login.LoginType;
import com.netease.mpay.oversea.widget.log.Logger;

import java.util.ArrayList;
import java.util.HashSet;

public class GoogleSignInLogin extends ThirdPartyAuthProvider {

	private Activity activity;

	/**
	 * Holds the last parsed intent result. It is written only inside onActivityResult.
	 */
	private GoogleSignInResult signInResult;
	private boolean cancelled = false;
	private GoogleSignInClient signInClient;

	private boolean isGoogleAvailable(Activity activity) {
		return ChannelSupport.isGooglePlayAvailable(activity);
	}

	public static GoogleSignInClient getSignInClient(Activity activity) {
		return GoogleSignIn.getClient(activity, buildOptions(activity));
	}

	/**
	 * Debug requests an id token and release requests a server auth code for the web client id.
	 * Email is added only when ThirdApiConfig asks for it.
	 */
	private static GoogleSignInOptions buildOptions(Activity activity) {
		GoogleSignInOptions.Builder builder = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN)
				.requestProfile();

		boolean debug = SdkContext.getInstance().isDebug();
		if (debug) {
			builder.requestIdToken(ChannelSupport.getGoogleWebClientId(activity));
		} else {
			builder.requestServerAuthCode(ChannelSupport.getGoogleWebClientId(activity));
		}

		if(ThirdApiConfig.shouldRequestEmail()) {
			builder.requestEmail();
		}

		return builder.build();
	}

	@Override
	public com.netease.mpay.oversea.data.model.LoginType getChannelType() {
		return com.netease.mpay.oversea.data.model.LoginType.GOOGLE;
	}

	@Override
	public ThirdPartyAuthProvider setLoginType(Activity activity, LoginType type) {
		this.activity = activity;
		// Builds a new client on every call, replacing any earlier one.
		this.signInClient = getSignInClient(activity);
		return super.setLoginType(activity, type);
	}

	@Override
	public void login(Activity activity, boolean useLocalCredentials) {
		this.activity = activity;
		if (!isGoogleAvailable(activity)) {
			// When Play Services is missing, its availability status is reported as the error and
			// no intent is started.
			int resultCode = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(activity);
			notifyError(resultCode, null);
			return;
		}

		if(signInClient == null) {
			signInClient = getSignInClient(activity);
		}
		activity.startActivityForResult(signInClient.getSignInIntent(), 9001);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 9001) {
			// Locks on GoogleApiLogin.class, the same monitor that GoogleApiLogin.onActivityResult
			// uses.
			synchronized (GoogleApiLogin.class) {
				cancelled = resultCode != Activity.RESULT_OK;
				signInResult = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
				if(signInResult != null && signInResult.isSuccess() && signInResult.getSignInAccount() != null) {
					handleAccount(signInResult.getSignInAccount());
				} else {
					int code = -1;
					if(signInResult != null) {
						code = signInResult.getStatus().getStatusCode();
					}
					// A non-OK result code turns any failure into onCancel. Otherwise the status
					// code, or -1 with no result, goes to onError.
					if (cancelled) {
						callback.onCancel();
					} else {
						callback.onError(code, null);
					}
				}
			}
		} else if(requestCode == 34 || requestCode == 33) {
			// Requests 33 and 34 are reported as error -4. Other request codes are ignored.
			notifyError(-4, "Google Service Need Update or enable");
		}
	}

	@Override
	public void logout(Activity activity, Runnable onOut) {
		Logger.log("signOut: start");
		try {
			if (signInClient == null) {
				signInClient = getSignInClient(activity);
			}
			GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(activity);
			// With no signed-in account, onOut runs at once and no sign-out is attempted.
			if(account == null) { //already signed out
				if(onOut != null) {
					onOut.run();
				}
				return;
			}
			signInClient.signOut().addOnCompleteListener(activity, new OnCompleteListener<Void>() {
				@Override
				public void onComplete(Task<Void> task) {
					Logger.log("signOut:" + task.isSuccessful() + ", lastAccount:" + account.getDisplayName());
					// The client is cleared whether or not the sign-out succeeded, so the next
					// call rebuilds it.
					signInClient = null;
					if(onOut != null) {
						onOut.run();
					}
				}
			});
		} catch (Exception e) {
			// If an exception is thrown here, onOut is never run.
			e.printStackTrace();
		}
	}

	@Override
	public ArrayList<RequestParam> buildRequestParams(String accountName, String token) {
		ArrayList<RequestParam> params = new ArrayList<RequestParam>();
		if (token != null) {
			params.add(new StringParam("auth_code", token));
		}

		return params;
	}

	@Override
	public void silentLogin(Activity activity) {
		this.activity = activity;
		if (signInClient == null) {
			signInClient = getSignInClient(activity);
		}
		signInClient.silentSignIn()
				.addOnCompleteListener(activity, new OnCompleteListener<GoogleSignInAccount>() {
					@Override
					public void onComplete(Task<GoogleSignInAccount> task) {
						// A cancelled task reports onCancel. Any other failure reports -1,
						// whatever the cause.
						if (task.isSuccessful() && task.getResult() != null) {
							handleAccount(task.getResult());
						} else {
							if(task.isCanceled()) {
								callback.onCancel();
							} else {
								callback.onError(-1, null);
							}
						}
					}
				});
	}

	/**
	 * A non-empty token goes to onSuccess with the account id and an empty scope set. An empty one
	 * is reported as error -3.
	 */
	private void handleAccount(GoogleSignInAccount result) {
		// Called only for its side effect on the account; the returned client is dropped. Needs
		// activity, which setLoginType, login and silentLogin set.
		Games.getGamesClient(activity, result);

		String token = null;
		String id = null;
		boolean debug = SdkContext.getInstance().isDebug();
		if(debug) {
			token = result.getIdToken();
		} else {
			token = result.getServerAuthCode();
		}
		id = result.getId();
		if (!TextUtils.isEmpty(token)) {
			HashSet<String> scope = new HashSet<>();
			callback.onSuccess(id, token, scope);
		} else {
			callback.onError(-3, "Token is null");
		}
	}

	private void notifyError(int errorCode, String message) {
		callback.onError(errorCode, message);
	}
}
