/*
 * Robolectric tests that start GameApplication, drive SdkAppsflyer's static handlers and check
 * what reaches the AppsFlyerLib singleton: the dev key it chose, the user id, the conversion data,
 * the events and the partner data. The singleton and its event list live on across tests. So each
 * test compares against the last event or against a count it took first, and @After resets the
 * game's init and the stopped state.
 */
package com.netease.advertSdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.provider.Settings;

import com.appsflyer.AppsFlyerLib;
import com.appsflyer.AppsFlyerProperties;
import com.netease.advertSdk.base.AdvertMgr;
import com.netease.ntunisdk.example.GameApplication;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Map;

/**
 * Attribution as the host game runs it: its Application starts it (appsFlyerInit, again in a test
 * by calling the Application's onCreate), the game calls init with its key and currency, then
 * sends events, which land on the AppsFlyer stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = GameApplication.class)
public class SdkAppsflyerTest {
    private final AppsFlyerLib af = AppsFlyerLib.getInstance();
    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void forgetGameInit() {
        // Clears the game's init so the next test starts uninitialised, which eventsNeedInit
        // relies on.
        SdkAppsflyer.init(null, null, null);
        // Clears the stopped flag that stopTrackingDropsLaterEvents sets, so later tests can send
        // events.
        af.stop(false, app);
    }

    private void initGame() {
        SdkAppsflyer.init(app, "gameKey", "USD");
    }

    private AppsFlyerLib.Event lastEvent() {
        // Fails with an index error when no event was sent.
        return af.events.get(af.events.size() - 1);
    }

    @Test
    public void applicationStartsAttributionWithConfigKeyAndDeviceId() throws Exception {
        // Set before onCreate so the start-up reads this id as the user id.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "device-1");
        // Emptied first so the assertion below proves that this onCreate wrote the conversion
        // data.
        AdvertMgr.getInst().setPropStr("onInstallConversionDataLoaded", null);
        int launches = af.getLaunches();
        app.onCreate();
        assertEquals(launches + 1, af.getLaunches());
        // Without init, the key comes from the config.
        assertEquals("standinDevKey", af.getDevKey());
        assertEquals("device-1", AppsFlyerProperties.getInstance().getString("AppUserId"));
        JSONObject data = new JSONObject(AdvertMgr.getInst().getPropStr("onInstallConversionDataLoaded"));
        assertEquals("Organic", data.getString("af_status"));
    }

    @Test
    public void initKeyWinsOverConfigKey() {
        initGame();
        app.onCreate();
        // Running onCreate after init does not replace the game's key.
        assertEquals("gameKey", af.getDevKey());
    }

    @Test
    public void initPublishesUid() {
        initGame();
        assertEquals(af.getAppsFlyerUID(app), AdvertMgr.getInst().getPropStr("APPSFLYER_UID"));
    }

    @Test
    public void login() {
        initGame();
        SdkAppsflyer.handleLogin("");
        assertEquals("af_login", lastEvent().name);
        // The empty argument adds no values, so the event is sent without a map.
        assertNull(lastEvent().values);
    }

    @Test
    public void register() {
        initGame();
        SdkAppsflyer.handleRegister("email");
        assertEquals("af_complete_registration", lastEvent().name);
        assertEquals(Map.of("af_registration_method", "email"), lastEvent().values);
    }

    @Test
    public void level() {
        initGame();
        SdkAppsflyer.handleLevel("12");
        assertEquals("af_level_achieved", lastEvent().name);
        assertEquals(Map.of("af_level", "12"), lastEvent().values);
    }

    @Test
    public void purchase() {
        initGame();
        SdkAppsflyer.handlePurchase("0.99");
        assertEquals("af_purchase", lastEvent().name);
        assertEquals(Map.of("af_revenue", "0.99"), lastEvent().values);
    }

    @Test
    public void customEvent() {
        initGame();
        SdkAppsflyer.handleCustomEvent("tutorial_done", "{\"step\":3,\"info\":{\"skip\":false}}");
        assertEquals("tutorial_done", lastEvent().name);
        // Nested JSON arrives as nested maps, and 3 stays an integer.
        assertEquals(Map.of("step", 3, "info", Map.of("skip", false)), lastEvent().values);
    }

    @Test
    public void customerUserId() {
        // Works without initGame.
        SdkAppsflyer.handleCustomerUserId("player-42");
        assertEquals("player-42", AppsFlyerProperties.getInstance().getString("AppUserId"));
    }

    @Test
    public void customEventNotJsonIsDropped() {
        initGame();
        int count = af.events.size();
        SdkAppsflyer.handleCustomEvent("tutorial_done", "step=3");
        // Text that is not JSON sends nothing and throws nothing.
        assertEquals(count, af.events.size());
    }

    @Test
    public void partnerDataGoesToThePartner() {
        initGame();
        SdkAppsflyer.handleCustomEvent("setPartnerData", "{\"partnerId\":\"p1\",\"campaign\":\"spring\"}");
        // partnerId picks the partner and is not among that partner's values.
        assertEquals(Map.of("campaign", "spring"), af.partnerData.get("p1"));
    }

    @Test
    public void stopTrackingDropsLaterEvents() {
        initGame();
        // This event name puts the SDK into the stopped state.
        SdkAppsflyer.handleCustomEvent("stopTracking", "{\"a\":1}");
        assertTrue(af.isStopped());
        int count = af.events.size();
        SdkAppsflyer.handleLogin("");
        assertEquals(count, af.events.size());
    }

    @Test
    public void eventsNeedInit() {
        // There is no initGame here, and the @After before this test left the init cleared, so
        // neither call sends anything.
        int count = af.events.size();
        SdkAppsflyer.handleLogin("");
        SdkAppsflyer.handlePurchase("1");
        assertEquals(count, af.events.size());
    }
}
