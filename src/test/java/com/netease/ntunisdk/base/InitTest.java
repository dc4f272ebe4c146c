/*
 * Drives ntInit on the SDK that ChannelTestBase sets up and checks what init reaches: the login
 * module, the module and the channel each record "init", the server's switches and features are
 * applied, and a repeated call is dropped. Codes reported to the init listener land in codes, and
 * await polls until the asynchronous work shows up.
 */
package com.netease.ntunisdk.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.netease.ntunisdk.example.StandInChannel;

import org.junit.Test;

public class InitTest extends ChannelTestBase {

    @Test
    public void initRunsTheModulesThenTheChannelAndReportsItsCode() throws Exception {
        sdk.ntInit(codes::add);
        await(() -> !codes.isEmpty());
        // StandInChannel.init always finishes with 0, so the first reported code is expected to be
        // 0.
        assertEquals(Integer.valueOf(0), codes.get(0));
        StandInChannel module = (StandInChannel) ((SdkBase) sdk).getSdkInstMap().get("standin_module");
        StandInChannel loginModule = (StandInChannel) ((SdkBase) sdk).getLoginSdkInstMap().get("standin_login");
        assertTrue(loginModule.calls.contains("init"));
        assertTrue(module.calls.contains("init"));
        assertTrue(channel().calls.contains("init"));
    }

    @Test
    public void theServersSwitchesAndFeaturesReachTheChannel() throws Exception {
        routes.setSwitch(GAME, "ngdevice", true);
        routes.setSwitch(GAME, "ngdevice_init_post", true);
        routes.setFeature(GAME, "FEATURE_GREETING", "hello");
        sdk.ntInit(codes::add);
        await(() -> !routes.hits("/").isEmpty() && "hello".equals(sdk.getPropStr("FEATURE_GREETING")));
        // The first request on "/" is expected to be the device detail report that the two
        // ngdevice switches turn on.
        assertEquals("device_detail", routes.hits("/").get(0).optString("type"));
    }

    @Test
    public void aSecondInitIsIgnored() throws Exception {
        sdk.ntInit(codes::add);
        await(() -> !codes.isEmpty());
        sdk.ntInit(codes::add);
        // Gives a second init time to report before counting, since a dropped call produces
        // nothing to await.
        Thread.sleep(100);
        assertEquals(1, codes.size());
        assertEquals(1, channel().calls.stream().filter("init"::equals).count());
    }
}
