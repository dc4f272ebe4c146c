/*
 * Checks logout and account switching after a login: logout reports 0 to the logout listener and
 * clears SESSION, and a switch reports a logout and then a second login code in codes. The last
 * test turns the feature off on the channel to show that the switch goes to the module that
 * declares it.
 */
package com.netease.ntunisdk.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import com.netease.ntunisdk.example.StandInChannel;

import org.junit.Test;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class LogoutTest extends ChannelTestBase {
    private final List<Integer> logouts = new CopyOnWriteArrayList<>();

    @Test
    public void logoutEndsTheSession() throws Exception {
        login();
        sdk.setLogoutListener(logouts::add, 1);
        sdk.ntLogout();
        await(() -> !logouts.isEmpty());
        assertEquals(Integer.valueOf(0), logouts.get(0));
        assertFalse(sdk.hasLogin());
        assertNull(sdk.getPropStr("SESSION"));
    }

    @Test
    public void switchAccountLogsOutAndInAgain() throws Exception {
        login();
        String firstUin = sdk.getPropStr("UIN");
        sdk.setLogoutListener(logouts::add, 1);
        sdk.ntSwitchAccount();
        // StandInChannel.switchAccount calls logoutDone(0) and then login, so both lists fill: one
        // logout code and a second entry in codes.
        await(() -> !logouts.isEmpty() && codes.size() == 2);
        assertEquals(Integer.valueOf(0), codes.get(1));
        assertFalse(firstUin.equals(sdk.getPropStr("UIN")));
    }

    @Test
    public void switchAccountReachesTheModuleThatHasIt() throws Exception {
        login();
        StandInChannel module = (StandInChannel) ((SdkBase) sdk).getSdkInstMap().get("standin_module");
        // Each StandInChannel turns this feature on in its constructor, so after this only the
        // module still has it.
        channel().setFeature("FEATURE_HAS_SWITCH_ACCOUNT", false);
        sdk.ntSwitchAccount();
        await(() -> module.calls.contains("switchAccount"));
        assertFalse(channel().calls.contains("switchAccount"));
    }
}
