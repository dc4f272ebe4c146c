/*
 * Runs a browser-based login as a stub page: it asks the server for a login code and URL for a
 * game id, opens the URL in the browser, and finishes with that code when the user comes back.
 * Progress is a LoginState machine that tryProceed advances only while the page is both resumed
 * and focused, so returning from the browser is what triggers the finish. Results go out both as
 * an activity result (type 2, login_code, optional msg) and to the static pendingCallbacks that
 * LoginLauncher fills. LoginLauncher allows one page at a time, and detach fails any callbacks
 * still waiting.
 */
package com.netease.mpay.oversea.thirdapi;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.netease.mpay.oversea.MpayActivityStub;
import com.netease.mpay.oversea.R;
import com.netease.mpay.oversea.platform.data.web.WebLoginInfo;
import com.netease.mpay.oversea.platform.task.WebLoginCodeTask;
import com.netease.mpay.oversea.error.ErrorInfo;
import com.netease.mpay.oversea.net.TaskCallback;
import com.netease.mpay.oversea.widget.log.Logger;

import java.util.ArrayList;
import java.util.Iterator;

public class WebLoginActivity extends MpayActivityStub.StubPage {

    private final static String KEY_CODE = "code";
    private final static String KEY_STATUS = "status";
    private final static String KEY_GAME_ID = "game_id";
    private final static String KEY_TYPE = "type";

    /**
     * Static and shared across pages; a non-empty list means a login page is in progress, and each
     * finish path and reset empties it.
     */
    static ArrayList<LoginCallback> pendingCallbacks = new ArrayList<>();

    private String loginCode;
    private String gameId;

    /**
     * resumed starts true, so a fresh page proceeds as soon as it first gains focus; onPause
     * clears it while the browser is in front.
     */
    boolean hasFocus = false;
    boolean resumed = true;

    /**
     * Saved by ordinal and restored through a numeric switch, so reordering these constants
     * changes what a recreated page does.
     */
    enum LoginState {
        None,
        Init,
        Start,
        Login,
        Finish
    }

    private LoginState state = LoginState.None;

    private void restoreState(Bundle savedInstanceState){
        try {
            gameId = savedInstanceState.getString(KEY_GAME_ID);
            if(TextUtils.isEmpty(gameId)){
                finishWithError(null);
                return;
            }
            loginCode = savedInstanceState.getString(KEY_CODE);

            int stateOrdinal = savedInstanceState.getInt(KEY_STATUS, 0);

            // Ordinal 2 (Start) comes back as Init, so a page recreated while waiting for the
            // server requests a new code. Any unknown value gives None, which tryProceed finishes
            // at once.
            switch (stateOrdinal){
                default:
                    state = LoginState.None;
                    break;
                case 1:
                    state = LoginState.Init;
                    break;
                case 2:
                    state = LoginState.Init;
                    break;
                case 3:
                    state = LoginState.Login;
                    break;
                case 4:
                    state = LoginState.Finish;
                    break;
            }

        } catch (Exception e){
            // A bundle that cannot be read resets everything to None, and the page then finishes
            // with a null code on its next tryProceed.
            gameId = null;
            loginCode = null;
            state = LoginState.None;
        }
    }

    private synchronized void finishWithResult() {
        state = LoginState.Finish;
        // State is set to Finish first. A page that is already finishing, or gone, sets no
        // second activity result, but the logins waiting on it are still told.
        boolean live = host != null && !host.isFinishing();

        Intent data = new Intent();
        data.putExtra("type", 2);
        data.putExtra("login_code", loginCode);
        if (live) {
            host.setResult(Activity.RESULT_OK, data);
        }

        try {
            if(pendingCallbacks != null) {
                Iterator<LoginCallback> iterator = pendingCallbacks.iterator();
                // Each callback is removed right after it is told. If one throws, the rest are
                // cleared without being called, and finally still closes a live page.
                while (iterator.hasNext()) {
                    iterator.next().onSuccess(loginCode);
                    iterator.remove();
                }
            }
        } catch (Exception e) {
            if(pendingCallbacks != null) {
                pendingCallbacks.clear();
            }
        }finally {
            if (live) {
                host.finish();
            }
        }
    }

    /**
     * Start has no branch, so focus and resume changes do nothing while the server call is out.
     * Login means the browser was opened and the user is back, so the stored code is delivered.
     */
    private synchronized void tryProceed(){
        if(!resumed || !hasFocus){
            return;
        }

        if(state == LoginState.Init) {
            requestLoginCode();
        } else if (state == LoginState.Login) {
            finishWithResult();
        } else if(state == LoginState.None || state == LoginState.Finish){
            finishWithResult();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        resumed = true;
        tryProceed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        host.setContentView(R.layout.netease_mpay_oversea__loading_layout);

        Logger.log("uri:" + host.getIntent().getDataString());

        // A recreated page continues from its saved state. A fresh page needs type 1 and a
        // non-empty game id; any other type (a missing one reads as -1) finishes at once with a
        // null code.
        if (savedInstanceState != null) {
            restoreState(savedInstanceState);
        } else {
            Intent intent = host.getIntent();
            if (intent == null) {
                finishWithError(null);
                return;
            }

            int type = intent.getIntExtra(KEY_TYPE, -1);
            Logger.log("uri:" + intent.getDataString());
            if(type == 1) {
                gameId = intent.getStringExtra(KEY_GAME_ID);
                if(TextUtils.isEmpty(gameId)){
                    finishWithError(null);
                    return;
                }
                state = LoginState.Init;
            } else {
                finishWithResult();
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        if (savedInstanceState != null) {
            savedInstanceState.putString(KEY_GAME_ID, gameId);
            savedInstanceState.putString(KEY_CODE, loginCode);
            savedInstanceState.putInt(KEY_STATUS, state.ordinal());
        }
    }

    @Override
    public void detach() {
        super.detach();
        reset();
    }

    private synchronized void reset(){
        gameId = null;
        state = LoginState.None;
        // A page that goes away without a result fails the logins still waiting on it, so that
        // LoginLauncher can open the next one.
        ArrayList<LoginCallback> waiting = new ArrayList<>(pendingCallbacks);
        pendingCallbacks.clear();
        for (LoginCallback callback : waiting) {
            callback.onFailure(null);
        }
    }

    /**
     * State moves to Start before the task runs, so repeated focus or resume events cannot start a
     * second request. A record missing its code or URL counts as failure with no message.
     */
    private synchronized void requestLoginCode(){
        state = LoginState.Start;
        new WebLoginCodeTask(host, gameId, new TaskCallback<WebLoginInfo>() {
                    @Override
                    public void onSuccess(WebLoginInfo record) {
                        if (record == null || TextUtils.isEmpty(record.code)
                                || TextUtils.isEmpty(record.url)) {
                            finishWithError(null);
                            return;
                        }
                        loginCode = record.code;
                        openBrowser(record.url);
                    }

                    @Override
                    public void onFailure(int code, ErrorInfo cloudError) {
                        finishWithError(cloudError == null ? null : cloudError.message);
                    }
                }).execute();
    }

    private synchronized void openBrowser(String url){
        // A page that was reset or finished while the server call was out is no longer in Start,
        // so the browser is not opened.
        if(state != LoginState.Start){
            return;
        }

        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        Uri content_url = Uri.parse(url);
        intent.setData(content_url);
        try {
            host.startActivity(intent);
            // Login is set only after startActivity returns, so a failed launch ends in the
            // no-browser error instead of waiting for a return.
            state = LoginState.Login;
        } catch (Exception e){
            finishWithError(host.getString(R.string.netease_mpay_oversea__login_error_no_browser));
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Clearing resumed keeps tryProceed idle while the browser is in front.
        resumed = false;
    }

    /**
     * Ends like finishWithResult, including RESULT_OK and the login_code extra; only the optional
     * msg extra and onFailure tell the two apart. msg may be null.
     */
    private synchronized void finishWithError(String msg){
        state = LoginState.Finish;
        boolean live = host != null && !host.isFinishing();

        Intent data = new Intent();
        data.putExtra("type", 2);
        data.putExtra("login_code", loginCode);
        if(!TextUtils.isEmpty(msg)){
            data.putExtra("msg", msg);
        }
        if (live) {
            host.setResult(Activity.RESULT_OK, data);
        }
        try {
            if(pendingCallbacks != null) {
                Iterator<LoginCallback> iterator = pendingCallbacks.iterator();
                while (iterator.hasNext()) {
                    iterator.next().onFailure(msg);
                    iterator.remove();
                }
            }
        } catch (Exception e) {
            if(pendingCallbacks != null) {
                pendingCallbacks.clear();
            }
        } finally {
            if (live) {
                host.finish();
            }
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        Logger.log("uri:" + host.getIntent().getDataString());
        this.hasFocus = hasFocus;
        tryProceed();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        tryProceed();
    }

    /**
     * Receives the login code on success, or a message that may be null on failure.
     */
    interface LoginCallback {
        void onSuccess(String code);

        void onFailure(String msg);
    }

    static class LoginLauncher {

        /**
         * Starts the page with type 1 and the game id, which onCreate needs in order to reach
         * Init; 101 is the request code.
         */
        private static void launchLoginPage(Activity activity, String appId) {
            Intent intent = new Intent();
            intent.putExtra(KEY_GAME_ID, appId);
            intent.putExtra(KEY_TYPE, 1);
            launch(activity, WebLoginActivity.class, intent, 101);
        }

        private static void addCallback(LoginCallback callback) {
            if (callback == null) {
                return;
            }
            pendingCallbacks.add(callback);
        }

        /**
         * A callback offered while a page is pending is neither stored nor called. A null callback
         * still launches a page, but since nothing is queued, the next start can launch another.
         */
        public void start(Activity activity, String appId, LoginCallback callback) {
            // a login page is already in progress
            if (pendingCallbacks.size() >= 1) {
                return;
            }

            addCallback(callback);
            launchLoginPage(activity, appId);
        }
    }
}
