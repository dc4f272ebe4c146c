/*
 * Checks that share results reach the share listener, that extend results are held until the game
 * resumes, and that a guest is refused through the extend callback instead of reaching the
 * channel.
 */
package com.netease.ntunisdk.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.Test;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ShareAndExtendTest extends ChannelTestBase {

    @Test
    public void shareReportsTheChannelsResult() throws Exception {
        List<Boolean> shared = new CopyOnWriteArrayList<>();
        sdk.setShareListener(shared::add, 1);
        ShareInfo info = new ShareInfo();
        info.setShareChannel(100);
        info.setText("hello");
        sdk.ntShare(info);
        // StandInChannel.share succeeds only with a text or a link, so this empty ShareInfo
        // reports false after the first reports true.
        sdk.ntShare(new ShareInfo());
        await(() -> shared.size() == 2);
        assertEquals(true, shared.get(0));
        assertEquals(false, shared.get(1));
    }

    @Test
    public void extendFuncResultsWaitForTheGameToResume() throws Exception {
        // Loads the server's products first, since StandInChannel.extendFunc prices only
        // registered skus.
        new JfGas((SdkBase) sdk).queryProduct(null);
        await(() -> OrderInfo.hasProduct("gem60"));
        sdk.ntExtendFunc("{\"methodId\":\"querySkuDetails\",\"skus\":\"gem60\"}");
        Thread.sleep(100);
        // The answer is held while the game is not resumed; handleOnResume then lets it through.
        assertTrue(extend.isEmpty());
        sdk.handleOnResume();
        await(() -> !extend.isEmpty());
        // The answer is the currency, a space and the price, read from the product list.
        assertEquals("USD 0.99", new JSONObject(extend.get(0)).getJSONObject("result").getString("gem60"));
    }

    @Test
    public void aGuestIsRefusedThroughTheExtendCallback() throws Exception {
        sdk.handleOnResume();
        // Marks the player as a guest, so ntOpenManager answers through the extend callback with
        // "from" set and never calls the channel.
        sdk.setPropInt("UNISDK_GUEST_LOGIN_STATE", 1);
        sdk.ntOpenManager();
        await(() -> !extend.isEmpty());
        assertEquals("ntOpenManager", new JSONObject(extend.get(0)).getString("from"));
        assertTrue(!channel().calls.contains("openManager"));
    }
}
