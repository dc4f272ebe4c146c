package com.netease.mpay.oversea.ui;

import android.content.Intent;

import com.netease.mpay.oversea.FeedbackCallback;
import com.netease.mpay.oversea.MpayActivity;
import com.netease.mpay.oversea.MpayLoginCallback;
import com.netease.mpay.oversea.PaymentCallback;
import com.netease.mpay.oversea.SyncApiAuthCallback;
import com.netease.mpay.oversea.data.model.LoginType;
import com.netease.mpay.oversea.lvu.LvuPageController;
import com.netease.mpay.oversea.payment.PaymentWebFragment;

/**
 * Builds the page MpayActivity shows for a launch type; the launch type is the request code the
 * launcher used (see ActivityLauncher). Unknown types give null, and the activity closes.
 */
public class HandlerFactory {

    public static BaseActivityPage create(MpayActivity activity, int launchType, TransmissionDataWrapper data) {
        Intent intent = activity.getIntent();
        // Each case number must equal the request code its launcher used; a new page needs both
        // sides to agree.
        switch (launchType) {
            case 0:
                // launchInitial marks its launch with login type -1 and gets the login entry page;
                // TokenLoginPage.start sends no login type and gets the stored account's token login.
                if (intent.getIntExtra(MpayActivity.CHANNEL_LOGIN_TYPE, LoginType.TOKEN.getCode()) == -1) {
                    return new LoginFragment(activity);
                }
                // When the data is not LoginData, getLoginData gives null and the presenter
                // receives null.
                return new LoginPresenter(activity, LoginType.TOKEN, data.getLoginData());
            case 7:
                return new NavPage(activity);
            case 23:
                return new PaymentWebFragment(activity);
            case 26:
                return new FeedbackFragment(activity);
            case 27:
                // The guest page is started with no login type.
                return new LoginPresenter(activity,
                        LoginType.fromCode(intent.getIntExtra(MpayActivity.CHANNEL_LOGIN_TYPE, LoginType.GUEST.getCode())),
                        data.getLoginData());
            case 29:
                return new LoginFragment(activity);
            case 30:
                // Quick login: the token login of the stored account named in the data.
                return new LoginPresenter(activity, LoginType.TOKEN, data.getLoginData());
            case 31:
                return new ApiAuthActivity(activity);
            case 32:
                return new VerifyWebPage(activity, null);
            case 33:
                return new LvuPageController(activity, data.getLoginData());
            default:
                // The caller treats null as an unknown type and closes the activity.
                return null;
        }
    }

    /**
     * The launch data of a page, able to tell the caller's callback that the page could not open.
     */
    public static class TransmissionDataWrapper {
        /**
         * Any BaseData subtype. Only the types checked in notifyFailure can report a failure.
         */
        private final TransmissionData.BaseData data;

        public TransmissionDataWrapper(TransmissionData.BaseData data) {
            this.data = data;
        }

        public TransmissionData.LoginData getLoginData() {
            // Null for every other data type, payment and feedback included, so pages that need
            // login data get null.
            return data instanceof TransmissionData.LoginData ? (TransmissionData.LoginData) data : null;
        }

        /**
         * Reports the failure to whatever callback the data carries; the payment callback gets
         * 2004 (an error), the login callback the code with result code 102.
         */
        public void notifyFailure(int code, String msg) {
            // At most one branch runs. Null data or any other data type reports nothing, and a
            // null callback is skipped.
            if (data instanceof TransmissionData.LoginData) {
                MpayLoginCallback callback = ((TransmissionData.LoginData) data).getCallback();
                if (callback != null) {
                    // The caller's code and message go through unchanged, with 102 as the result
                    // code.
                    callback.onFailure(code, msg, 102);
                }
            } else if (data instanceof TransmissionData.PaymentWebData) {
                PaymentCallback callback = ((TransmissionData.PaymentWebData) data).getCallback();
                if (callback != null) {
                    // The payment callback takes only a status, so code and msg do not reach it.
                    callback.onPaymentFinish(2004);
                }
            } else if (data instanceof TransmissionData.FeedbackData) {
                FeedbackCallback callback = ((TransmissionData.FeedbackData) data).getCallback();
                if (callback != null) {
                    // The feedback callback gets no code or message.
                    callback.onFailure();
                }
            } else if (data instanceof TransmissionData.ApiLoginData) {
                SyncApiAuthCallback callback = ((TransmissionData.ApiLoginData) data).takeCallback();
                if (callback != null) {
                    callback.onFailure(code);
                }
            } else if (data instanceof TransmissionData.VerifyWebData) {
                VerifyWaiter.VerifyCallback callback = ((TransmissionData.VerifyWebData) data).takeCallback();
                if (callback != null) {
                    // The verify callback has no failure method; onClose is how it learns the page
                    // did not open.
                    callback.onClose();
                }
            }
        }
    }
}
