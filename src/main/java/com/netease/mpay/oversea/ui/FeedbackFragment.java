/*
 * Runs a feedback screen that collects an email address and sends it with the signed-in account's
 * user id and token. onCreate reads the transmitted feedback data and loads the stored account.
 * When either is missing or the account is invalid, it cancels at once, before any view is set up.
 * Skip and back both cancel and report failure to the caller's callback. Submit, from the button
 * or the keyboard action, sends a FeedbackRequest whose callback finishes the activity and reports
 * success.
 */
package com.netease.mpay.oversea.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.netease.mpay.oversea.R;
import com.netease.mpay.oversea.error.ErrorInfo;
import com.netease.mpay.oversea.net.TaskCallback;
import com.netease.mpay.oversea.util.ContextUtils;
import com.netease.mpay.oversea.context.SdkContext;
import com.netease.mpay.oversea.data.AccountLoader;
import com.netease.mpay.oversea.storage.model.AccountInfo2;
import com.netease.mpay.oversea.skin.SkinManager;
import com.netease.mpay.oversea.feedback.FeedbackRequest;
import com.netease.mpay.oversea.widget.DrawableUtils;
import com.netease.mpay.oversea.widget.SafeClickListener;
import com.netease.mpay.oversea.widget.dialog.DialogBuilder;
import com.netease.mpay.oversea.widget.log.Logger;

public class FeedbackFragment extends BaseActivityPage {
    /**
     * Parcelable read from the intent's "data" bundle. Its callback receives the final outcome,
     * and the field stays null if reading throws.
     */
    private TransmissionData.FeedbackData feedbackData;
    /**
     * Supplies userId and token for the request. It is set and validated in onCreate before the
     * submit listeners exist, so submitFeedback can rely on it.
     */
    private AccountInfo2 feedbackAccount;
    private EditText feedbackInput;
    private TaskCallback<Void> submitCallback;

    /**
     * Finishes the activity first, then tells the caller the feedback was abandoned; each step is
     * skipped when its object is null.
     */
    private void cancelFeedback() {
        if (flowHandler != null) {
            flowHandler.finishActivity();
        }
        if (feedbackData != null && feedbackData.getCallback() != null) {
            feedbackData.getCallback().onFailure();
        }
    }

    private void submitFeedback() {
        String input = feedbackInput.getText().toString().trim();
        // Only a valid email is sent. Anything else, including a field that is empty after
        // trimming, keeps the screen open and shows a prompt dialog.
        if (ContextUtils.isValidEmail(input)) {
            FeedbackRequest req = new FeedbackRequest(activity, SdkContext.getInstance().getGameId(), feedbackAccount.userId, feedbackAccount.token, input, submitCallback);
            req.execute();
        } else {
            DialogBuilder.create(activity, activity.getString(R.string.netease_mpay_oversea__improve_user_experience_editor_title)).show();
        }
    }

    private void toast(String msg) {
        DialogBuilder.create(activity, msg).show();
    }

    public FeedbackFragment(Activity activity) {
        super(activity);
    }

    @Override
    public boolean onBackPressed() {
        cancelFeedback();
        // Returning true consumes the back press after cancelling.
        return true;
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        Intent intent = this.activity.getIntent();
        try {
            Bundle b = intent.getBundleExtra("data");
            this.feedbackData = b.getParcelable("data");
        } catch (Exception e) {
            Logger.error(e);
        }
        // The signed-in account is loaded only when the intent data was read. Otherwise
        // feedbackAccount is null and the flow is cancelled below.
        feedbackAccount = feedbackData != null
                ? new AccountLoader(this.activity, SdkContext.getInstance().getGameId()).userStore().load()
                : null;

        if (feedbackAccount == null || !feedbackAccount.isValid()) {
            cancelFeedback();
            return;
        }
        // Success finishes and notifies. Failure only shows the server message when there is one,
        // so the screen stays open and the user can submit again.
        submitCallback = new TaskCallback<Void>() {
            @Override
            public void onSuccess(Void result) {
                if (flowHandler != null) {
                    flowHandler.finishActivity();
                }
                if (feedbackData != null && feedbackData.getCallback() != null) {
                    feedbackData.getCallback().onSuccess();
                }
            }

            @Override
            public void onFailure(int errorCode, ErrorInfo errorInfo) {
                if (errorInfo != null && !TextUtils.isEmpty(errorInfo.message)) {
                    toast(errorInfo.message);
                }

            }
        };
        activity.setContentView(R.layout.netease_mpay_oversea__feedback);

        // View ids are mapped through the skin manager before lookup, so the views of a skinned
        // layout are found.
        activity.findViewById(SkinManager.getInstance().mapResourceId(R.id.netease_mpay_oversea__skip)).setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View view) {
                cancelFeedback();
            }
        });
        activity.findViewById(SkinManager.getInstance().mapResourceId(R.id.netease_mpay_oversea__submit)).setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View view) {
                submitFeedback();
            }
        });
        feedbackInput = (EditText) this.activity.findViewById(SkinManager.getInstance().mapResourceId(R.id.netease_mpay_oversea__input));
        // The keyboard's editor action submits just as the submit button does.
        feedbackInput.setOnEditorActionListener(new DrawableUtils.EditorActionListener() {
            @Override
            protected void onEditorAction(TextView v) {
                submitFeedback();
            }
        });
    }
}
