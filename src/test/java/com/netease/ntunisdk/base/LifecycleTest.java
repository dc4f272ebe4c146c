/*
 * Checks that the base forwards Activity lifecycle calls to the channel and both modules, and
 * holds them back from a module that asks to wait for init. It also checks that exit clears the
 * modules, so SdkMgr builds a fresh instance on the next start. Each StandInChannel appends hook
 * names to calls, which the assertions read.
 */
package com.netease.ntunisdk.base;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.netease.ntunisdk.example.StandInChannel;

import org.junit.Test;
import org.robolectric.Robolectric;

public class LifecycleTest extends ChannelTestBase {

    @Test
    public void lifecycleReachesTheChannelAndItsModules() {
        StandInChannel module = (StandInChannel) ((SdkBase) sdk).getSdkInstMap().get("standin_module");
        StandInChannel loginModule = (StandInChannel) ((SdkBase) sdk).getLoginSdkInstMap().get("standin_login");
        sdk.handleOnResume();
        sdk.handleOnActivityResult(7, Activity.RESULT_OK, null);
        sdk.handleOnPause();
        for (StandInChannel c : new StandInChannel[]{channel(), module, loginModule}) {
            // StandInChannel records an activity result as "onActivityResult:" plus the request
            // code, so 7 gives "onActivityResult:7".
            assertTrue(c.calls.containsAll(java.util.Arrays.asList("onResume", "onActivityResult:7", "onPause")));
        }
    }

    @Test
    public void aModuleThatWaitsForInitGetsNoLifecycleBeforeIt() throws Exception {
        StandInChannel module = (StandInChannel) ((SdkBase) sdk).getSdkInstMap().get("standin_module");
        // With this set to 1 the module is expected to miss lifecycle calls until ntInit has
        // finished.
        module.setPropInt("CALL_LIFECYCLE_AFTER_INIT", 1);
        sdk.handleOnResume();
        assertFalse(module.calls.contains("onResume"));
        sdk.ntInit(codes::add);
        await(() -> !codes.isEmpty());
        sdk.handleOnResume();
        assertTrue(module.calls.contains("onResume"));
    }

    @Test
    public void exitEndsTheChannelAndTheNextStartMakesANewOne() {
        GamerInterface old = sdk;
        sdk.exit();
        assertTrue(((SdkBase) old).getSdkInstMap().isEmpty());
        // A new Activity built by Robolectric is handed to SdkMgr.init as the next start; getInst
        // must then return another object that has read JF_GAMEID again.
        SdkMgr.init(Robolectric.buildActivity(Activity.class).setup().get());
        sdk = SdkMgr.getInst();
        assertNotSame(old, sdk);
        assertTrue(sdk.getPropStr("JF_GAMEID") != null);
    }
}
