/*
 * Places a payment order as a background task. The constructor shows a loading dialog and stores
 * the order details, and requestData later sends them as one PaymentRequest through RequestRunner
 * with the base task's session key, returning the PaymentResult. Creating the task is what puts
 * the loading UI on screen, before any request is made.
 */
package com.netease.mpay.oversea.payment;

import android.app.Activity;

import com.netease.mpay.oversea.net.ApiException2;
import com.netease.mpay.oversea.api.BaseTask;
import com.netease.mpay.oversea.net.RequestRunner;
import com.netease.mpay.oversea.net.TaskCallback;
import com.netease.mpay.oversea.storage.model.AccountInfo2;
import com.netease.mpay.oversea.payment.api.PaymentRequest;
import com.netease.mpay.oversea.payment.api.PaymentResult;
import com.netease.mpay.oversea.widget.LoadingDialog;

import org.json.JSONObject;

public class PaymentTask extends BaseTask<PaymentResult> {
    String deviceId;
    String orderId;
    AccountInfo2 userInfo;
    String productName;
    String productId;
    String currency;
    int quantity;
    float price;
    String roleId;
    JSONObject extraParams;


    public PaymentTask(Activity activity, String url, String deviceId,
                       AccountInfo2 userInfo,
                       String orderId,
                       String productId, String productName,
                       float price, String currency, int quantity,
                       String roleId, JSONObject extraParams,
                       final TaskCallback taskCallback) {
        // The base task receives the activity, the URL and the callback. The dialog is shown right
        // after, on the same activity.
        super(activity, url, null, taskCallback);

        LoadingDialog.getInstance().show(activity);

        this.orderId = orderId;

        // userInfo must be non-null here: the order is made for its user id and token.
        this.deviceId = deviceId;
        this.userInfo = userInfo;
        this.productName = productName;
        this.productId = productId;
        this.currency = currency;
        this.quantity = quantity;
        this.price = price;
        this.roleId = roleId;
        this.extraParams = extraParams;
    }

    @Override
    protected PaymentResult requestData(TaskContext taskContext) throws ApiException2 {
        // The user id and token are read from userInfo when the request runs, not when the task is
        // built. The price, currency, quantity, role and extra parameters pass through unchanged.
        return new RequestRunner<PaymentResult>(activity, sessionKey).execute(new PaymentRequest(deviceId, userInfo.userId, userInfo.token, orderId, productId, productName, price, currency, quantity, roleId, extraParams));
    }
}
