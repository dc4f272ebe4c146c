package com.netease.ntunisdk.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.SurfaceHolder;

import com.netease.ntunisdk.base.utils.Crypto;
import com.netease.ntunisdk.base.utils.HTTPCallback;
import com.netease.ntunisdk.base.utils.StrUtil;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class SdkBase implements SurfaceHolder.Callback, GamerInterface
{
	/**
	 * The nt* methods that post to the UI thread cast this to Activity, so it must hold one when
	 * they are called.
	 */
	protected Context myCtx = null;
    private OnOrderCheckListener orderListener = null;
    private OnLeaveSdkListener leaveSdkListener = null;
    private OnContinueListener continueListener = null; // on continue game

    private QueryRankListener queryRankListener = null;

    private OnExtendFuncListener extendFuncListener = null;
    private Map<String, String> propMap = new HashMap<String, String>();

	/**
	 * Child SDK instances. The nt* methods forward each call to every entry before handling it
	 * themselves.
	 */
	protected Map<String, SdkBase> sdkInstMap = new HashMap<String, SdkBase>();

    private OnProtocolFinishListener protocolFinishListener = null;

    private boolean extendFuncReady = false;
    private List<String> pendingExtendFuncCalls = new ArrayList<String>();

    /**
     * Until extendFuncReady is set, calls are only appended to pendingExtendFuncCalls under that
     * list's lock and reach no listener.
     */
    public void extendFuncCall(final String json) {
        if (!extendFuncReady) {
            synchronized(pendingExtendFuncCalls)
            {
                pendingExtendFuncCalls.add(json);
            }
        } else {
            if (extendFuncListener == null) {
                UniSdkUtils.e2("UniSDK Base", "extendFuncListener is null");
            } else {
                // by default the listener is called on the current thread; setting
                // EXTEND_FUNC_CALLER_THREAD to 2 moves the call to the GL thread
                if (getPropInt("EXTEND_FUNC_CALLER_THREAD", 1) == 2) {
                    runOnGLThread(new Runnable(){
                        @Override
                        public void run() {
                            UniSdkUtils.d2("UniSDK Base", "runOnGLThread, onExtendFuncCall: json=" + json + ", current thread="+ Thread.currentThread().getId());
                            // The listener is read again inside the task because it can change
                            // before the GL thread runs it.
                            if(extendFuncListener != null){
                                extendFuncListener.onExtendFuncCall(json);
                            }
                        }});
                } else {
                    UniSdkUtils.d2("UniSDK Base", "runOnUIThread, onExtendFuncCall: json=" + json + ", current thread="+ Thread.currentThread().getId());
                    if(extendFuncListener != null){
                        extendFuncListener.onExtendFuncCall(json);
                    }
                }
            }
        }
    }

	public void extendFunc(String json){

	}

    public void extendFunc(String methodId, Object... args){

    }

    /**
     * myCtx must be an Activity, or the cast throws. The work is posted to the UI thread, and
     * every instance in sdkInstMap is handled before this one. Both thread ids are logged so the
     * hop can be seen.
     */
    @Override
    public void ntRemoveCheckedOrders(final String orderId) {
        final long callerThreadId = Thread.currentThread().getId();
        ((Activity) myCtx).runOnUiThread(new Runnable(){
            @Override
            public void run() {
                long uiThreadId = Thread.currentThread().getId();
                UniSdkUtils.d("UniSDK Base", "cur thread:" + callerThreadId + ",ui thread:" + uiThreadId);

				for(String key : sdkInstMap.keySet()){
					SdkBase sdk = sdkInstMap.get(key);
					sdk.removeCheckedOrders(orderId);
				}
				removeCheckedOrders(orderId);
            }
        });
    }
    public void removeCheckedOrders(String orderId){

    }

    public List<OrderInfo> getCheckedOrders(){
        return new ArrayList<OrderInfo>();
    }
    /**
     * Unlike ntRemoveCheckedOrders, this runs on the caller's thread. It returns child orders
     * first, then this instance's. Null or empty lists are skipped, so the result is never null.
     */
    @Override
    public List<OrderInfo> ntGetCheckedOrders() {
        List<OrderInfo> orderInfoList = new ArrayList<OrderInfo>();

		for(String key : sdkInstMap.keySet()){
			SdkBase sdk = sdkInstMap.get(key);
			List<OrderInfo> list = sdk.getCheckedOrders();
			if(list != null && !list.isEmpty())
				orderInfoList.addAll(list);
		}

		List<OrderInfo> orderInfoList1 = getCheckedOrders();
		if( orderInfoList1 != null && !orderInfoList1.isEmpty()){
			orderInfoList.addAll(orderInfoList1);
		}

        UniSdkUtils.d("UniSDK Base", "ntGetCheckedOrders size:" + orderInfoList.size());
        return orderInfoList;
    }

    /**
     * Same UI-thread fan-out as ntRemoveCheckedOrders: children first, then this instance.
     */
    @Override
    public void ntCreateQRCode(final String content, final int width, final int height, final String path){
        final long callerThreadId = Thread.currentThread().getId();
        ((Activity) myCtx).runOnUiThread(new Runnable(){
            @Override
            public void run() {
                long uiThreadId = Thread.currentThread().getId();
                UniSdkUtils.d("UniSDK Base", "cur thread:" + callerThreadId + ",ui thread:" + uiThreadId);
				for(String key : sdkInstMap.keySet()){
					SdkBase sdk = sdkInstMap.get(key);
					sdk.createQRCode(content, width, height, path);
				}
                createQRCode(content, width, height, path);
            }
        });
    }

    @Override
    public void ntCreateQRCode(final String content, final int width, final int height, final String path, final String extra) {
        final long callerThreadId =  Thread.currentThread().getId();
        ((Activity) myCtx).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                long uiThreadId = Thread.currentThread().getId();
                UniSdkUtils.d("UniSDK Base", "cur thread:" + callerThreadId + ",ui thread:" + uiThreadId);
                for(String key : sdkInstMap.keySet()){
                    SdkBase sdk = sdkInstMap.get(key);
                    sdk.createQRCode(content, width, height, path, extra);
                }
                createQRCode(content, width, height, path, extra);
            }
        });
    }

    /**
     * Same UI-thread fan-out as ntRemoveCheckedOrders: children first, then this instance.
     */
    @Override
    public void ntScannerQRCode(final String data){
        final long callerThreadId = Thread.currentThread().getId();
        ((Activity) myCtx).runOnUiThread(new Runnable(){
            @Override
            public void run() {
                long uiThreadId = Thread.currentThread().getId();
                UniSdkUtils.d("UniSDK Base", "cur thread:" + callerThreadId + ",ui thread:" + uiThreadId);
				for(String key : sdkInstMap.keySet()){
					SdkBase sdk = sdkInstMap.get(key);
					sdk.scannerQRCode(data);
				}
				scannerQRCode(data);
            }
        });
    }

    public void createQRCode(String content, int width, int height, String path){

    }

    public void createQRCode(String content, int width, int height, String path, String extra) {

    }

    public void scannerQRCode(String data){

    }

    /**
     * The thread choice is kept as a property. A value of 2 sends onProtocolFinish to the GL
     * thread, and any other value calls it on the thread that calls protocolFinish.
     */
    @Override
    public void setOnProtocolFinishListener(OnProtocolFinishListener listener, int thread)
    {
        protocolFinishListener = listener;
        setPropInt("PROTOCOL_FINISH_CALLER_THREAD", thread);
    }

    /**
     * With no listener set, the code is only logged and dropped, not kept for a later listener.
     */
    public void protocolFinish(final int code)
    {
        if(protocolFinishListener != null)
        {
            if (getPropInt("PROTOCOL_FINISH_CALLER_THREAD", 1) == 2)
            {
                runOnGLThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        UniSdkUtils.i("UniSDK Base", "runOnGLThread, protocolFinish: code="+code+", current thread="+ Thread.currentThread().getId());
                        protocolFinishListener.onProtocolFinish(code);
                    }
                });
            }
            else
            {
                UniSdkUtils.i("UniSDK Base", "runOnUIThread, protocolFinish: code="+code+", current thread="+ Thread.currentThread().getId());
                protocolFinishListener.onProtocolFinish(code);
            }
        }
        else
        {
            UniSdkUtils.e("UniSDK Base", "OnProtocolFinishListener not set");
        }
    }

    /**
     * 判断游客登录，当当前是游客账号时，不让执行对应操作
     * @param method 操作对应的回调名称
     * @return 是否处于游客登录状态，是就不允许操作，返回true
     */
    private boolean rejectIfGuestLogined(final String method) {
        if (hasGuestLogined()) {
            guestNotAllowCallback(method);
            return true;
        }
        return false;
    }

    /**
     * 是否游客登录
     */
    protected boolean hasGuestLogined() {
        // Guest state is read from the SdkMgr feature flag, not kept on this instance.
        return SdkMgr.getInst().hasFeature("UNISDK_GUEST_LOGIN_STATE");
    }

    protected void guestNotAllowCallback(String method) {
        // 游客无法支持该操作
        String cb = "{\"methodId\": \"guestNotAllow\", \"from\":\"" + method + "\"}";
        extendFuncCall(cb);
    }

	/**
	 * Handles the /consumeorder response. With code 200 the body is accepted only if roleid equals
	 * USERINFO_UID, privateparam equals the request's transparent params, and the RSA signature
	 * checks against UNISDK_SERVER_KEY, in that order. Only then are orders delivered and local
	 * order records updated.
	 */
	private final class VerifyOrderCallback implements HTTPCallback
	{
		public VerifyOrderCallback()
		{
		}

		@Override
		public boolean processResult(String body, String transparentParams)
		{
			UniSdkUtils.d("UniSDK Base", "VerifyOrderCallback result=" + body
					+ ", transParam=" + transparentParams);
			if (TextUtils.isEmpty(body))
				return false;

			try
			{
				TreeMap<String, Object> map0 = new TreeMap<String, Object>();
				Map<String, Object> map = (Map<String, Object>) StrUtil.jsonToMapSet(body);

				// code must arrive as a JSON integer. A missing code or one of another type
				// throws, and the outer catch absorbs it.
				int code = (Integer) map.get("code");
				if (200 == code)
				{
					String roleid = (String) map.get("roleid");
					String uid = (String) SdkMgr.getInst().getPropStr("USERINFO_UID");
					if (!roleid.equals(uid))
					{
						String err = String.format("roleid mismatch %s<>%s", roleid, uid);
						UniSdkUtils.e("UniSDK Base", err);
						return false;
					}

					String privateparam = (String) map.get("privateparam");
					if (!transparentParams.equals(privateparam))
					{
						String err = String.format("VerifyOrderCallback verify privateparam failed: %s<>%s", transparentParams, privateparam);
						UniSdkUtils.e("UniSDK Base", err);
						return false;
					}

					String strSuccess = (String) map.get("success");
					String strExpired = (String) map.get("expired");
					String strInvalid = (String) map.get("invalid");
					String encryptedold = (String) map.get("encryptedold");
					String encryptednew = (String) map.get("encryptednew");
					String sign = (String) map.get("sign");
					// The field order and the "key=value&" layout must match what the server
					// signed. Reordering, renaming or adding a field makes rsaVerify fail for
					// every response. A missing field is concatenated as the text "null". Example:
					// code=200&roleid=r1&success=S&expired=E&invalid=I&encryptedold=O&encryptednew=N&privateparam=P.
					String content = "code=" + code + "&roleid=" + roleid
							+ "&success=" + strSuccess + "&expired=" + strExpired
							+ "&invalid=" + strInvalid
							+ "&encryptedold=" + encryptedold + "&encryptednew=" + encryptednew
							+ "&privateparam=" + privateparam;

					String key = SdkMgr.getInst().getPropStr("UNISDK_SERVER_KEY");

					boolean signCheck = Crypto.rsaVerify(content.getBytes("UTF-8"), sign, key);
					if (!signCheck)
					{
						UniSdkUtils.e("UniSDK Base", "VerifyOrderCallback rsaVerify failed");
						return false;
					}

					// success, expired and invalid each carry Base64 of a JSON object keyed by
					// order number. A parse failure in any of them returns before any order is
					// delivered or any preference is touched.
					String sSuccessOrdersInfo = new String(Base64.decode(strSuccess, Base64.DEFAULT), "UTF-8");
					Map<String, Object> vSuccessOrdersInfo = new TreeMap<String, Object>();
					try
					{
						vSuccessOrdersInfo = StrUtil.jsonToMapSet(sSuccessOrdersInfo);
					}
					catch (JSONException e)
					{
						UniSdkUtils.e("UniSDK Base", "VerifyOrderCallback, jsonToMapSet error:" + e + ", strSuccess=" + sSuccessOrdersInfo);
						e.printStackTrace();
						return false;
					}

					String sExpiredOrdersInfo = new String(Base64.decode(strExpired, Base64.DEFAULT), "UTF-8");
					Map<String, Object> vExpiredOrdersInfo = new TreeMap<String, Object>();
					try
					{
						vExpiredOrdersInfo = StrUtil.jsonToMapSet(sExpiredOrdersInfo);
					}
					catch (JSONException e)
					{
						UniSdkUtils.e("UniSDK Base", "VerifyOrderCallback, jsonToMapSet error:" + e + ", strExpired=" + sExpiredOrdersInfo);
						e.printStackTrace();
						return false;
					}

					String sInvalidOrdersInfo = new String(Base64.decode(strInvalid, Base64.DEFAULT), "UTF-8");
					Map<String, Object> vInvalidOrdersInfo = new TreeMap<String, Object>();
					try
					{
						vInvalidOrdersInfo = StrUtil.jsonToMapSet(sInvalidOrdersInfo);
					}
					catch (JSONException e)
					{
						UniSdkUtils.e("UniSDK Base", "VerifyOrderCallback, jsonToMapSet error:" + e + ", strInvalid=" + sInvalidOrdersInfo);
						e.printStackTrace();
						return false;
					}

					// 收集服务器返回的所有订单号
					Set<String> vOrderMap0 = new TreeSet<String>();

					// 发货
					for (Map.Entry<String, Object> entry : vSuccessOrdersInfo.entrySet())
					{
						String orderNo = entry.getKey();
						TreeMap<String, Object> orderInfoMap = (TreeMap<String, Object>) entry.getValue();
						vOrderMap0.add(orderNo);
						String bid = (String) orderInfoMap.get("bid");
						String sn = (String) orderInfoMap.get("sn");
						UniSdkUtils.d("UniSDK Base", String.format("VerifyOrderCallback, order to ship, id:%s, info:%s", orderNo, orderInfoMap));
						final OrderInfo orderInfo = new OrderInfo(bid);
						orderInfo.setOrderId(sn);
						// A value of 2 sends consumption callbacks to the GL thread; any other
						// value calls them on the current thread.
						if (getPropInt("ORDER_CALLER_THREAD", 1) == 2)
						{
							runOnGLThread(new Runnable()
							{
								@Override
								public void run()
								{
                                    orderListener.orderConsumeDone(orderInfo);
								}
							});
						}
						else
						{
                            orderListener.orderConsumeDone(orderInfo);
						}
					}
					// 不发货，过期了
					for (Map.Entry<String, Object> entry : vExpiredOrdersInfo.entrySet())
					{
						String orderNo = entry.getKey();
						TreeMap<String, Object> orderInfoMap = (TreeMap<String, Object>) entry.getValue();
						UniSdkUtils.d("UniSDK Base", String.format("VerifyOrderCallback, order expired, id:%s, info:%s", orderNo, orderInfoMap));
						vOrderMap0.add(orderNo);
					}
					// 不发货，无效
					for (Map.Entry<String, Object> entry : vInvalidOrdersInfo.entrySet())
					{
						String orderNo = entry.getKey();
						TreeMap<String, Object> orderInfoMap = (TreeMap<String, Object>) entry.getValue();
						UniSdkUtils.d("UniSDK Base", String.format("VerifyOrderCallback, order invalid, id:%s, info:%s", orderNo, orderInfoMap));
						vOrderMap0.add(orderNo);
					}

					// 本地保存的encrypted是否与服务器的encryptedold一致
					String ordersEncryptedStr = getSharedPrefUniSDKServer().getString("OrdersEncrypted_" + roleid, "");
					// A match means no order was created while the request was in flight, so the
					// server's encryptednew can be adopted as is. Otherwise the server value no
					// longer covers the local state, and the client builds its own replacement.
					if (ordersEncryptedStr.equals(encryptedold))
					{
						UniSdkUtils.i("UniSDK Base", "no order created when calling /consumeorder");
						// 把服务器返回的encryptednew保存下来
						getSharedPrefUniSDKServer().edit().putString("OrdersEncrypted_" + roleid, encryptednew).commit();
					}
					else
					{
						UniSdkUtils.w("UniSDK Base", "order created when calling /consumeorder");

						// 客户端把vOrderMap0作为新的encrypted
						map0 = new TreeMap<String, Object>();
						// An empty local value is left out rather than stored under "encrypted".
						if (!TextUtils.isEmpty(ordersEncryptedStr))
						{
							map0.put("encrypted", ordersEncryptedStr);
						}
						for (String order0 : vOrderMap0)
						{
							map0.put(order0, "");
						}
						String tmp = StrUtil.mapToJson(map0).toString();
						String encrypted;
						try
						{
							encrypted = Crypto.rsaEncrypt(tmp, key);
						}
						catch (Exception e)
						{
							UniSdkUtils.e("UniSDK Base", "VerifyOrderCallback rsaEncrypt error:" + e);
							e.printStackTrace();
							return false;
						}

						// 把客户端保存的encrypted，删除掉vOrderMap0，保存下来
						getSharedPrefUniSDKServer().edit().putString("OrdersEncrypted_" + roleid, encrypted).commit();
					}

					// 从本地保存的OrderNoList里去掉上述订单
					String createdOrdersBase64 = getSharedPrefUniSDKServer().getString("OrdersCreated_" + roleid, "");
					Map<String, Object> createdOrdersMap = new TreeMap<String, Object>();
					try
					{
						String createdOrdersJson = new String(Base64.decode(createdOrdersBase64, Base64.DEFAULT), "UTF-8");
						createdOrdersMap = StrUtil.jsonToMapSet(createdOrdersJson);
					}
					catch (JSONException e)
					{
						e.printStackTrace();
					}

					// Per-order keys are removed in one commit before the list itself is
					// rewritten.
					SharedPreferences.Editor editor = getSharedPrefUniSDKServer().edit();
					for (String order0 : vOrderMap0)
					{
						createdOrdersMap.remove(order0);
						editor.remove(order0);
					}
					editor.commit();

					// The map now holds only orders that the server did not report, and it is
					// stored back in the same Base64 JSON form.
					String mapJson = StrUtil.mapToJson(createdOrdersMap).toString();
					String orderNoListBase64 = Base64.encodeToString(mapJson.getBytes(), Base64.DEFAULT);
					getSharedPrefUniSDKServer().edit().putString("OrdersCreated_" + roleid, orderNoListBase64).commit();
				}
				else if (430 == code) // clear local cache
				{
					String uidInReq = (String) map.get("roleid");
					String createdOrdersBase64 = getSharedPrefUniSDKServer().getString("OrdersCreated_" + uidInReq, "");
					Map<String, Object> createdOrdersMap = new TreeMap<String, Object>();
					try
					{
						String createdOrdersJson = new String(Base64.decode(createdOrdersBase64, Base64.DEFAULT), "UTF-8");
						createdOrdersMap = StrUtil.jsonToMapSet(createdOrdersJson);
					}
					catch (JSONException e)
					{
						e.printStackTrace();
					}

					SharedPreferences.Editor editor = getSharedPrefUniSDKServer().edit();
					for (Map.Entry<String, Object> entry : createdOrdersMap.entrySet())
					{
						String key0 = entry.getKey();
						editor.remove(key0);
					}
					// clear local cache
					editor.putString("OrdersCreated_" + uidInReq, "");
					editor.putString("OrdersEncrypted_" + uidInReq, "");

					editor.commit();
				}
			}
			catch (Exception e)
			{
				UniSdkUtils.e("UniSDK Base", "/consumeorder processResult error:" + e);
                e.printStackTrace();
			}

			// Every path returns false, including a fully processed 200 response.
			return false;
		}
	};

	@Override
	public int getAuthType() {
        return 1;
    }

    @Override
    public String getAuthTypeName() {
        return "native";
    }

    protected void showRewardView(List<String> pids) {

    }

    public void switchAccount() {

    }

    public void doSdkRealNameRegister() {

    }

    public void sdkOnWindowFocusChanged(boolean hasFocus){
    }

    protected void setZone(String str) {

    }

	public abstract void upLoadUserInfo();

    public void updateEvent(String eventId, int value)
    {

    }

    public void updateApi(String event_id, String data)
    {

    }

    public void updateAchievement(String achievementId, int step) {

    }

    protected void connectToChannel(){}

    public void disConnectFromChannel(){

    }

    protected boolean hasChannelConnected(){
        return false;
    }

    protected void flushCustomEvents(){

    }

    protected void trackCustomEvent(String eventName, String param){

    }

    protected void sendProfile(String key, boolean isDelete) {

    }

    protected void deleteInviters(List<String> list){

    }

    protected void queryInviterList(){

    }

    protected void setUsePushNotification(boolean isUsePush){

    }

    protected void getUsePushNotification(){

    }

    protected void sendPushNotification(String templateId, List<String> params){

    }

    protected void getNotice(boolean forceUpdate) {

    }

    protected void sendLocalNotification(String in) {

    }

    protected void cancelLocalNotification(int tag) {

    }

    protected void queryInventory(){

    }

    protected void queryInventory4PromoCodes(){

    }

    protected void selectChannelOption(int index){

    }

    protected String getChannelID(){
        return null;
    }

    protected void showBoard(String boardId, String type, String reason) {

    }

    protected void showWeb(String url) {

    }

    protected void inviteFriendList(String type, String title){
    }

    protected void channelSpecialParams(String special){

    }

    protected String specialShareChannel(ShareInfo info){
        return "";
    }

    protected void doSepcialConfigVal(JSONObject json){

    }

	protected boolean showAASDialog(String title, String txt){
    	return false;
    }

    protected void gameLoginSuccess(){

	}

    public void antiAddiction(String json) {}

    public void applyFriend(String json) {}

    public void callbackFail(String json) {}

    public void callbackSuccess(String json) {}

    public void ccStartService() {}

    public void ccStopService() {}

    public boolean checkArgs(ShareInfo info) {
        return true;
    }

    public abstract void checkOrder(OrderInfo orderInfo);

    protected void collectEvent(String json) {}

    protected void consume(OrderInfo orderInfo) {}

    public void displayAchievement() {}

    public void displayLeaderboard(String leaderboardId) {}

    public void displayQuests(int[] questIds) {}

    public void getAnnouncementInfo() {}

    @Override
    public abstract String getChannel();

    public Map<String, String> getJfQueryOrderlMap(OrderInfo orderInfo) {
        return null;
    }

    public abstract String getLoginSession();

    public abstract String getLoginUid();

    @Override
    public String getPlatform() {
        return "ad";
    }

    public String getSDKVersion() {
        return "";
    }

    protected String getUniSDKVersion() {
        return "";
    }

    public void guestBind() {}

    public boolean hasNotification() {
        return false;
    }

    public boolean hasPlatform(String platform) {
        return false;
    }

    public abstract void init(OnFinishInitListener listener);

    @Override
    public boolean isBinded(String platform) {
        return true;
    }

    @Override
    public boolean isCCRecordMic() {
        return false;
    }

    @Override
    public boolean isCCRecording() {
        return false;
    }

    public void isDarenUpdated() {}

    public abstract void login();

    public abstract void logout();

    public void moreGame() {}

    @Override
    public void ntvGenericFunctionCall(String json) {}

    public boolean openExitView() {
        return false;
    }

    public void openGmView() {}

    public abstract void openManager();

    public void openNearby() {}

    public void openPauseView() {}

    public void prePay() {}

    public void presentQRCodeScanner() {}

    public void presentQRCodeScanner(String extra, int mode) {}

    public void queryAvailablesInvitees() {}

    public void queryFriendList() {}

    public void queryFriendListInGame() {}

    public void queryMyAccount() {}

    public void queryRank(QueryRankInfo info) {}

    public void querySkuDetails(String skuType, List<String> skuIds) {}

    public void sdkOnActivityResult(int requestCode, int resultCode, Intent data) {}

    public void sdkOnBackPressed() {}

    public void sdkOnConfigurationChanged(Configuration newConfig) {}

    public void sdkOnCreate(Bundle savedInstanceState) {}

    public boolean sdkOnKeyDown(int keyCode, KeyEvent event) {
        return false;
    }

    public void sdkOnLowMemory() {}

    public void sdkOnNewIntent(Intent intent) {}

    public void sdkOnPause() {}

    public void sdkOnRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {}

    public void sdkOnRestart() {}

    public void sdkOnRestoreInstanceState(Bundle savedInstanceState) {}

    public void sdkOnResume() {}

    public void sdkOnSaveInstanceState(Bundle outState) {}

    public void sdkOnStart() {}

    public void sdkOnStop() {}

    public void sdkOnUserLeaveHint() {}

    @Override
    public void setDebugMode(boolean debug) {}

    public void setFloatBtnVisible(boolean visible) {}

    public void setUserIdentifier(String identifier) {}

    public void share(ShareInfo info) {}

    public void showCompactView(boolean show) {}

    public void showConversation() {}

    public void showDaren() {}

    public void showFAQs() {}

    public void updateRank(String rankId, double score) {}

    public void verifyMobile(int step) {}
}
