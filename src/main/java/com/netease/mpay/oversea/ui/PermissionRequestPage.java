/*
 * Runs one runtime permission request inside a launched activity page, reports the outcome once
 * through a callback, and then finishes the activity. startWithPermission parks the callback in a
 * static map keyed by its hash code and passes that key, the permission name and an optional flag
 * as intent extras. onCreate takes the callback back out and calls checkPermission, which either
 * shows a rationale dialog before the system request (code 101) or goes straight to denial
 * handling. handlePermissionResult, onActivityResult (after the settings screen) and onResume each
 * end the flow. retryPending survives recreation through the saved instance state.
 */
package com.netease.mpay.oversea.ui;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseArray;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import com.netease.mpay.oversea.ActivityLauncher;
import com.netease.mpay.oversea.R;
import com.netease.mpay.oversea.util.ContextUtils;
import com.netease.mpay.oversea.context.SdkContext;
import com.netease.mpay.oversea.data.model.AccountSession;
import com.netease.mpay.oversea.data.store.AccountSessionStore;
import com.netease.mpay.oversea.widget.DrawableUtils;
import com.netease.mpay.oversea.widget.dialog.DialogBuilder;
import com.netease.mpay.oversea.widget.log.Logger;

public class PermissionRequestPage extends BaseActivityPage {

    /**
     * Looked up once in onCreate and null when no callback was passed, so every report checks it
     * first.
     */
    private PermissionCallback callback;
    private String rationaleText;
    private String refuseText;
    private String retryText;
    private String sessionId;

    /**
     * Set when the user taps retry in the retry dialog. It stops a second retry dialog and makes
     * onResume report and finish. It is saved under "RETRY_SETTING".
     */
    private boolean retryPending = false;
    /**
     * Chooses the message texts, and whether a denial ends quietly (true) or offers the app
     * settings screen (false). It comes from the "is_option" extra, which defaults to true.
     */
    private boolean isOptionalPermission = false;
    /**
     * Shared by all pages. Each entry is removed as soon as onCreate reads it. Callbacks with
     * equal hash codes share one slot, and a later put replaces the earlier one.
     */
    private static SparseArray<PermissionCallback> pendingCallbacks = new SparseArray<>();
    private String permission;


    public PermissionRequestPage(Activity activity) {
        super(activity);
    }

    /**
     * The hasRequestPermission flag is set by this dialog's confirm button. Without it, the
     * rationale dialog is shown. With the flag set, it is shown again only while the system still
     * offers a rationale; once the system stops offering one, the case goes to handleDenied.
     */
    private void checkPermission() {
        boolean showRationale = ActivityCompat.shouldShowRequestPermissionRationale(activity, permission);
        Logger.log("checkPermission:" + showRationale + ", hasRequestPermission:" + SdkContext.getSettings().hasRequestPermission);
        // Asked before and the system will not show the rationale again: treat as denied
        if (SdkContext.getSettings().hasRequestPermission && !showRationale) {
            handleDenied();
        } else {
            String confirmLabel;
            if (isOptionalPermission) {
                rationaleText = activity.getString(R.string.netease_mpay_oversea__permission_rationale);
                confirmLabel = activity.getString((R.string.netease_mpay_oversea__confirm_sure));
            }
            else {
                rationaleText = activity.getString(R.string.netease_mpay_oversea__permission_album);
                confirmLabel = activity.getString((R.string.netease_mpay_oversea__lvu_confirm));
            }
            DialogBuilder.create(
                    activity,
                    rationaleText,
                    confirmLabel,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Remember that the permission has been requested once
                            AccountSessionStore store = new AccountSessionStore(activity, sessionId);
                            AccountSession session = store.load();
                            session.hasRequestPermission = true;
                            store.save(session);
                            SdkContext.getSettings().hasRequestPermission = session.hasRequestPermission;
                            requestPermission();
                        }
                    }
            ).show();
        }
    }

    private void requestPermission() {
        // Request code 101 is the only code handlePermissionResult treats as this request; any
        // other code is reported as a failure.
        ActivityCompat.requestPermissions(activity, new String[]{permission}, 101);
    }

    /**
     * Reached only for a non-optional permission that counts as denied. The settings button opens
     * the app settings screen, and its result returns through onActivityResult. The cancel button
     * reports false and finishes.
     */
    private void showRefuseDialog() {
        refuseText = activity.getString(R.string.netease_mpay_oversea__permission_album_refuse);
        String cancelLabel = activity.getString(R.string.netease_mpay_oversea__lvu_cancel);
        String goSettingLabel = activity.getString(R.string.netease_mpay_oversea__lvu_go_setting);
        DialogBuilder.create(
                activity,
                refuseText, goSettingLabel,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Request code 102 is not checked on return; onActivityResult decides from
                        // the live permission state for any code.
                        DrawableUtils.openAppSettings(activity, 102);
                    }
                },
                cancelLabel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if(callback!=null){
                            callback.onResult(false);
                        }
                        activity.finish();
                    }
                }
        ).show();

    }

    /**
     * Reports false, when there is a callback, and closes the page; used for an optional
     * permission that counts as denied.
     */
    private void finishWithFailure() {
        if (callback != null) {
            callback.onResult(false);
        }
        activity.finish();
    }

    private void handleDenied() {
        if (isOptionalPermission) {
            finishWithFailure();
        } else {
            showRefuseDialog();
        }
    }


    public interface PermissionCallback {
        void onResult(boolean granted);
    }

    @Override
    public void onResume() {
        // Only after a retry was started: report the current permission state
        if (retryPending && !activity.isFinishing()) {
            if (callback != null) {
                // The state is read live instead of taken from a result, and the page then
                // finishes, so the retry path reports exactly once from here.
                boolean hasPermission = ContextUtils.checkPermission(activity, permission);
                callback.onResult(hasPermission);
            }
            activity.finish();
        }
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        if (savedInstanceState == null) {
            return;
        }
        // Mirrors onCreate, which also restores the flag, so a recreated page keeps suppressing
        // the retry dialog.
        retryPending = savedInstanceState.getBoolean("RETRY_SETTING", false);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (outState == null) {
            return;
        }
        outState.putBoolean("RETRY_SETTING", retryPending);
    }


    /**
     * Asks for WRITE_EXTERNAL_STORAGE as an optional permission, so a denial ends with false
     * instead of the settings dialog.
     */
    public static void start(Activity activity, PermissionCallback callback) {
        startWithPermission(activity, true, Manifest.permission.WRITE_EXTERNAL_STORAGE, callback);
    }

    /**
     * Extras are added only when the callback is non-null. Without one, onCreate finds no
     * permission extra and finishes at once without reporting. Launch type 20 selects this page.
     */
    public static void startWithPermission(Activity activity, boolean isOptionalPermission, String permission, PermissionCallback callback) {
        Intent intent = new Intent();
        if (callback != null) {
            pendingCallbacks.put(callback.hashCode(), callback);
            intent.putExtra("is_option", isOptionalPermission);
            intent.putExtra("callback_id", callback.hashCode());
            intent.putExtra("permission", permission);
        }

        ActivityLauncher.startWithLaunchTypeIntent(activity, 20, intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            retryPending = savedInstanceState.getBoolean("RETRY_SETTING", false);
        }
        Intent i = activity.getIntent();
        // -1 means no callback id was passed; the map entry is removed as it is read, so a second
        // lookup with the same id finds nothing.
        int callbackId = i.getIntExtra("callback_id", -1);
        if (callbackId != -1) {
            callback = pendingCallbacks.get(callbackId);
            pendingCallbacks.remove(callbackId);
        }

        sessionId = SdkContext.getInstance().getGameId();
        isOptionalPermission = i.getBooleanExtra("is_option", true);

        permission = i.getStringExtra("permission");
        // A missing or empty permission name fails at once, before any dialog or request.
        if (TextUtils.isEmpty(permission)) {
            if (callback != null) {
                callback.onResult(false);
            }
            activity.finish();
            return;
        }
        checkPermission();

    }
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        handlePermissionResult(requestCode, grantResults);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Logger.log("onActivityResult:enter");
        // The outcome comes from the current permission state, not from resultCode. For example,
        // if the user grants the permission in settings and presses back, the callback gets true.
        if (ContextUtils.checkPermission(activity, permission)) {
            if (callback != null) {
                callback.onResult(true);
            }
        } else {
            if (isOptionalPermission) {
                refuseText = activity.getString(R.string.netease_mpay_oversea__permission_rationale);
            }
            else {
                refuseText = activity.getString(R.string.netease_mpay_oversea__permission_album_refuse);
            }
            Toast.makeText(activity, refuseText, Toast.LENGTH_LONG).show();
            if (callback != null) {
                callback.onResult(false);
            }
        }
        activity.finish();
    }

    /**
     * A grant is read only from the first entry, and an empty or null result array counts as a
     * denial. The retry dialog is shown only if no retry has happened yet, the SDK allows retries,
     * and the system still offers a rationale. For example, a first denial with retries enabled
     * shows the dialog; a second denial after retry finds retryPending true, so it shows the toast
     * and reports false.
     */
    private void handlePermissionResult(int requestCode, int[] grantResults) {
        switch (requestCode) {
            case 101:
                if ((grantResults != null) && (grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                    if (callback != null) {
                        callback.onResult(true);
                    }
                    activity.finish();
                } else if (!retryPending && SdkContext.getInstance().isRetryPermission()
                        && ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
                    String cancelLabel;
                    String retryLabel;
                    if (isOptionalPermission) {
                        retryText = activity.getString(R.string.netease_mpay_oversea__permission_rationale);
                        cancelLabel = activity.getString(R.string.netease_mpay_oversea__confirm_cancel);
                        retryLabel = activity.getString(R.string.netease_mpay_oversea__confirm_retry);
                    }
                    else {
                        retryText = activity.getString(R.string.netease_mpay_oversea__permission_album_retry);
                        cancelLabel = activity.getString(R.string.netease_mpay_oversea__lvu_cancel);
                        retryLabel = activity.getString(R.string.netease_mpay_oversea__lvu_retry);
                    }
                    DialogBuilder.create(
                            activity, retryText, retryLabel,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    requestPermission();
                                    // The request runs asynchronously, so setting the flag just
                                    // after the call still puts it in place before the result or
                                    // the next onResume arrives.
                                    retryPending = true;
                                }
                            }, cancelLabel,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        if (callback != null) {
                                            callback.onResult(false);
                                        }
                                        activity.finish();
                                    }
                                }
                    ).show();
                } else {
                    if (isOptionalPermission) {
                        refuseText = activity.getString(R.string.netease_mpay_oversea__permission_rationale);
                    }
                    else {
                        refuseText = activity.getString(R.string.netease_mpay_oversea__permission_album_refuse);
                    }
                    Toast.makeText(activity, refuseText, Toast.LENGTH_LONG).show();
                    if (callback != null) {
                        callback.onResult(false);
                    }
                    activity.finish();
                }
                break;
            // Any unexpected request code is reported as a failure and closes the page.
            default:
                if (callback != null) {
                    callback.onResult(false);
                }
                activity.finish();
                break;
        }
    }
}
