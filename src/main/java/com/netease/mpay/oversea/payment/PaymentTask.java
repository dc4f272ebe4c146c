package com.netease.mpay.oversea.payment;

import android.app.Activity;

import com.netease.mpay.oversea.core.ApiException2;
import com.netease.mpay.oversea.core.BaseTask;
import com.netease.mpay.oversea.core.RequestRunner;
import com.netease.mpay.oversea.core.TaskCallback;
import com.netease.mpay.oversea.data.model.AccountInfo2;
import com.netease.mpay.oversea.payment.api.PaymentRequest;
import com.netease.mpay.oversea.payment.api.PaymentResult;
import com.netease.mpay.oversea.widget.LoadingDialog;

import org.json.JSONObject;

public class PaymentTask extends BaseTask<PaymentResult> {
    String gameId;
    String orderId;
    int payType;
    String channel;
    String productName;
    String productDesc;
    String productId;
    String currency;
    int quantity;
    float price;
    JSONObject extraParams;


    public PaymentTask(Activity activity, String url, String orderId,
                       AccountInfo2 userInfo,
                       int payType,
                       String productName, String productDesc,
                       String productId, String currency, int quantity,
                       float price, JSONObject extraParams,
                       final TaskCallback taskCallback) {
        // The third argument passed up is null; all request data is carried in this task's own
        // fields instead.
        super(activity, url, null, taskCallback);

        // The loading dialog is shown as soon as the task is constructed, before execute runs, so
        // creating a task without running it leaves the dialog on screen.
        LoadingDialog.getInstance().show(activity);

        this.orderId = orderId;

        // userInfo must be non-null here, since gameId and channel are read from it without a
        // check.
        this.gameId = userInfo.gameId;
        this.payType = payType;
        this.channel = userInfo.channel;
        this.productName = productName;
        this.productDesc = productDesc;
        this.productId = productId;
        this.currency = currency;
        this.quantity = quantity;
        this.price = price;
        this.extraParams = extraParams;
    }

    @Override
    protected PaymentResult execute(Params params) throws ApiException2 {
        // Every field is copied into the request in the order PaymentRequest takes them, so any
        // new field must be added both here and in the constructor.
        return new RequestRunner<PaymentResult>(activity, url).run(new PaymentRequest(orderId, gameId, channel, payType, productName, productDesc, productId, currency, quantity, price, extraParams));
    }
}
