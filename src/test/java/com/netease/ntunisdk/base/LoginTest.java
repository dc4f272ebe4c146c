/*
 * Logs in through the channel and checks the server side. The account check over gas3 sets UIN,
 * SESSION and the SAUTH_STR query, a changed log key is refused with 10, and channel sauth
 * parameters are form-encoded into SAUTH_STR while properties stay out.
 */
package com.netease.ntunisdk.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class LoginTest extends ChannelTestBase {

    @Test
    public void loginPassesTheServerCheckAndSetsTheAccount() throws Exception {
        login();
        assertEquals(Integer.valueOf(0), codes.get(0));
        // StandInChannel.login sets an empty UIN and a "tok-" session, so these prefixes show the
        // server's values replaced them.
        assertTrue(sdk.getPropStr("UIN").startsWith("u"));
        assertTrue(sdk.getPropStr("SESSION").startsWith("gas-"));
        String sauth = sdk.getPropStr("SAUTH_STR");
        assertTrue(sauth.contains("gameid=demo&login_channel=standin&app_channel=standin_store"));
        assertTrue(sauth.contains("&client_login_sn=" + sdk.getPropStr("CLIENT_LOGIN_SN")));
        assertEquals(1, routes.hits("/gas3/get_sdkuid").size());
        assertEquals(1, routes.hits("/gas3/client_sauth").size());
    }

    @Test
    public void aRefusedLoginCheckReportsTen() throws Exception {
        sdk.setPropStr("JF_LOG_KEY", "fedcba9876543210");
        login();
        assertEquals(Integer.valueOf(10), codes.get(0));
    }

    @Test
    public void sauthCarriesTheChannelsSauthParamsButNoProperties() throws Exception {
        ((SdkBase) sdk).setJFSauth("channel_token", "t 1", false);
        login();
        String sauth = sdk.getPropStr("SAUTH_STR");
        assertTrue(sauth.contains("&channel_token=t+1"));
        assertFalse(sauth.contains(LOG_KEY));
        assertFalse(sauth.contains("JF_GAMEID"));
    }
}
