/*
 * Checks the property store: config values and per-module SDK versions are read, missing ints fall
 * back to the default given, aliases share entries, and a module's feature counts for hasFeature.
 */
package com.netease.ntunisdk.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class PropertiesTest extends ChannelTestBase {

    @Test
    public void configValuesAndPropertiesAreRead() {
        assertEquals("standin_store", sdk.getAppChannel());
        assertEquals(GAME, sdk.getPropStr("JF_GAMEID"));
        assertEquals(1, sdk.getPropInt("REQUEST_UNISDK_SERVER", 0));
        // "1.0" is StandInChannel.getSDKVersion, stored under the module's channel name.
        assertEquals("1.0", sdk.getPropStr("unisdk_sdk_version_standin_module"));
        sdk.setPropInt("LEVEL", 7);
        assertEquals(7, sdk.getPropInt("LEVEL", 0));
        assertEquals(3, sdk.getPropInt("NO_SUCH_KEY", 3));
    }

    @Test
    public void aliasesShareOneEntry() {
        // FULL_UID "123@abc" is split at "@", so UID and GAS3_UID both read "123".
        sdk.setPropStr("FULL_UID", "123@abc");
        assertEquals("123", sdk.getPropStr("UID"));
        assertEquals("123", sdk.getPropStr("GAS3_UID"));
        sdk.setPropStr("JF_CLIENT_KEY", "k2");
        assertEquals("k2", sdk.getPropStr("JF_LOG_KEY"));
        sdk.setPropStr("UIN", null);
        assertNull(sdk.getPropStr("UIN"));
        // Clearing UIN leaves GAS3_UID set, so UIN is not one of its aliases.
        assertEquals("123", sdk.getPropStr("GAS3_UID"));
    }

    @Test
    public void aFeatureOfAModuleCounts() {
        assertFalse(sdk.hasFeature("FEATURE_X"));
        ((SdkBase) sdk).getSdkInstMap().get("standin_module").setFeature("FEATURE_X", true);
        assertTrue(sdk.hasFeature("FEATURE_X"));
        // Features are kept apart from int properties, so reading this one with getPropInt gives
        // 0.
        assertEquals(0, sdk.getPropInt("FEATURE_X", 0));
    }
}
