/*
 * Connects the Google Play Billing client to the SDK base's payment flow. init builds a
 * BillingManager and reloads two serialized lists from app files. onBillingClientSetupFinished
 * then sets initRes, which checkOrder, consume, querySkuDetails and queryInventory4PromoCodes
 * check before doing any work. checkOrder records the order, finds or queries its SkuDetails and
 * starts the purchase flow; onPurchasesUpdated matches the answer back to the stored order,
 * persists the purchases, consumes and acknowledges them and reports each through checkOrderDone.
 * Purchases listed by queryPurchases take a similar path through onQueryPurchasesFinished and
 * subGiftcard, and a purchase stays in the local list until consume removes it after it is
 * verified.
 */
package com.netease.ntunisdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Base64;
import android.widget.Toast;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.netease.ntunisdk.base.JfGas;
import com.netease.ntunisdk.base.OnFinishInitListener;
import com.netease.ntunisdk.base.OrderInfo;
import com.netease.ntunisdk.base.SdkBase;
import com.netease.ntunisdk.base.SdkMgr;
import com.netease.ntunisdk.base.SkuDetailsInfo;
import com.netease.ntunisdk.base.UniSdkUtils;
import com.netease.ntunisdk.util.BillingManager;
import com.netease.ntunisdk.util.Purchase;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.StreamCorruptedException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * BillingManager is built with this instance as its BillingUpdatesListener, so setup, purchase
 * updates, query results and consume or acknowledge outcomes all arrive in the listener methods
 * below.
 */
public class SdkGoogleplay extends SdkBase implements BillingManager.BillingUpdatesListener {
    private final static String TAG = "UniSDK Googleplay";
    private final static String SDK_VERSION = "3.0.0";
    /**
     * Cache of billing SkuDetails, keyed by the sku string exactly as the billing client returns
     * it. ntCheckOrder, checkOrder and the public querySkuDetails fill it; checkOrder,
     * checkCurrency and getJfPaylMap read it. The private querySkuDetails used by extendFunc does
     * not add to it.
     */
    private Map<String, SkuDetails> skuDetailsMap = new HashMap<String, SkuDetails>(); // key->sku
    /**
     * Purchases that have been received but not yet removed by consume. The whole list is
     * rewritten to the SdkGoogleplayPurchaseOrder file after each change, init replaces it with
     * what readObject loads, and toUniPurchase checks it to drop purchases it already holds.
     */
    private List<Purchase> purchaseList = new ArrayList<Purchase>();
    /**
     * Orders passed to checkOrder, persisted to SdkGoogleplayOrderInfo. A purchase's developer
     * payload is compared with these order ids to recover fields such as user data, uid and server
     * id, including after an app restart.
     */
    private List<OrderInfo> orderInfoList = new ArrayList<OrderInfo>();
    private BillingManager mBillingManager;
    /**
     * Stays false until onBillingClientSetupFinished sees response code 0; a later setup result
     * with another code sets it back to false.
     */
    private boolean initRes = false;
    /**
     * The order most recently passed to checkOrder. Failed purchase updates are reported against
     * it, and it is null until the first checkOrder of this session.
     */
    private OrderInfo mCheckOrderInfo;

    public SdkGoogleplay(Context ctx) {
        super(ctx);
        setPropInt("INNER_MODE_SECOND_CHANNEL", 1);
    }

    @Override
    public void init(OnFinishInitListener listener) {
        UniSdkUtils.i(TAG, "init");
        // The property is set before billing setup starts because querySkuDetails is implemented
        // below and does not depend on it.
        setPropInt("FEATURE_HAS_QUERYSKUDETAILS", 1);
        // The context must be an Activity or the cast throws. Billing readiness is not known at
        // this point: initRes only changes when onBillingClientSetupFinished is called.
        mBillingManager = new BillingManager((Activity) myCtx, this);
        // Replaces the empty field lists with data saved in an earlier session; both readers
        // return an empty list when the file is absent or cannot be read.
        purchaseList = readObject();
        orderInfoList = readObjectOrderInfo();
        // finishInit is called at once without waiting for billing setup, so a caller can reach
        // checkOrder while initRes is still false.
        listener.finishInit(2);
    }

    @Override
    public void sdkOnResume() {
        UniSdkUtils.d(TAG, "sdkOnResume");
    }

    @Override
    public void sdkOnPause() {
        UniSdkUtils.d(TAG, "sdkOnPause");
    }

    @Override
    public void login() {
        // Sets fixed UIN and SESSION strings and login state 1, then reports loginDone(0)
        // synchronously with no network step.
        setPropStr("UIN", "GoogleplayUid");
        setPropStr("SESSION", "GoogleplaySession");
        setPropInt("LOGIN_STAT", 1);
        loginDone(0);
    }

    @Override
    public String getLoginSession() {
        // hasLogin comes from the base class; before login the session reads as "not_login" and
        // the uid as an empty string.
        if (hasLogin())
            return getPropStr("SESSION");
        else
            return "not_login";
    }

    @Override
    public String getLoginUid() {
        if (hasLogin())
            return getPropStr("UIN");
        else
            return "";
    }

    @Override
    public void ntCheckOrder(final OrderInfo orderInfo) {
        if (initRes) {
            // convert sdk paycode --> item id
            Map<String, String> sdkPids = orderInfo.getSdkPids();
            // The pay code is the channel-specific id keyed by "google_play", falling back to the
            // product id. For example, sdkPids {"google_play":"gem_100_gp"} gives "gem_100_gp",
            // and with no such key the product id is used. getSdkPids() must not return null here.
            String payCode = sdkPids.get(getChannel());
            if (TextUtils.isEmpty(payCode))
                payCode = orderInfo.getProductId();

            // get goods type: IAP/DIAMOND/MONTH_CARD(subscribe)
            int goodsType = 0;
            int tmpType = 0;
            // The goods type defaults to 0 when no type is registered for this channel; only 7
            // changes the billing item type.
            if (orderInfo.getChannelGoodsTypes() != null && orderInfo.getChannelGoodsTypes().containsKey(getChannel()))
                tmpType = orderInfo.getChannelGoodsTypes().get(getChannel());

            goodsType = tmpType;
            UniSdkUtils.d(TAG, "google paly checkorder, paycode:" + payCode + ",type:" + goodsType);
            final String funcPayCode = payCode;
            final int tmpGoodsType = goodsType;

            String itemType = "inapp";
            // Goods type 7 queries the sku as a subscription ("subs"); every other value queries
            // it as "inapp".
            if (7 == tmpGoodsType)
                itemType = "subs";

            UniSdkUtils.d(TAG, "itemType:" + itemType);
            List<String> skuList = new ArrayList<String> ();
            skuList.add(payCode);
            mBillingManager.querySkuDetailsAsync(itemType, skuList, new SkuDetailsResponseListener() {
                @Override
                public void onSkuDetailsResponse(final BillingResult billingResult, final List<SkuDetails> skuDetailsList) {
                    UniSdkUtils.d(TAG, "responseCode:" + billingResult.getResponseCode());
                    // Only the first case-insensitive match is cached, under the sku as returned.
                    // checkCurrency later looks up funcPayCode exactly, so a pay code that differs
                    // only in case finds no entry there and passes the currency check.
                    if (skuDetailsList != null && !skuDetailsList.isEmpty()) {
                        for (SkuDetails skuDetails : skuDetailsList) {
                            if (funcPayCode.equalsIgnoreCase(skuDetails.getSku())) {
                                skuDetailsMap.put(skuDetails.getSku(), skuDetails);
                                break;
                            }
                        }
                    }
                    // get goods type: IAP/DIAMOND/MONTH_CARD(subscribe)
                    int tmpType = 0;
                    // The goods type is read again at response time from the same map, so it
                    // equals tmpGoodsType unless the order's map changed while the query ran.
                    if (orderInfo.getChannelGoodsTypes() != null && orderInfo.getChannelGoodsTypes().containsKey(getChannel()))
                        tmpType = orderInfo.getChannelGoodsTypes().get(getChannel());
                    int goodsType = tmpType;

                    JSONObject extraJson = new JSONObject();
                    // A failed currency check ends the order here with status 9 and a res_code 400
                    // log. When no SkuDetails were found, checkCurrency returns true and the order
                    // still goes on to the base flow.
                    if (!checkCurrency(orderInfo, funcPayCode, 7 == goodsType ? "subs" : "inapp")) {
                        try {
                            extraJson.putOpt("step", "Check_start");
                            extraJson.putOpt("func", "checkOrder");
                            extraJson.putOpt("payCode", funcPayCode);
                            extraJson.put("res_code", 400);
                        } catch (JSONException e) {
                            UniSdkUtils.d(TAG,
                                    "extraJson:" + e.getMessage());
                        }
                        saveClientLog(orderInfo, extraJson.toString());
                        orderInfo.setOrderStatus(9);
                        orderInfo.setOrderErrReason("不支持的币种类型");
                        checkOrderDone(orderInfo);
                    } else {
                        // The qualified super call is needed inside the anonymous listener to
                        // reach SdkBase.ntCheckOrder rather than this override.
                        SdkGoogleplay.super.ntCheckOrder(orderInfo);
                    }
                }
            });
        }
    }

    @Override
    public void checkOrder(final OrderInfo orderInfo) {
        UniSdkUtils.i(TAG, "checkOrder");
        // convert sdk paycode --> item id
        Map<String, String> sdkPids = orderInfo.getSdkPids();
        String payCode = sdkPids.get(getChannel());
        if (TextUtils.isEmpty(payCode))
            payCode = orderInfo.getProductId();

        // When billing is not ready, the else branch logs res_code 400 and shows a toast but does
        // not call checkOrderDone.
        if (initRes) {
            // get goods type: IAP/DIAMOND/MONTH_CARD(subscribe)
            int goodsType = 0;
            int tmpType = 0;
            if (orderInfo.getChannelGoodsTypes() != null && orderInfo.getChannelGoodsTypes().containsKey(getChannel()))
                tmpType = orderInfo.getChannelGoodsTypes().get(getChannel());

            goodsType = tmpType;
            UniSdkUtils.d(TAG, "google paly checkorder, paycode:" + payCode + ",type:" + goodsType);
            final String funcPayCode = payCode;
            final int tmpGoodsType = goodsType;

            JSONObject extraJson = new JSONObject();
            try {
                extraJson.putOpt("step", "Check_start");
                extraJson.putOpt("func", "checkOrder");
                extraJson.putOpt("payCode", payCode);
                extraJson.put("res_code", 200);
            } catch (JSONException e) {
                UniSdkUtils.d(TAG,
                        "extraJson:" + e.getMessage());
            }
            saveClientLog(orderInfo, extraJson.toString());

            // The order is saved and persisted before the purchase flow starts, so its fields can
            // be matched to the resulting purchase even if the app restarts first. Calling
            // checkOrder twice with one order adds two entries; consume later removes every entry
            // with that order id.
            orderInfoList.add(orderInfo);
            writeObjectOrderInfo();
            // Kept so that a failed onPurchasesUpdated, which carries no purchases, still has an
            // order to report.
            mCheckOrderInfo = orderInfo;

            String uid = SdkMgr.getInst().getPropStr("USERINFO_UID");
            if (!TextUtils.isEmpty(orderInfo.getUserName()))
                uid = orderInfo.getUserName();
            // A hit here skips the network query, for example when ntCheckOrder has already
            // fetched this sku.
            if (skuDetailsMap.containsKey(payCode)) {
                UniSdkUtils.d(TAG, "skuDetailsMap has contain " + payCode);
                mBillingManager.initiatePurchaseFlow(uid, orderInfo.getOrderId(), skuDetailsMap.get(payCode));
            } else {
                UniSdkUtils.d(TAG, "skuDetailsMap not contain " + payCode);
                List<String> skuList = new ArrayList<String> ();
                skuList.add(payCode);
                try {
                    // The same extraJson object is reused for each later log of this order, and
                    // putOpt overwrites keys such as step and res_code each time.
                    extraJson.putOpt("step", "GetProductInfo");
                    extraJson.putOpt("func", "checkOrder");
                    extraJson.putOpt("payCode", payCode);
                    extraJson.put("res_code", 100);
                } catch (JSONException e) {
                    UniSdkUtils.d(TAG,
                            "extraJson:" + e.getMessage());
                }
                saveClientLog(orderInfo, extraJson.toString());

                String itemType = "inapp";
                if (7 == tmpGoodsType)
                    itemType = "subs";

                UniSdkUtils.d(TAG, "itemType:" + itemType);
                final String finalPayCode = payCode;
                mBillingManager.querySkuDetailsAsync(itemType, skuList, new SkuDetailsResponseListener() {
                    @Override
                    public void onSkuDetailsResponse(final BillingResult billingResult, final List<SkuDetails> skuDetailsList) {
                        UniSdkUtils.d(TAG, "responseCode:" + billingResult.getResponseCode());
                        // The uid is resolved again when the query answers, from the same property
                        // and user name.
                        String uid = SdkMgr.getInst().getPropStr("USERINFO_UID");
                        if (!TextUtils.isEmpty(orderInfo.getUserName()))
                            uid = orderInfo.getUserName();
                        final String finalUid = uid;
                        if (skuDetailsList != null && !skuDetailsList.isEmpty()) {
                            UniSdkUtils.d(TAG, "SkuDetails list size:" + skuDetailsList.size());
                            // This local list shadows the field purchaseList. Because of the break
                            // it holds at most one SkuDetails, so the purchase flow is launched at
                            // most once per query.
                            List<SkuDetails> purchaseList = new ArrayList<SkuDetails> ();
                            try {
                                extraJson.putOpt("step", "GetProductInfo");
                                extraJson.putOpt("func", "SkuDetailsResponseListener.onSkuDetailsResponse");
                                extraJson.putOpt("raw_code", billingResult.getResponseCode());
                                extraJson.putOpt("raw_msg", billingResult.getDebugMessage());
                                extraJson.putOpt("payCode", finalPayCode);
                                extraJson.put("res_code", 200);
                            } catch (JSONException e) {
                                UniSdkUtils.d(TAG,
                                        "extraJson:" + e.getMessage());
                            }
                            saveClientLog(orderInfo, extraJson.toString());
                            // A non-empty response whose skus all differ from the pay code
                            // launches nothing and does not call checkOrderDone.
                            for (SkuDetails skuDetails : skuDetailsList) {
                                if (finalPayCode.equalsIgnoreCase(skuDetails.getSku())) {
                                    skuDetailsMap.put(skuDetails.getSku(), skuDetails);
                                    purchaseList.add(skuDetails);
                                    break;
                                }
                            }
                            for (SkuDetails details : purchaseList)
                                mBillingManager.initiatePurchaseFlow(finalUid, orderInfo.getOrderId(), details);
                        } else {
                            // An empty or null response ends the order with status 3 and a
                            // res_code 400 log.
                            UniSdkUtils.d(TAG, "querySkuDetailsAsync empty");
                            try {
                                extraJson.putOpt("step", "GetProductInfo");
                                extraJson.putOpt("func", "SkuDetailsResponseListener.onSkuDetailsResponse");
                                extraJson.putOpt("raw_code", billingResult.getResponseCode());
                                extraJson.putOpt("raw_msg", billingResult.getDebugMessage());
                                extraJson.putOpt("payCode", finalPayCode);
                                extraJson.put("res_code", 400);
                            } catch (JSONException e) {
                                UniSdkUtils.d(TAG,
                                        "extraJson:" + e.getMessage());
                            }
                            saveClientLog(orderInfo, extraJson.toString());
                            orderInfo.setOrderStatus(3);
                            checkOrderDone(orderInfo);
                        }
                    }
                });
            }
        } else {
            JSONObject extraJson = new JSONObject();
            try {
                extraJson.putOpt("step", "Check_start");
                extraJson.putOpt("func", "checkOrder");
                extraJson.putOpt("payCode", payCode);
                extraJson.put("res_code", 400);
            } catch (JSONException e) {
                UniSdkUtils.d(TAG,
                        "extraJson:" + e.getMessage());
            }
            saveClientLog(orderInfo, extraJson.toString());

            // getNotSupportTipStr appends the billing setup code so that the user-visible message
            // shows why billing is unavailable.
            Toast.makeText(myCtx, getNotSupportTipStr(), Toast.LENGTH_SHORT).show();
        }
    }

    // 校验当前用户地区是否可支持订单币种类型
    private boolean checkCurrency(OrderInfo orderInfo, String payCode, String itemType) {
        // The lookup uses the pay code exactly, so it finds only details cached under that same
        // spelling.
        SkuDetails details = skuDetailsMap.get(payCode);
        boolean result = true;
        // No details (the query found no such sku): nothing to check; checkOrder reports it.
        if (details == null)
            return true;
        String cuurencyCode = details.getPriceCurrencyCode();
        UniSdkUtils.d(TAG, "cuurencyCode = " + cuurencyCode);
        // The list set on the order takes precedence; it falls back to the global PRICE_LOCALE_ID
        // property when the order has none or reflection yields an empty string.
        String prictLocaleId = getArrPriceLocaleId(orderInfo);
        if(TextUtils.isEmpty(prictLocaleId)) {
            prictLocaleId = SdkMgr.getInst().getPropStr("PRICE_LOCALE_ID");
        }

        boolean empty = TextUtils.isEmpty(prictLocaleId);
        if (!empty) {
            // A value made only of separators, such as ";", splits into a zero-length array
            // because split drops trailing empty strings, so result stays true.
            String[] arrPriceLocaleId = prictLocaleId.split(";");
            if (arrPriceLocaleId != null && arrPriceLocaleId.length > 0) {
                if (arrPriceLocaleId[0].startsWith("NOT")) {
                    // In deny mode every entry is checked, including the first, so the "NOT" entry
                    // can itself match, as in "NOTJPY" against "JPY".
                    for (String key :
                            arrPriceLocaleId) {
                        if (key.contains(cuurencyCode)) {
                            result = false;
                            break;
                        }
                    }
                } else {
                    int i;
                    for (i = 0; i < arrPriceLocaleId.length; i++) {
                        if (arrPriceLocaleId[i].contains(cuurencyCode)) {
                            break;
                        }
                    }
                    // i reaches the array length only when no entry contains the currency code.
                    if (i == arrPriceLocaleId.length) {
                        result = false;
                    }
                }
            }
        }
        return result;
    }

    /**
     * 通过反射调用 OrderInfo.getArrPriceLocaleId
     */
    private String getArrPriceLocaleId(OrderInfo orderInfo) {
        try {
            Object retVal;
            Class<?> c = Class.forName("com.netease.ntunisdk.base.OrderInfo");
            //获取不带参数的方法
            Method method = c.getDeclaredMethod("getArrPriceLocaleId");
            retVal = method.invoke(orderInfo);
            // A null return stays null, which counts as empty.
            return (String) retVal;
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
        return "";
    }

    @Override
    public Map<String, String> getJfPaylMap(OrderInfo orderInfo){
        Map<String, String> jfPaylMap = new HashMap<String, String>();
        if (initRes) {
            // convert sdk paycode --> item id
            Map<String, String> sdkPids = orderInfo.getSdkPids();
            // Unlike checkOrder, this guards against a null sdkPids map and falls back to the
            // product id.
            String payCode = sdkPids == null ? "" : sdkPids.get(getChannel());
            if (TextUtils.isEmpty(payCode))
                payCode = orderInfo.getProductId();

            SkuDetails details = skuDetailsMap.get(payCode);
            if (details != null)
                jfPaylMap.put("client_cny", details.getPriceCurrencyCode());
            jfPaylMap.put("is_jail_break", SdkMgr.getInst().getPropStr("IS_DEVICE_ROOTED"));
            jfPaylMap.put("devname", UniSdkUtils.getMobileModel());
            jfPaylMap.put("os_ver", UniSdkUtils.getMobileVersion());
        } else {
            UniSdkUtils.e(TAG, getNotSupportTipStr());
        }

        return jfPaylMap;
    }

    @Override
    public void exit() {
        UniSdkUtils.d(TAG, "exit...");
        if (mBillingManager != null)
            mBillingManager.destroy();
        if (purchaseList != null)
            purchaseList.clear();
        if (orderInfoList != null)
            orderInfoList.clear();
        resetFields();
    }

    private void addPurchase(Purchase purchase) {
        purchaseList.add(purchase);
    }

    /**
     * Serializes the whole purchaseList over the SdkGoogleplayPurchaseOrder file in the app's
     * files directory. Failures, including elements that cannot be serialized, are only printed,
     * and the in-memory list is kept either way.
     */
    private void writeObject() {
        UniSdkUtils.d(TAG, "writeObject, purchase count:" + purchaseList.size());
        ObjectOutputStream objectOutputStream = null;
        FileOutputStream fileOutputStream = null;
        try{
            String filepath = myCtx.getApplicationContext().getFilesDir().getAbsolutePath();
            File dir = new File(filepath);// 可以是一个文件目录
            if (!dir.exists()) {
                UniSdkUtils.d(TAG, filepath + " not exists");
                // The files directory normally already exists; mkdirs covers the case where it
                // does not, before the FileOutputStream is opened.
                dir.mkdirs();
            }
            String fileName = filepath + File.separator + "SdkGoogleplayPurchaseOrder";
            fileOutputStream = new FileOutputStream(fileName);
            objectOutputStream = new ObjectOutputStream(fileOutputStream);
            objectOutputStream.writeObject(purchaseList);
            fileOutputStream.getFD().sync();
        } catch(IOException e){
            e.printStackTrace();
        } finally {
            // Closing the ObjectOutputStream also closes the FileOutputStream it wraps.
            if (objectOutputStream != null){
                try {
                    objectOutputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Persists orderInfoList in the same way to the SdkGoogleplayOrderInfo file; it runs after
     * each add in checkOrder and each removal in consume or a failed onPurchasesUpdated.
     */
    private void writeObjectOrderInfo() {
        UniSdkUtils.d(TAG, "writeObject, OrderInfo count:" + orderInfoList.size());
        ObjectOutputStream objectOutputStream = null;
        FileOutputStream fileOutputStream = null;
        try{
            String filepath = myCtx.getApplicationContext().getFilesDir().getAbsolutePath();
            File dir = new File(filepath);// 可以是一个文件目录
            if (!dir.exists()) {
                UniSdkUtils.d(TAG, filepath + " not exists");
                dir.mkdirs();
            }
            String fileName = filepath + File.separator + "SdkGoogleplayOrderInfo";
            fileOutputStream = new FileOutputStream(fileName);
            objectOutputStream = new ObjectOutputStream(fileOutputStream);
            objectOutputStream.writeObject(orderInfoList);
            fileOutputStream.getFD().sync();
        } catch(IOException e){
            e.printStackTrace();
        } finally {
            if (objectOutputStream != null){
                try {
                    objectOutputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Loads the purchase list that writeObject saved. A missing file, or a FileNotFound,
     * StreamCorrupted, other IO or ClassNotFound error, leaves the empty list in place, so init
     * always gets a non-null list.
     */
    private List<Purchase> readObject() {
        @SuppressWarnings("unchecked")
        List<Purchase> purchaseList = new ArrayList<Purchase>();
        ObjectInputStream in = null;
        try {
            String filepath = myCtx.getApplicationContext().getFilesDir().getAbsolutePath()
                    + File.separator + "SdkGoogleplayPurchaseOrder";
            File dir = new File(filepath);// 可以是一个文件目录
            if (!dir.exists()) {
                UniSdkUtils.d(TAG, filepath + " not exists");
            } else {
                FileInputStream fileInputStream = new FileInputStream(dir);
                in = new ObjectInputStream(fileInputStream);
                Object obj = in.readObject();
                if (obj != null) {
                    // The cast is unchecked: element types are not verified here, only when the
                    // elements are used.
                    purchaseList = (ArrayList<Purchase>)obj;
                    UniSdkUtils.d(TAG, "Purchase read success");
                }
                in.close();
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (StreamCorruptedException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }

        UniSdkUtils.d(TAG, "history purchase:");
        UniSdkUtils.d(TAG, "Purchase Count: " + purchaseList.size());
        // Every restored purchase is logged so that leftover, unconsumed purchases are visible at
        // startup.
        for (Purchase purchase : purchaseList) {
            UniSdkUtils.d(TAG,"purchase:" + purchase.toString());
        }

        return purchaseList;
    }

    /**
     * Loads the orders saved by writeObjectOrderInfo, returning an empty list under the same
     * missing-file and error cases as readObject.
     */
    private List<OrderInfo> readObjectOrderInfo() {
        @SuppressWarnings("unchecked")
        List<OrderInfo> orderInfoListTemp = new ArrayList<OrderInfo>();
        ObjectInputStream in = null;
        try {
            String filepath = myCtx.getApplicationContext().getFilesDir().getAbsolutePath()
                    + File.separator + "SdkGoogleplayOrderInfo";
            File dir = new File(filepath);// 可以是一个文件目录
            if (!dir.exists()) {
                UniSdkUtils.d(TAG, filepath + " not exists");
            } else {
                FileInputStream fileInputStream = new FileInputStream(dir);
                in = new ObjectInputStream(fileInputStream);
                Object obj = in.readObject();
                if (obj != null) {
                    orderInfoListTemp = (ArrayList<OrderInfo>)obj;
                    UniSdkUtils.d(TAG, "OrderInfo read success");
                }
                in.close();
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (StreamCorruptedException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }

        UniSdkUtils.d(TAG, "history OrderInfo:");
        UniSdkUtils.d(TAG, "OrderInfo Count: " + orderInfoListTemp.size());
        for (OrderInfo orderInfo : orderInfoListTemp) {
            UniSdkUtils.d(TAG,"OrderInfo:" + orderInfo.toString());
        }

        return orderInfoListTemp;
    }

    @Override
    public void sdkOnActivityResult(int requestCode, int resultCode, Intent data) {
        UniSdkUtils.d(TAG, "onActivityResult(" + requestCode + "," + resultCode + "," + data);
    }

    @Override
    public void querySkuDetails(String itemType, List<String> skuList) {
        UniSdkUtils.d(TAG, "call querySkuDetails");
        if (initRes) {
            StringBuilder sb = new StringBuilder();
            final List<String> ids = new ArrayList<String>();
            for (String s : skuList) {
                ids.add(s);
                sb.append(" ").append(s);
            }

            UniSdkUtils.d(TAG, "ids:" + sb.toString());
            if (!"subs".equalsIgnoreCase(itemType))
                itemType = "inapp";

            UniSdkUtils.d(TAG, "itemType:" + itemType);
            mBillingManager.querySkuDetailsAsync(itemType, ids, new SkuDetailsResponseListener() {
                @Override
                public void onSkuDetailsResponse(final BillingResult billingResult, final List<SkuDetails> skuDetailsList) {
                    UniSdkUtils.d(TAG, "responseCode:" + billingResult.getResponseCode());

                    if (null != skuDetailsList && !skuDetailsList.isEmpty()) {
                        UniSdkUtils.d(TAG, "SkuDetails list size:" + skuDetailsList.size());
                        List<SkuDetailsInfo> infoList = new ArrayList<SkuDetailsInfo>();
                        for (SkuDetails skuDetails : skuDetailsList) {
                            // Every returned sku is cached here, unlike checkOrder, which caches
                            // only the sku it asked for.
                            skuDetailsMap.put(skuDetails.getSku(), skuDetails);
                            // Price micros are converted to a string: for example, a price of 0.99
                            // is reported by the billing library as 990000 micros and passed on as
                            // "990000".
                            SkuDetailsInfo detailsInfo = new SkuDetailsInfo(
                                    skuDetails.getSku(),
                                    skuDetails.getType(),
                                    skuDetails.getPrice(),
                                    Long.toString(skuDetails.getPriceAmountMicros()),
                                    skuDetails.getPriceCurrencyCode(),
                                    skuDetails.getTitle(),
                                    skuDetails.getDescription());
                            UniSdkUtils.d(TAG, detailsInfo.toString());
                            infoList.add(detailsInfo);
                        }

                        querySkuDetailsDone(infoList);
                    }
                }
            });
        } else {
            UniSdkUtils.e(TAG, getNotSupportTipStr());
        }
    }

    @Override
    public void queryInventory() {
        UniSdkUtils.d(TAG, "queryInventory...");
        // queryInventory4PromoCodes runs here only when the ENABLE_GOOGE_PLAY_PROMO_CODES feature
        // is absent.
        boolean promoCodes = SdkMgr.getInst().hasFeature("ENABLE_GOOGE_PLAY_PROMO_CODES");
        UniSdkUtils.d(TAG, "promo codes:" + promoCodes);
        if (!promoCodes) {
            queryInventory4PromoCodes();
        }
    }

    @Override
    protected void queryInventory4PromoCodes() {
        if (initRes) {
            UniSdkUtils.d(TAG, "queryInventory4PromoCodes...");
            JSONObject extraJson = new JSONObject();
            try {
                extraJson.putOpt("step", "UpdateTransaction_restored");
                extraJson.putOpt("func", "queryInventory4PromoCodes");
                extraJson.putOpt("channel", getChannel());
                extraJson.put("res_code", 200);
            } catch (JSONException e) {
                UniSdkUtils.d(TAG, "extraJson:" + e.getMessage());
            }
            saveClientLog(null, extraJson.toString());
            mBillingManager.queryPurchases();
        } else {
            UniSdkUtils.e(TAG, getNotSupportTipStr());
        }
    }

    private int getNotSupportTip() {
        // The string resource is looked up by name at run time; getIdentifier returns 0 when it is
        // absent, and getString(0) then throws Resources.NotFoundException.
        return myCtx.getResources().getIdentifier("not_support_google_iap", "string",myCtx.getPackageName());
    }

    private String getNotSupportTipStr() {
        // When the GOOGLE_PLAY_INIT_CODE property reads as a non-empty string, " code=" and that
        // value are appended to the tip text.
        String tip = myCtx.getString(getNotSupportTip());
        String initCode = SdkMgr.getInst().getPropStr("GOOGLE_PLAY_INIT_CODE");
        if (!TextUtils.isEmpty(initCode))
            tip = tip + " code=" + initCode;
        return tip;
    }

    @Override
    public void consume(OrderInfo orderInfo) {
        UniSdkUtils.d(TAG, "consume order:" + orderInfo.toString());
        if (initRes) {
            UniSdkUtils.d(TAG, "removeCheckedOrders...");
            // The lock is held while filtering, removing and rewriting both files.
            synchronized (purchaseList) {
                List<Purchase> tempList = new ArrayList<Purchase>();
                for (Purchase purchase : purchaseList) {
                    // A purchase matches when any of five tests holds: the payload equals a
                    // non-empty order id, or the original JSON, or its Base64 form, equals the
                    // order id or orderEtc. Flag 0 is Base64.DEFAULT, which wraps lines and adds a
                    // trailing newline, so the stored value must carry that exact encoding.
                    if ((!TextUtils.isEmpty(orderInfo.getOrderId()) &&
                            orderInfo.getOrderId().equals(purchase.getDeveloperPayload())) ||
                            purchase.getOriginalJson().equals(orderInfo.getOrderId()) ||
                            purchase.getOriginalJson().equals(orderInfo.getOrderEtc()) ||
                            Base64.encodeToString(purchase.getOriginalJson().getBytes(), 0).equals(orderInfo.getOrderId()) ||
                            Base64.encodeToString(purchase.getOriginalJson().getBytes(), 0).equals(orderInfo.getOrderEtc())) {
                        tempList.add(purchase);
                        UniSdkUtils.d(TAG, "orderid:" + orderInfo.getOrderId() + ",orderEtc:" + orderInfo.getOrderEtc() + ",consume purchase:" + purchase);
                    }
                }
                UniSdkUtils.d(TAG, "consume size:" + tempList.size());
                purchaseList.removeAll(tempList);
                List<OrderInfo> tempOrderInfoList = new ArrayList<OrderInfo>();
                for (OrderInfo tmpOrderInfo : orderInfoList) {
                    // Every stored order must have a non-null order id, because equals is called
                    // on it directly.
                    if (tmpOrderInfo.getOrderId().equals(orderInfo.getOrderId())) {
                        tempOrderInfoList.add(tmpOrderInfo);
                        UniSdkUtils.d(TAG, "consume OrderInfo:" + tmpOrderInfo);
                    }
                }
                UniSdkUtils.d(TAG, "consume size:" + tempOrderInfoList.size());
                orderInfoList.removeAll(tempOrderInfoList);
                writeObject();
                writeObjectOrderInfo();
                JSONObject extraJson = new JSONObject();
                try {
                    extraJson.putOpt("step", "Check_end");
                    extraJson.putOpt("func", "consume");
                    extraJson.put("res_code", 200);
                } catch (JSONException e) {
                    UniSdkUtils.d(TAG, "extraJson:" + e.getMessage());
                }
                saveClientLog(orderInfo, extraJson.toString());
            }
        } else {
            UniSdkUtils.e(TAG, getNotSupportTipStr());
        }
    }

    @Override
    public void removeCheckedOrders(String orderId) {
        OrderInfo orderInfo = new OrderInfo("undefine");
        orderInfo.setOrderId(orderId);
        consume(orderInfo);
    }

    @Override
    public List<OrderInfo> getCheckedOrders() {
        UniSdkUtils.d(TAG, "getCheckedOrders...");
        List<OrderInfo> resultList = new ArrayList<OrderInfo>();
        for (Purchase purchase : purchaseList) {
            UniSdkUtils.d(TAG, "getCheckedOrders:" + purchase.toString());
            OrderInfo orderInfo = new OrderInfo(purchase.getSku());
            resetPid(orderInfo, purchase);

            // User data comes from the first stored order whose id equals the purchase's developer
            // payload; the first match ends the search.
            for (OrderInfo tmp : orderInfoList) {
                if (tmp.getOrderId().equals(purchase.getDeveloperPayload())) {
                    orderInfo.setUserData(tmp.getUserData());
                    break;
                }
            }
            if (TextUtils.isEmpty(orderInfo.getUserData()))
                UniSdkUtils.e(TAG, "orderInfo.getUserData() empty");
            else
                UniSdkUtils.d(TAG, "orderInfo.getUserData():" + orderInfo.getUserData());
            // The order id is set after the lookup, so the payload both finds the stored order and
            // becomes the reported id.
            orderInfo.setOrderId(purchase.getDeveloperPayload());
            if (TextUtils.isEmpty(orderInfo.getUserName()))
                orderInfo.setUserName(purchase.getAccountId());
            // orderEtc carries the purchase's original JSON and signature so the order can be
            // verified; consume later matches on that same JSON.
            orderInfo.setOrderEtc(purchase.getOriginalJson());
            orderInfo.setSignature(purchase.getSignature());
            orderInfo.setOrderStatus(2);
            orderInfo.setOrderChannel(getChannel());
            resultList.add(orderInfo);
        }
        return resultList;
    }

    /**
     * Maps a billing sku back to a registered product id. If the sku is itself a registered
     * product, or the product list is empty, it returns true and leaves the id unchanged.
     * Otherwise it looks for a product whose "google_play" sdkPid equals the sku: sku "gem_100_gp"
     * with product "gem_100" mapped to it sets "gem_100" and returns true, and no match returns
     * false.
     */
    private boolean resetPid(OrderInfo orderInfo, Purchase purchase) {
        boolean res = false;
        Hashtable<String, OrderInfo.ProductInfo> pList = OrderInfo.getProductList();
        // check product list by google sku
        if (!OrderInfo.hasProduct(purchase.getSku()) && pList != null && !pList.isEmpty()) {
            UniSdkUtils.d(TAG, "check reg product id");
            for (String pid : pList.keySet()) {
                res = false;
                Map<String, String> sdkPids = pList.get(pid).sdkPids;
                if (sdkPids != null && !sdkPids.isEmpty()) {
                    UniSdkUtils.d(TAG, "sdkPids length:" + sdkPids.size());
                    // The scan over the keys is equivalent to comparing sdkPids.get("google_play")
                    // with the sku.
                    for (String channelStr : sdkPids.keySet()) {
                        if (channelStr.equals(getChannel()) && purchase.getSku().equals(sdkPids.get(channelStr))) {
                            res = true;
                            break;
                        }
                    }
                }

                if (res) {
                    UniSdkUtils.d(TAG, "check reg product id:" + pid);
                    orderInfo.setProductId(pid);
                    break;
                }
            }
        } else {
            res = true;
        }
        return res;
    }

    @Override
    public void extendFunc(String params) {
        try {
            JSONObject json = new JSONObject(params);
            String funcName = json.optString("methodId");
            UniSdkUtils.d(TAG, "extendFunc:" + funcName);
            if ("getGiftcardOrder".equals(funcName)) {
                JSONObject orderInfoJson = json.optJSONObject("orderInfo");
                OrderInfo orderInfo = OrderInfo.jsonStr2Obj(orderInfoJson.toString());
                if (null != orderInfo) {
                    giftcardGas3CreateOrder(orderInfo);
                } else {
                    UniSdkUtils.d(TAG, "extendFunc getGiftcardOrder orderInfo null");
                }
            } else if ("querySkuDetails".equals(funcName)) {
                if (initRes) {
                    // optString returns "" for missing keys, which the private querySkuDetails
                    // rejects before querying.
                    querySkuDetails(json.optString("itemType"), json.optString("skus"));
                } else {
                    UniSdkUtils.e(TAG, getNotSupportTipStr());
                }
            }
        } catch (JSONException e) {
            UniSdkUtils.d(TAG, "extendFunc JSONException:" + e.getMessage());
        }
    }

    /**
     * Asks JfGas, built on the SdkMgr instance, to create an order. Code 200 sets the returned sn
     * as the order id; any other code or unparsable JSON sets status 3. checkOrderDone is called
     * once for each callback in every case.
     */
    private void giftcardGas3CreateOrder(final OrderInfo orderInfo) {
        UniSdkUtils.d(TAG, "orderInfo pid:" + orderInfo.getProductId());
        new JfGas((SdkBase)SdkMgr.getInst()).createOrder(orderInfo, new JfGas.CreateOrderCallback() {
            @Override
            public void callbackResult(String result) {
                try {
                    JSONObject response = new JSONObject(result);
                    if (200 == response.optInt("code")) {
                        String sn = response.optString("sn"); // unisdk order id
                        orderInfo.setOrderId(sn);
                    } else {
                        orderInfo.setOrderStatus(3);
                    }
                } catch (JSONException e) {
                    UniSdkUtils.e(TAG, "promo codes createorder fail:" + e.getMessage());
                    orderInfo.setOrderStatus(3);
                }
                checkOrderDone(orderInfo);
            }
        });
    }

    /**
     * Query from extendFunc that answers through extendFuncCall instead of querySkuDetailsDone.
     * Both arguments must be non-empty and billing must be ready. For example, "gem_100;gem_500"
     * becomes two skus. The result is {"methodId":"querySkuDetails","result":...}, where result is
     * a JSON array encoded as a string, "[]" when nothing is returned. Results are not cached.
     */
    private void querySkuDetails(String itemType, String skus) {
        if (TextUtils.isEmpty(itemType)) {
            UniSdkUtils.d(TAG, "itemType is empty");
            return;
        }

        if (TextUtils.isEmpty(skus)) {
            UniSdkUtils.d(TAG, "skus is empty");
            return;
        }

        if (!initRes) {
            UniSdkUtils.e(TAG, getNotSupportTipStr());
            return;
        }

        String[] skuArr = skus.split(";");
        UniSdkUtils.d(TAG, "skuArr:" + Arrays.toString(skuArr));
        final List<String> skuList = new ArrayList<String>();
        for (String sku : skuArr) {
            skuList.add(sku);
        }

        // Any item type other than "subs" (compared ignoring case) becomes "inapp", matching the
        // public overload.
        if (!"subs".equalsIgnoreCase(itemType))
            itemType = "inapp";

        UniSdkUtils.d(TAG, "itemType:" + itemType);
        mBillingManager.querySkuDetailsAsync(itemType, skuList, new SkuDetailsResponseListener() {
            @Override
            public void onSkuDetailsResponse(final BillingResult billingResult, final List<SkuDetails> skuDetailsList) {
                UniSdkUtils.d(TAG, "responseCode:" + billingResult.getResponseCode());

                JSONObject resultJsonObj = new JSONObject();
                JSONArray productsJarr = new JSONArray();
                try {
                    resultJsonObj.put("methodId", "querySkuDetails");
                    if (null != skuDetailsList && !skuDetailsList.isEmpty()) {
                        for (SkuDetails skuDetails : skuDetailsList) {
                            JSONObject product = new JSONObject();
                            product.put("productId", skuDetails.getSku());
                            product.put("price", skuDetails.getPrice());
                            product.put("priceAmountMicros", Long.toString(skuDetails.getPriceAmountMicros()));
                            product.put("priceCurrencyCode", skuDetails.getPriceCurrencyCode());
                            product.put("title", skuDetails.getTitle());
                            product.put("description", skuDetails.getDescription());
                            productsJarr.put(product);
                        }
                    }
                    resultJsonObj.put("result", productsJarr.toString());
                    extendFuncCall(resultJsonObj.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void onBillingClientSetupFinished() {
        // Response code 0 is the billing library's OK code; any other code leaves billing
        // unavailable. Both values are published as SdkMgr properties, which getNotSupportTipStr
        // reads back.
        int code = mBillingManager.getBillingClientResponseCode();
        UniSdkUtils.d(TAG, "onBillingClientSetupFinished code:" + code);
        if (code == 0) {
            initRes = true;
        } else {
            initRes = false;
        }
        SdkMgr.getInst().setPropInt("GOOGLE_PLAY_INITRES", initRes ? 1 : 0);
        SdkMgr.getInst().setPropInt("GOOGLE_PLAY_INIT_CODE", code);
    }

    @Override
    public void onConsumeFinished(String token, BillingResult result) {
        UniSdkUtils.d(TAG, "onConsumeFinished. token: " + token + ", rspCode: " + result.getResponseCode() + ", rspMsg:" + result.getDebugMessage());
    }

    @Override
    public void onAcknowledgePurchaseFinished(String token, BillingResult result) {
        UniSdkUtils.d(TAG, "onAcknowledgePurchaseFinished. token: " + token + ", rspCode: " + result.getResponseCode() + ", rspMsg:" + result.getDebugMessage());
    }

    /**
     * Finds the stored order for a purchase update by comparing the developer payload of each new
     * purchase with stored order ids. toUniPurchase drops purchases already held, so an update
     * that repeats stored purchases finds nothing and gets an OrderInfo whose id is "uni_wrong_"
     * followed by the current milliseconds.
     */
    private OrderInfo getCurOrderInfo(List<com.android.billingclient.api.Purchase> purchases) {
        List<Purchase> uniPurchaseList = toUniPurchase(purchases);
        for (final Purchase purchase : uniPurchaseList) {
            for (OrderInfo tmp : orderInfoList) {
                if (purchase.getDeveloperPayload().equals(tmp.getOrderId())) {
                    return tmp;
                }
            }
        }

        String fakeOrderId = "uni_wrong_" + System.currentTimeMillis();
        OrderInfo wrongOrder = new OrderInfo(fakeOrderId);
        wrongOrder.setOrderId(fakeOrderId);
        return wrongOrder;
    }

    @Override
    public void onPurchasesUpdated(BillingResult result, List<com.android.billingclient.api.Purchase> purchases) {
        int resultCode = result.getResponseCode();
        String resultMsg = result.getDebugMessage();
        JSONObject extraJson = new JSONObject();
        try {
            extraJson.putOpt("step", "UpdateTransaction");
            extraJson.putOpt("func", "onPurchasesUpdated");
            extraJson.putOpt("raw_code", resultCode);
            extraJson.putOpt("raw_msg", resultMsg);
            extraJson.put("res_code", 100);
        } catch (JSONException e) {
            UniSdkUtils.d(TAG, "extraJson:" + e.getMessage());
        }
        // This first log may carry a null order when no checkOrder has run in this session.
        saveClientLog(mCheckOrderInfo, extraJson.toString());
        if (resultCode == 0) {
            final OrderInfo orderInfo = getCurOrderInfo(purchases);
            // The prefix check identifies the order that getCurOrderInfo creates when no stored
            // order matched.
            if (orderInfo.getOrderId().startsWith("uni_wrong_")) {
                orderInfo.setOrderStatus(3);
                orderInfo.setOrderErrReason("wrong purchases");
                checkOrderDone(orderInfo);
                return;
            }

            // The conversion is repeated, and it yields the same purchases because purchaseList
            // has not changed since getCurOrderInfo.
            List<Purchase> uniPurchaseList = toUniPurchase(purchases);
            // The purchases are saved before consuming, so getCheckedOrders can still report them
            // until consume(OrderInfo) removes them.
            purchaseList.addAll(uniPurchaseList);
            writeObject();

            try {
                extraJson.putOpt("step", "UpdateTransaction");
                extraJson.putOpt("func", "onPurchasesUpdated");
                extraJson.putOpt("raw_code", resultCode);
                extraJson.putOpt("raw_msg", resultMsg);
                extraJson.put("res_code", 200);
            } catch (JSONException e) {
                UniSdkUtils.d(TAG, "extraJson:" + e.getMessage());
            }
            saveClientLog(orderInfo, extraJson.toString());

            UniSdkUtils.d(TAG, "PurchasesUpdate count:" + uniPurchaseList.size());
            for (final Purchase purchase :  uniPurchaseList) {
                // A fresh OrderInfo is built for each purchase, starting from its sku and mapped
                // to the registered product id by resetPid.
                OrderInfo orderInfo1 = new OrderInfo(purchase.getSku());
                resetPid(orderInfo1, purchase);

                if (!TextUtils.isEmpty(purchase.getDeveloperPayload())) {
                    for (OrderInfo tmp : orderInfoList) {
                        if (tmp.getOrderId().equals(purchase.getDeveloperPayload())) {
                            orderInfo1.setUserData(tmp.getUserData());
                            if (!TextUtils.isEmpty(tmp.getUid()))
                                orderInfo1.setUid(tmp.getUid());
                            if (!TextUtils.isEmpty(tmp.getAid()))
                                orderInfo1.setAid(tmp.getAid());
                            if (!TextUtils.isEmpty(tmp.getServerId()))
                                orderInfo1.setServerId(tmp.getServerId());
                            if (!TextUtils.isEmpty(tmp.getUserName()))
                                orderInfo1.setUserName(tmp.getUserName());
                            // Non-empty QR code parameters on the stored order also mark the
                            // reported order as a web payment.
                            if (!TextUtils.isEmpty(tmp.getQrCodeParams())) {
                                orderInfo1.setQrCodeParams(tmp.getQrCodeParams());
                                orderInfo1.setIsWebPayment(true);
                            }
                            break;
                        }
                    }
                }

                if (TextUtils.isEmpty(orderInfo1.getUserData()))
                    UniSdkUtils.e(TAG, "orderInfo.getUserData() empty");
                else
                    UniSdkUtils.d(TAG, "orderInfo.getUserData():" + orderInfo1.getUserData());

                orderInfo1.setOrderId(purchase.getDeveloperPayload());
                if (TextUtils.isEmpty(orderInfo1.getUserName()))
                    orderInfo1.setUserName(purchase.getAccountId());
                orderInfo1.setOrderEtc(purchase.getOriginalJson());
                orderInfo1.setSignature(purchase.getSignature());
                orderInfo1.setOrderChannel(getChannel());
                orderInfo1.setOrderStatus(2);

                // Consume and acknowledge are requested before the caller hears of the purchase;
                // the local record stays until consume(OrderInfo).
                consumeAndAcknowledge(purchase);
                checkOrderDone(orderInfo1);

            }

            try {
                extraJson.putOpt("step", "UpdateTransaction");
                extraJson.putOpt("func", "onPurchasesUpdated");
                extraJson.putOpt("raw_code", resultCode);
                extraJson.putOpt("raw_msg", resultMsg);
                extraJson.put("res_code", 300);
            } catch (JSONException e) {
                UniSdkUtils.d(TAG, "extraJson:" + e.getMessage());
            }
            saveClientLog(orderInfo, extraJson.toString());
        } else if (null == mCheckOrderInfo) {
            // A failure that no checkOrder of this session started has no order to report.
            UniSdkUtils.d(TAG, "onPurchasesUpdated() resultCode " + resultCode + " without an order");
            return;
        } else if (resultCode == 1) {
            mCheckOrderInfo.setOrderStatus(11);
            mCheckOrderInfo.setOrderErrReason("user cancelled the purchase flow");
            UniSdkUtils.d(TAG,
                    "onPurchasesUpdated() - user cancelled the purchase flow - skipping");
        } else {
            mCheckOrderInfo.setOrderStatus(3);
            mCheckOrderInfo.setOrderErrReason("got unknown resultCode: " + resultCode);
            UniSdkUtils.d(TAG, "onPurchasesUpdated() got unknown resultCode: " + resultCode);
        }

        // Runs only for failures that passed the null check above, so mCheckOrderInfo is set here.
        if (resultCode != 0) {
            try {
                extraJson.putOpt("step", "UpdateTransaction");
                extraJson.putOpt("func", "onPurchasesUpdated");
                extraJson.putOpt("raw_code", resultCode);
                extraJson.putOpt("raw_msg", resultMsg);
                extraJson.put("res_code", 400);
            } catch (JSONException e) {
                UniSdkUtils.d(TAG, "extraJson:" + e.getMessage());
            }
            saveClientLog(mCheckOrderInfo, extraJson.toString());
            UniSdkUtils.d(TAG, "orderInfoList.remove(orderInfo)");
            if (null != mCheckOrderInfo) {
                // Removes the order object that checkOrder added, then rewrites the file so the
                // failed order is not kept across restarts.
                orderInfoList.remove(mCheckOrderInfo);
                writeObjectOrderInfo();
            }
            checkOrderDone(mCheckOrderInfo);
        }
    }

    // 月卡和礼包处理
    private void subGiftcard(final OrderInfo orderInfo1, final Purchase purchase, JSONObject extraJson) {
        UniSdkUtils.d(TAG, "subGiftcard...");
        for (OrderInfo tmp : orderInfoList) {
            if (tmp.getOrderId().equals(purchase.getDeveloperPayload())) {
                orderInfo1.setUserData(tmp.getUserData());
                if (!TextUtils.isEmpty(tmp.getUid()))
                    orderInfo1.setUid(tmp.getUid());
                if (!TextUtils.isEmpty(tmp.getAid()))
                    orderInfo1.setAid(tmp.getAid());
                if (!TextUtils.isEmpty(tmp.getServerId()))
                    orderInfo1.setServerId(tmp.getServerId());
                if (!TextUtils.isEmpty(tmp.getUserName()))
                    orderInfo1.setUserName(tmp.getUserName());
                if (!TextUtils.isEmpty(tmp.getQrCodeParams())) {
                    orderInfo1.setQrCodeParams(tmp.getQrCodeParams());
                    orderInfo1.setIsWebPayment(true);
                }
                break;
            }
        }
        if (TextUtils.isEmpty(orderInfo1.getUserData()))
            UniSdkUtils.e(TAG, "orderInfo.getUserData() empty");
        else
            UniSdkUtils.d(TAG, "orderInfo.getUserData():" + orderInfo1.getUserData());

        // The payload becomes the order id even when no stored order matched, so a purchase
        // without a payload reaches the branches below with an empty id.
        orderInfo1.setOrderId(purchase.getDeveloperPayload());
        orderInfo1.setOrderEtc(purchase.getOriginalJson());
        orderInfo1.setSignature(purchase.getSignature());
        orderInfo1.setOrderStatus(10);
        orderInfo1.setOrderChannel(getChannel());
        saveClientLog(orderInfo1, extraJson.toString());
        consumeAndAcknowledge(purchase);

        // In the JfGas and extendFuncCall paths, checkOrderDone happens later in
        // giftcardGas3CreateOrder, not here.
        if (SdkMgr.getInst().hasFeature("UNISDK_JF_GAS3")) {
            UniSdkUtils.d(TAG, "using gas3");
            if (TextUtils.isEmpty(orderInfo1.getOrderId())) {
                // call gas3.0 createOrder
                if (1 == SdkMgr.getInst().getPropInt("ENABLE_GET_GIFTCATD_ORDER", 0)) {
                    JSONObject json = new JSONObject();
                    try {
                        json.putOpt("methodId", "getGiftcardOrder");
                        json.putOpt("orderInfo", OrderInfo.obj2Json(orderInfo1));
                        extendFuncCall(json.toString());
                    } catch (JSONException e) {
                        UniSdkUtils.d(TAG, "extendFuncCall getGiftcardOrder exception");
                        e.printStackTrace();
                        giftcardGas3CreateOrder(orderInfo1);
                    }
                } else {
                    giftcardGas3CreateOrder(orderInfo1);
                }
            } else {
                checkOrderDone(orderInfo1);
            }
        } else {
            UniSdkUtils.d(TAG, "using gas2");
            if (TextUtils.isEmpty(orderInfo1.getOrderId())) {
                UniSdkUtils.d(TAG, "gen unisdkOrderId");
                // For example, a billing order id "abc" gives "giftcard_abc"; the UUID form is
                // used only when the purchase has no billing order id.
                String unisdkOrderId = "giftcard_" + UUID.randomUUID().toString();
                // prefer using google play order id
                if (!TextUtils.isEmpty(purchase.getOrderId())) {
                    UniSdkUtils.d(TAG, "unisdkOrderId = google play order id");
                    unisdkOrderId = "giftcard_" + purchase.getOrderId();
                }
                orderInfo1.setOrderId(unisdkOrderId);
            }
            checkOrderDone(orderInfo1);
        }
    }

    @Override
    public void onQueryPurchasesFinished(BillingResult billingResult, List<com.android.billingclient.api.Purchase> purchases) {
        UniSdkUtils.d(TAG, "Query inventory finished.");
        int resultCode = billingResult.getResponseCode();
        String resultMsg = billingResult.getDebugMessage();
        JSONObject extraJson = new JSONObject();

        try {
            extraJson.putOpt("step", "QueryInventoryFinishedListener");
            extraJson.putOpt("func", "onQueryPurchasesFinished");
            extraJson.putOpt("raw_code", resultCode);
            extraJson.putOpt("raw_msg", resultMsg);
            extraJson.putOpt("channel", getChannel());
            extraJson.put("res_code", 100);
        } catch (JSONException e) {
            UniSdkUtils.d(TAG, "extraJson:" + e.getMessage());
        }

        saveClientLog(null, extraJson.toString());

        // Is it a failure?
        if (resultCode != 0) {
            try {
                extraJson.putOpt("step", "QueryInventoryFinishedListener");
                extraJson.putOpt("func", "onQueryPurchasesFinished");
                extraJson.putOpt("raw_code", resultCode);
                extraJson.putOpt("raw_msg", resultMsg);
                extraJson.put("res_code", 400);
            } catch (JSONException e) {
                UniSdkUtils.d(TAG, "extraJson:" + e.getMessage());
            }
            saveClientLog(null, extraJson.toString());
            UniSdkUtils.d(TAG, "Failed to query inventory, resultCode:" + resultCode);
            return;
        }

        final List<Purchase> purchaseListTemp = toUniPurchase(purchases);
        UniSdkUtils.d(TAG, "Query inventory count:" + purchaseListTemp.size());
        purchaseList.addAll(purchaseListTemp);
        writeObject();

        try {
            extraJson.putOpt("step", "QueryInventoryFinishedListener");
            extraJson.putOpt("func", "onQueryPurchasesFinished");
            extraJson.putOpt("raw_code", resultCode);
            extraJson.putOpt("raw_msg", resultMsg);
            extraJson.put("raw_size", purchaseListTemp.size());
            extraJson.put("res_code", 200);
        } catch (JSONException e) {
            UniSdkUtils.d(TAG, "extraJson:" + e.getMessage());
        }
        saveClientLog(null, extraJson.toString());

        // raw_size is removed so that the logs written for each purchase, which reuse extraJson,
        // do not carry the count.
        if (extraJson.has("raw_size"))
            extraJson.remove("raw_size");
        // The loop runs over the field list, not just purchaseListTemp, so older unconsumed
        // purchases are included.
        for (final Purchase purchase : purchaseList) {
            UniSdkUtils.d(TAG, "checkOrderDone inventory:" + purchase.toString());

            final OrderInfo orderInfo = new OrderInfo(purchase.getSku());
            Hashtable<String, OrderInfo.ProductInfo> pList = OrderInfo.getProductList();
            // While the product list is empty, each purchase starts its own queryProduct call and
            // resolves its product id in that call's callback.
            if (pList == null || pList.isEmpty()) {
                UniSdkUtils.d(TAG, "pList is empty, call gas3.queryProduct...");
                new JfGas((SdkBase)SdkMgr.getInst()).queryProduct(new JfGas.QueryProductCallback() {
                    @Override
                    public void callbackResult() {
                        boolean isReged = false;
                        UniSdkUtils.d(TAG, "check reg product id on callbackResult");
                        Hashtable<String, OrderInfo.ProductInfo> pList = OrderInfo.getProductList();
                        UniSdkUtils.d(TAG, "mP.getSku()="+purchase.getSku() + ", pList.size()=" + (pList == null ? 0 : pList.size()));
                        // check product list by google sku
                        if (!OrderInfo.hasProduct(purchase.getSku()) && pList != null && !pList.isEmpty()) {
                            for (String pid : pList.keySet()) {
                                isReged = false;
                                Map<String, String> sdkPids = pList.get(pid).sdkPids;
                                UniSdkUtils.d(TAG, "regPid=" + pid +"sdkPids=" + sdkPids);
                                if (sdkPids != null && !sdkPids.isEmpty()) {
                                    UniSdkUtils.d(TAG, "sdkPids length:" + sdkPids.size());
                                    for (String channelStr : sdkPids.keySet()) {
                                        if (channelStr.equals(getChannel()) && purchase.getSku().equals(sdkPids.get(channelStr))) {
                                            isReged = true;
                                            break;
                                        }
                                    }
                                }

                                if (isReged) {
                                    UniSdkUtils.d(TAG, "check reg product id:" + pid);
                                    orderInfo.setProductId(pid);
                                    break;
                                }
                            }
                        }

                        // subGiftcard runs whether or not a product id was mapped; an unmapped
                        // order keeps the sku as its product id.
                        subGiftcard(orderInfo, purchase, extraJson);

                        try {
                            extraJson.putOpt("step", "QueryInventoryFinishedListener");
                            extraJson.putOpt("func", "QueryProductCallback.callbackResult");
                            extraJson.put("res_code", 500);
                        } catch (JSONException e) {
                            UniSdkUtils.d(TAG, "extraJson:" + e.getMessage());
                        }

                        // The shared extraJson is changed inside these callbacks, so what each log
                        // contains depends on when each callback runs.
                        saveClientLog(null, extraJson.toString());
                    }
                });
            } else {
                resetPid(orderInfo, purchase);
                subGiftcard(orderInfo, purchase, extraJson);
            }
        }

        try {
            extraJson.putOpt("step", "QueryInventoryFinishedListener");
            extraJson.putOpt("func", "QueryInventoryFinishedListener.onQueryInventoryFinished");
            extraJson.putOpt("raw_code", resultCode);
            extraJson.putOpt("raw_msg", resultMsg);
            extraJson.put("res_code", 300);
        } catch (JSONException e) {
            UniSdkUtils.d(TAG, "extraJson:" + e.getMessage());
        }
        saveClientLog(null, extraJson.toString());
        UniSdkUtils.d(TAG, "Initial inventory query finished; checkOrderDone");
    }

    /**
     * Sends both a consume and an acknowledge for the same token and payload; this class only logs
     * their results in onConsumeFinished and onAcknowledgePurchaseFinished.
     */
    private void consumeAndAcknowledge(final Purchase purchase) {
        mBillingManager.consumeAsync(purchase.getToken(), purchase.getDeveloperPayload());
        mBillingManager.acknowledgePurchase(purchase.getToken(), purchase.getDeveloperPayload());
    }

    private List<Purchase> toUniPurchase(List<com.android.billingclient.api.Purchase> purchaseList) {
        List<Purchase> list = new ArrayList<Purchase>();
        if (purchaseList != null && !purchaseList.isEmpty()) {
            UniSdkUtils.d(TAG, "toUniPurchase, purchases > 0");
            // true when the purchase is already stored locally
            boolean isNewPurchase = false;
            for (com.android.billingclient.api.Purchase uPurchase :  purchaseList) {
                isNewPurchase = false;
                // The qualified name is needed because the parameter purchaseList shadows the
                // field.
                for (Purchase purchase : SdkGoogleplay.this.purchaseList) {
                    if (purchase.getToken().equalsIgnoreCase(uPurchase.getPurchaseToken()) &&
                            purchase.getOriginalJson().equalsIgnoreCase(uPurchase.getOriginalJson())) {
                        isNewPurchase = true;
                        break;
                    }
                }

                if (!isNewPurchase) {
                    Purchase purchase = new Purchase();
                    purchase.setDeveloperPayload(uPurchase.getAccountIdentifiers().getObfuscatedProfileId());
                    purchase.setAccountId(uPurchase.getAccountIdentifiers().getObfuscatedAccountId());
                    purchase.setOrderId(uPurchase.getOrderId());
                    purchase.setOriginalJson(uPurchase.getOriginalJson());
                    purchase.setPackageName(uPurchase.getPackageName());
                    purchase.setPurchaseState(uPurchase.getPurchaseState());
                    purchase.setPurchaseTime(uPurchase.getPurchaseTime());
                    purchase.setSignature(uPurchase.getSignature());
                    purchase.setSku(uPurchase.getSku());
                    purchase.setToken(uPurchase.getPurchaseToken());
                    purchase.setAcknowledged(uPurchase.isAcknowledged());
                    purchase.setAutoRenewing(uPurchase.isAutoRenewing());
                    list.add(purchase);
                }
            }
        }

        return list;
    }

    @Override
    public void logout() {

    }
    @Override
    public String getChannel() {
        // This channel name is the key used to read sdkPids and channel goods types, and it is set
        // as the order channel on reported orders.
        return "google_play";
    }
    @Override
    public void openManager() {

    }
    @Override
    public void upLoadUserInfo() {
    }
    @Override
    public String getSDKVersion() {
        return SDK_VERSION;
    }
    @Override
    protected String getUniSDKVersion() {
        // Reports the SDK version with a fixed "(6)" suffix, for example "3.0.0(6)".
        return SDK_VERSION + "(6)";
    }
}
