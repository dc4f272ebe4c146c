/*
 * Shows a two-button confirmation dialog whose confirm button stays disabled until the user types
 * the confirm label into an input box. Callers chain setTrackEvents and setInputEvent, then call
 * showConfirmDialog. The stored page and event names are sent to Tracker when the input is
 * touched, when the user confirms, and when the user cancels by button or back key. Confirm and
 * cancel also reach the caller's DialogInterface listeners with BUTTON_POSITIVE or
 * BUTTON_NEGATIVE.
 */
package com.netease.mpay.oversea.widget;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.netease.mpay.oversea.R;
import com.netease.mpay.oversea.skin.SkinManager;
import com.netease.mpay.oversea.trackers.Tracker;
import com.netease.mpay.oversea.widget.log.Logger;

public class SecondConfirmDialog {

    /**
     * An empty or null page turns off every Tracker call this dialog makes.
     */
    private String eventPage;
    private String confirmEvent;
    private String cancelEvent;

    /**
     * Returns this for chaining. The cancel and confirm handlers read these fields when they fire,
     * so set them before showConfirmDialog.
     */
    public SecondConfirmDialog setTrackEvents(String page, String confirm, String cancel) {
        eventPage = page;
        confirmEvent = confirm;
        cancelEvent = cancel;
        return this;
    }

    private String inputEvent;

    /**
     * Input tracking is wired only if both this event and the page are non-empty at the moment
     * showConfirmDialog runs.
     */
    public SecondConfirmDialog setInputEvent(String event) {
        inputEvent = event;
        return this;
    }

    public void showConfirmDialog(final Activity activity, String message, final DialogInterface.OnClickListener confirmListener, final DialogInterface.OnClickListener cancelListener) {
        // An empty message shows nothing and calls neither listener.
        if (TextUtils.isEmpty(message)) return;

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setCancelable(true);
        // This fires on a back-key cancel; outside touches are turned off below. The cancel button
        // uses dismiss, which does not trigger this listener, so a single cancel is never reported
        // twice.
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (cancelListener != null) {
                    cancelListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
                }
                if (!TextUtils.isEmpty(eventPage)) {
                    Tracker.getInstance().trackEvent(activity, eventPage, cancelEvent);
                }
            }
        });
        final AlertDialog confirmDialog = builder.create();

        confirmDialog.setCanceledOnTouchOutside(false);
        DrawableUtils.applyWindowStyle(confirmDialog.getWindow());
        // The dialog is shown before its custom layout is set. If show fails, for example with a
        // BadTokenException when the activity's window token is no longer valid, the method
        // returns with nothing shown and no listener called.
        try {
            confirmDialog.show();
        } catch (WindowManager.BadTokenException ignored) {
            return;
        } catch (Exception e) {
            Logger.logException(e);
            return;
        }
        View confirmDialogView = SkinManager.getInstance().inflate(activity, R.layout.netease_mpay_oversea__login_second_confirm_dialog, null, false);
        int confirmDialogWidth = SkinManager.getInstance().getDimensionPixelOffset(R.dimen.netease_mpay_oversea__login_alert_dialog_width);
        // setContentView replaces the builder's empty content with the skinned layout at the fixed
        // dialog width.
        confirmDialog.setContentView(confirmDialogView, new ViewGroup.LayoutParams(confirmDialogWidth, ViewGroup.LayoutParams.WRAP_CONTENT));
        final Window window = confirmDialog.getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.setLayout(confirmDialogWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
            window.setGravity(Gravity.CENTER);
            // Clearing these flags lets the EditText take focus and bring up the soft keyboard
            // inside the dialog.
            window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
            // Fullscreen flags are applied only up to Android 10 (API 29). Navigation flags are
            // applied on every version.
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.Q) {
                DrawableUtils.applyFullscreenFlags(window);
            }
            DrawableUtils.applyNavigationFlags(window);
        }

        ((TextView) confirmDialog.findViewById(SkinManager.getInstance().mapResourceId(R.id.netease_mpay_oversea__alert_message))).setText(message);
        final TextView confirmButton = (TextView) confirmDialog.findViewById(SkinManager.getInstance().mapResourceId(R.id.netease_mpay_oversea__positive_button));
        DrawableUtils.applyButtonBackground(confirmButton.getBackground(), confirmButton);
        confirmButton.setText(activity.getString(R.string.netease_mpay_oversea__confirm_sure));
        // Starts disabled. The watcher below enables it only while the input matches.
        confirmButton.setEnabled(false);
        TextView cancelButton = (TextView) confirmDialog.findViewById(SkinManager.getInstance().mapResourceId(R.id.netease_mpay_oversea__negative_button));
        DrawableUtils.applyButtonBackground(cancelButton.getBackground(), cancelButton);
        cancelButton.setText(activity.getString(R.string.netease_mpay_oversea__confirm_cancel));
        final EditText inputView = (EditText) confirmDialog.findViewById(SkinManager.getInstance().mapResourceId(R.id.netease_mpay_oversea__alert_input));
        inputView.setSingleLine(true);
        inputView.setHint(activity.getString(R.string.netease_mpay_oversea__alert_hint));

        inputView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                updateConfirmButton(s != null ? s.toString() : null);
            }

            private void updateConfirmButton(String content) {
                // The match is case-insensitive against the same string used as the confirm
                // button's label, so typing that label in any letter case enables the button. An
                // empty box disables it.
                boolean enable = content != null &&
                        content.equalsIgnoreCase(activity.getString(R.string.netease_mpay_oversea__confirm_sure));
                confirmButton.setEnabled(enable);
            }
        });

        // Either a click on the field or the field gaining focus reports the input event.
        if (!TextUtils.isEmpty(eventPage) && !TextUtils.isEmpty(inputEvent)) {
            inputView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Tracker.getInstance().trackEvent(activity, eventPage, inputEvent);
                }
            });

            inputView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (hasFocus) {
                        Tracker.getInstance().trackEvent(activity, eventPage, inputEvent);
                    }
                }
            });
        }

        cancelButton.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                if (cancelListener != null) {
                    // The listener gets the dialog itself with BUTTON_NEGATIVE, matching the
                    // back-key path above. The dialog is dismissed only after the listener and
                    // tracking have run.
                    cancelListener.onClick(confirmDialog, DialogInterface.BUTTON_NEGATIVE);
                }
                if (!TextUtils.isEmpty(eventPage)) {
                    Tracker.getInstance().trackEvent(activity, eventPage, cancelEvent);
                }
                confirmDialog.dismiss();
            }
        });

        confirmButton.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                // The input is checked again on click rather than relying on the enabled state, so
                // nothing happens unless the typed text matches. On a match the listener runs
                // first, then tracking, then dismiss.
                String inputStr = inputView != null ? inputView.getText().toString() : null;
                boolean enable = inputStr != null &&
                        inputStr.equalsIgnoreCase(activity.getString(R.string.netease_mpay_oversea__confirm_sure));
                if (enable) {
                    if (confirmListener != null) {
                        confirmListener.onClick(confirmDialog, DialogInterface.BUTTON_POSITIVE);
                    }
                    if (!TextUtils.isEmpty(eventPage)) {
                        Tracker.getInstance().trackEvent(activity, eventPage, confirmEvent);
                    }
                    confirmDialog.dismiss();
                }
            }
        });

    }
}
