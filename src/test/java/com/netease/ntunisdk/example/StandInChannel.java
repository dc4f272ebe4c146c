/*
 * Stand-in for a channel: a minimal SdkBase subclass that the channel layer's tests put in place
 * of the configured channel, with its two modules. Its sign-in signs in
 * at once with a token it makes; its store knows the products the game server registered and
 * answers unpaid unless a caller sets the next purchase paid; its share succeeds when there is
 * something to share.
 * LoginModule and Module are the same channel under other names, registered by the tests as a login
 * module and a module. Each keeps the names of the hooks the base called on it.
 */
package com.netease.ntunisdk.example;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.netease.ntunisdk.base.OnFinishInitListener;
import com.netease.ntunisdk.base.OrderInfo;
import com.netease.ntunisdk.base.SdkBase;
import com.netease.ntunisdk.base.ShareInfo;
import com.netease.ntunisdk.base.SkuDetailsInfo;
import com.netease.ntunisdk.base.UniSdkUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

public class StandInChannel extends SdkBase {
    private static final String TAG = "StandInChannel";
    /**
     * A single static flag covers the channel and its modules. Tests set it before the store reads
     * it.
     */
    private static volatile boolean nextPurchasePaid;

    /** The hooks the base called on this channel, in order. */
    public final List<String> calls = new CopyOnWriteArrayList<>();
    private final List<OrderInfo> checkedOrders = new CopyOnWriteArrayList<>();

    public StandInChannel(Context ctx) {
        super(ctx);
        // Every instance, modules included, starts with switch account. Tests turn it off per
        // instance.
        setFeature("FEATURE_HAS_SWITCH_ACCOUNT", true);
    }

    /** Makes the next purchase on the stand-in store succeed (it answers unpaid otherwise). */
    public static void setNextPurchasePaid(boolean paid) {
        nextPurchasePaid = paid;
    }

    @Override
    public String getChannel() {
        return "standin";
    }

    @Override
    public String getSDKVersion() {
        return "1.0";
    }

    /** The channel's own config entries in its data file. */
    @Override
    protected void doSepcialConfigVal(JSONObject json) {
        doConfigVal(json, "ENABLE_CLIENT_SAUTH");
        doConfigVal(json, "UNISDK_JF_GET_SDKUID");
    }

    @Override
    public void init(OnFinishInitListener listener) {
        calls.add("init");
        // Init always reports code 0 at once.
        listener.finishInit(0);
    }

    @Override
    public void login() {
        calls.add("login");
        setPropStr("SESSION", "tok-" + UUID.randomUUID());
        // UIN is left empty here. The login test expects a "u"-prefixed UIN after the server
        // check.
        setPropStr("UIN", "");
        // The login state is set before loginDone so the channel already counts as logged in when
        // the result is reported.
        setLoginStat(1);
        loginDone(0);
    }

    @Override
    public void logout() {
        calls.add("logout");
        resetCommonProp();
        logoutDone(0);
    }

    @Override
    public void switchAccount() {
        calls.add("switchAccount");
        // Clears the properties and reports the logout before signing in again. The listener sees
        // a logout and then a new login with a fresh session token.
        resetCommonProp();
        logoutDone(0);
        login();
    }

    @Override
    public String getLoginSession() {
        return hasLogin() ? getPropStr("SESSION") : "not_login";
    }

    @Override
    public String getLoginUid() {
        return hasLogin() ? getPropStr("UIN") : "";
    }

    @Override
    public void openManager() {
        calls.add("openManager");
        continueDone();
    }

    @Override
    public void upLoadUserInfo() {
        calls.add("upLoadUserInfo:" + getPropStr("USERINFO_NAME"));
    }

    @Override
    public void checkOrder(OrderInfo orderInfo) {
        calls.add("checkOrder:" + orderInfo.getOrderId());
        if (nextPurchasePaid) {
            // Only one purchase is paid per call to setNextPurchasePaid, because the flag clears
            // here.
            nextPurchasePaid = false;
            orderInfo.setOrderStatus(2);
            orderInfo.setOrderEtc("{\"orderId\":\"" + orderInfo.getOrderId() + "\",\"productId\":\""
                    + orderInfo.getProductId() + "\"}");
            orderInfo.setSignature("standin");
            checkedOrders.add(orderInfo);
        } else {
            orderInfo.setOrderStatus(3);
            orderInfo.setOrderErrReason("not paid");
        }
        checkOrderDone(orderInfo);
    }

    @Override
    protected void consume(OrderInfo orderInfo) {
        calls.add("consume:" + orderInfo.getOrderId());
        // A consumed order leaves the list, so getCheckedOrders no longer returns it.
        checkedOrders.remove(orderInfo);
        consumeOrderDone(orderInfo);
    }

    @Override
    public List<OrderInfo> getCheckedOrders() {
        // Returns a copy, so a caller's list is not changed when orders are later consumed or
        // removed.
        return new ArrayList<>(checkedOrders);
    }

    @Override
    public void removeCheckedOrders(String orderId) {
        // CopyOnWriteArrayList iterates a snapshot, so removing inside the loop is allowed. Every
        // order with the id is removed.
        for (OrderInfo o : checkedOrders) {
            if (o.getOrderId().equals(orderId)) {
                checkedOrders.remove(o);
            }
        }
    }

    /** The store's details of the registered products asked for. */
    @Override
    public void querySkuDetails(String skuType, List<String> skuIds) {
        calls.add("querySkuDetails");
        List<SkuDetailsInfo> list = new ArrayList<>();
        for (String sku : skuIds) {
            OrderInfo.ProductInfo p = OrderInfo.getProductList().get(sku);
            if (p != null) {
                // The micros value is the price times one million with the fraction truncated, so
                // 1.5 gives 1500000. Unknown skus are skipped.
                list.add(new SkuDetailsInfo(sku, skuType, p.currency + " " + p.productPrice,
                        Long.toString((long) (p.productPrice * 1000000)), p.currency, p.productName, p.productName));
            }
        }
        querySkuDetailsDone(list);
    }

    @Override
    public void share(ShareInfo info) {
        calls.add("share");
        // The share succeeds when there is text or a link. An image alone fails.
        shareFinished(!TextUtils.isEmpty(info.getText()) || !TextUtils.isEmpty(info.getLink()));
    }

    /** "querySkuDetails" with "skus" ("a;b"): answers through the extend-func callback. */
    @Override
    public void extendFunc(String json) {
        calls.add("extendFunc");
        try {
            JSONObject call = new JSONObject(json);
            // Other methods are recorded in calls but get no answer.
            if (!"querySkuDetails".equals(call.optString("methodId"))) {
                return;
            }
            JSONObject result = new JSONObject();
            // Skus are separated by ";", and unknown ones are left out of the result.
            for (String sku : call.optString("skus").split(";")) {
                OrderInfo.ProductInfo p = OrderInfo.getProductList().get(sku);
                if (p != null) {
                    result.put(sku, p.currency + " " + p.productPrice);
                }
            }
            // The answer is the call itself with "result" added, so it keeps the methodId the
            // caller sent.
            call.put("result", result);
            extendFuncCall(call.toString());
        } catch (JSONException e) {
            UniSdkUtils.e(TAG, "extendFunc: " + e);
        }
    }

    @Override
    public void sdkOnCreate(Bundle savedInstanceState) {
        calls.add("onCreate");
    }

    @Override
    public void sdkOnResume() {
        calls.add("onResume");
    }

    @Override
    public void sdkOnPause() {
        calls.add("onPause");
    }

    @Override
    public void sdkOnActivityResult(int requestCode, int resultCode, Intent data) {
        calls.add("onActivityResult:" + requestCode);
    }

    /** The login module of the config. */
    public static class LoginModule extends StandInChannel {
        public LoginModule(Context ctx) {
            super(ctx);
        }

        @Override
        public String getChannel() {
            // The tests look this instance up under this name in getLoginSdkInstMap.
            return "standin_login";
        }
    }

    /** The (non-login) module of the config. */
    public static class Module extends StandInChannel {
        public Module(Context ctx) {
            super(ctx);
        }

        @Override
        public String getChannel() {
            // The tests look this instance up under this name in getSdkInstMap.
            return "standin_module";
        }
    }
}
