package com.netease.ntunisdk.base;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

/**
 * One order. The game creates it with a product id; the product's name, price, currency and
 * per-channel product ids come from the registered product list, which JfGas fills from the
 * gas3 product query.
 */
public class OrderInfo implements Serializable {

    /** A registered product: its name, price, currency and the product id each channel uses. */
    public static class ProductInfo implements Serializable {
        public String productName;
        public float productPrice;
        public String currency;
        public Map<String, String> sdkPids = new HashMap<>();
    }

    /**
     * Shared by every order and read by the constructor, so a product must be registered here
     * before its orders are created. A product that is not here leaves the order's name, price,
     * currency and channel unset.
     */
    private static final Hashtable<String, ProductInfo> productList = new Hashtable<>();

    private String productId;
    private String productName;
    private float productCurrentPrice;
    private String orderCurrency;
    private Map<String, String> sdkPids = new HashMap<>();
    /**
     * Defaults to 1, and jsonStr2Obj uses the same default when "count" is absent.
     */
    private int count = 1;
    private String orderId;
    private String sdkOrderId;
    private int orderStatus;
    private String orderErrReason;
    /** Never null: the order query sends it as the receipt of a Google Play order, paid or not. */
    private String orderEtc = "";
    private String signature;
    private String orderChannel;
    private String curOrderChannel;
    private String uid;
    private String aid;
    private String serverId;
    private String userData;
    private Map<String, Integer> channelGoodsTypes = new HashMap<>();
    private String arrPriceLocaleId;
    private String userName;
    private String jfExtInfo;
    private String extendJson;
    private String qrCodeParams;
    private boolean webPayment;
    private int jfCode;
    private int jfSubCode;
    private String jfMessage;
    private int jfAasFfCode;
    private String jfAasFfRule;

    /**
     * Fills the product fields from the registered product, and picks the order channel among
     * the channels that have a product id for it.
     */
    public OrderInfo(String pid) {
        productId = pid;
        // A null pid skips the lookup because Hashtable throws NullPointerException on a null key.
        ProductInfo product = pid == null ? null : productList.get(pid);
        if (product != null) {
            productName = product.productName;
            productCurrentPrice = product.productPrice;
            orderCurrency = product.currency;
            // The order gets its own copy, so changes to getSdkPids() leave the registered product
            // as it is.
            sdkPids = new HashMap<>(product.sdkPids);
            // This needs SdkMgr.init to have made the channel first. With no channel, getInst() is
            // null and this throws NullPointerException.
            orderChannel = ((SdkBase) SdkMgr.getInst()).choosePayChannel(sdkPids);
        }
    }

    /**
     * This is the live table, not a copy. Products put here are seen by every order created after
     * that.
     */
    public static Hashtable<String, ProductInfo> getProductList() {
        return productList;
    }

    public static boolean hasProduct(String pid) {
        // Null or empty is false without a lookup, since Hashtable cannot take a null key.
        return !TextUtils.isEmpty(pid) && productList.containsKey(pid);
    }

    public static boolean hasProduct(OrderInfo info) {
        return info != null && hasProduct(info.getProductId());
    }

    /** A cart order carries its goods as a JSON array in extendJson instead of one product. */
    public boolean isCartOrder() {
        // Only a leading "[" counts, after trimming. For example, "  [{...}]" is a cart order,
        // while "{...}" or null is not.
        return extendJson != null && extendJson.trim().startsWith("[");
    }

    /** The order as JSON: its product, its ids and state, and the game's fields. */
    public static JSONObject obj2Json(OrderInfo o) throws JSONException {
        // JSONObject.put drops a key whose value is null, so unset ids are absent, not null. Name,
        // price, currency, channel product ids and the jf fields are not written; on reading they
        // come back from the registered product or stay unset.
        return new JSONObject().put("productId", o.productId).put("count", o.count).put("orderId", o.orderId)
                .put("orderStatus", o.orderStatus).put("orderEtc", o.orderEtc).put("signature", o.signature)
                .put("orderChannel", o.orderChannel).put("userData", o.userData).put("uid", o.uid)
                .put("aid", o.aid).put("serverId", o.serverId).put("userName", o.userName)
                .put("jfExtInfo", o.jfExtInfo);
    }

    /** The order that obj2Json wrote, or null when the text is no such JSON. */
    public static OrderInfo jsonStr2Obj(String json) {
        try {
            JSONObject j = new JSONObject(json);
            // A missing productId makes getString throw, so the text yields null. The constructor
            // fills the product fields and picks the channel again from the current product list.
            OrderInfo o = new OrderInfo(j.getString("productId"));
            o.count = j.optInt("count", 1);
            // Absent keys stay null rather than "", as they were before obj2Json.
            o.orderId = j.optString("orderId", null);
            o.orderStatus = j.optInt("orderStatus");
            // The default "" keeps orderEtc non-null when the key is absent.
            o.orderEtc = j.optString("orderEtc");
            o.signature = j.optString("signature", null);
            // With no "orderChannel" in the text, the channel the constructor picked stays.
            o.orderChannel = j.optString("orderChannel", o.orderChannel);
            o.userData = j.optString("userData", null);
            o.uid = j.optString("uid", null);
            o.aid = j.optString("aid", null);
            o.serverId = j.optString("serverId", null);
            o.userName = j.optString("userName", null);
            o.jfExtInfo = j.optString("jfExtInfo", null);
            return o;
        } catch (JSONException e) {
            return null;
        }
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getProductName() {
        return productName;
    }

    public float getProductCurrentPrice() {
        return productCurrentPrice;
    }

    public String getOrderCurrency() {
        return orderCurrency;
    }

    public Map<String, String> getSdkPids() {
        return sdkPids;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getSdkOrderId() {
        return sdkOrderId;
    }

    public void setSdkOrderId(String sdkOrderId) {
        this.sdkOrderId = sdkOrderId;
    }

    public int getOrderStatus() {
        return orderStatus;
    }

    public void setOrderStatus(int orderStatus) {
        this.orderStatus = orderStatus;
    }

    public String getOrderErrReason() {
        return orderErrReason;
    }

    public void setOrderErrReason(String orderErrReason) {
        this.orderErrReason = orderErrReason;
    }

    public String getOrderEtc() {
        return orderEtc;
    }

    public void setOrderEtc(String orderEtc) {
        this.orderEtc = orderEtc;
    }

    public String getSignature() {
        return signature;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public String getOrderChannel() {
        return orderChannel;
    }

    public void setOrderChannel(String orderChannel) {
        this.orderChannel = orderChannel;
    }

    public String getCurOrderChannel() {
        return curOrderChannel;
    }

    public void setCurOrderChannel(String curOrderChannel) {
        this.curOrderChannel = curOrderChannel;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getAid() {
        return aid;
    }

    public void setAid(String aid) {
        this.aid = aid;
    }

    public String getServerId() {
        return serverId;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    /** The game's own data for the order, handed back with the order's result. */
    public String getUserData() {
        return userData;
    }

    public void setUserData(String userData) {
        this.userData = userData;
    }

    /** The goods type of the product per channel (channel name to type; 7 is a subscription). */
    public Map<String, Integer> getChannelGoodsTypes() {
        return channelGoodsTypes;
    }

    public void setChannelGoodsTypes(Map<String, Integer> channelGoodsTypes) {
        this.channelGoodsTypes = channelGoodsTypes;
    }

    /**
     * The currencies this order may be paid in, ";"-separated; a first entry starting with "NOT"
     * makes it the currencies it may not be paid in. Empty leaves it to PRICE_LOCALE_ID.
     */
    public String getArrPriceLocaleId() {
        return arrPriceLocaleId;
    }

    public void setArrPriceLocaleId(String arrPriceLocaleId) {
        this.arrPriceLocaleId = arrPriceLocaleId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getJfExtInfo() {
        return jfExtInfo;
    }

    public void setJfExtInfo(String jfExtInfo) {
        this.jfExtInfo = jfExtInfo;
    }

    public String getExtendJson() {
        return extendJson;
    }

    public void setExtendJson(String extendJson) {
        this.extendJson = extendJson;
    }

    public String getQrCodeParams() {
        return qrCodeParams;
    }

    public void setQrCodeParams(String qrCodeParams) {
        this.qrCodeParams = qrCodeParams;
    }

    public boolean isWebPayment() {
        return webPayment;
    }

    public void setIsWebPayment(boolean webPayment) {
        this.webPayment = webPayment;
    }

    public int getJfCode() {
        return jfCode;
    }

    public void setJfCode(int jfCode) {
        this.jfCode = jfCode;
    }

    public int getJfSubCode() {
        return jfSubCode;
    }

    public void setJfSubCode(int jfSubCode) {
        this.jfSubCode = jfSubCode;
    }

    public String getJfMessage() {
        return jfMessage;
    }

    public void setJfMessage(String jfMessage) {
        this.jfMessage = jfMessage;
    }

    public int getJfAasFfCode() {
        return jfAasFfCode;
    }

    public void setJfAasFfCode(int jfAasFfCode) {
        this.jfAasFfCode = jfAasFfCode;
    }

    public String getJfAasFfRule() {
        return jfAasFfRule;
    }

    public void setJfAasFfRule(String jfAasFfRule) {
        this.jfAasFfRule = jfAasFfRule;
    }
}
