/*
 * Checks the logs the SDK sends: init posts one open log and two mobile uploads, DRPF validates
 * its JSON and sends it with device fields added, and a saveClientLog extend call reaches the
 * client log collector. Each route's requests are read back as JSON from routes.
 */
package com.netease.ntunisdk.base;

import static org.junit.Assert.assertEquals;

import org.json.JSONObject;
import org.junit.Test;

public class LogsTest extends ChannelTestBase {

    @Test
    public void initSendsDetectAndTheFirstOpenLog() throws Exception {
        sdk.ntInit(codes::add);
        // Waits on both routes because the logs go out asynchronously after init.
        await(() -> routes.hits("/client/sdk/open_log").size() == 1 && routes.hits("/client/mobile_upload").size() == 2);
        JSONObject open = routes.hits("/client/sdk/open_log").get(0);
        assertEquals(GAME, open.getString("gameid"));
        assertEquals("standin_store", open.getString("app_channel"));
        // The two uploads are expected in this order, told apart by their collect_condition.
        assertEquals("60", routes.hits("/client/mobile_upload").get(0).getString("collect_condition"));
        assertEquals("37", routes.hits("/client/mobile_upload").get(1).getString("collect_condition"));
    }

    @Test
    public void drpfSendsTheRecordWithDeviceFields() throws Exception {
        assertEquals(0, sdk.DRPF("{\"project\":\"p1\",\"source\":\"s\",\"type\":\"t\",\"k\":\"v\"}"));
        await(() -> !routes.hits("/drpf").isEmpty());
        JSONObject sent = routes.hits("/drpf").get(0);
        assertEquals("v", sent.getString("k"));
        assertEquals("android", sent.getString("os_name"));
        assertEquals(GAME, sent.getString("jf_gameid"));
    }

    @Test
    public void drpfRefusesRecordsWithoutTheirKeys() {
        // The return codes show the check order: unparsable text gives 5, then a missing project
        // 1, a missing source 2 and a missing type 3; a record with all three gives 0.
        assertEquals(5, sdk.DRPF("not json"));
        assertEquals(1, sdk.DRPF("{\"source\":\"s\",\"type\":\"t\"}"));
        assertEquals(2, sdk.DRPF("{\"project\":\"p\"}"));
        assertEquals(3, sdk.DRPF("{\"project\":\"p\",\"source\":\"s\"}"));
    }

    @Test
    public void aClientLogReachesTheCollector() throws Exception {
        sdk.ntExtendFunc("{\"methodId\":\"saveClientLog\",\"step\":\"s1\"}");
        await(() -> !routes.hits("/client/sdk/clientlog").isEmpty());
        JSONObject log = routes.hits("/client/sdk/clientlog").get(0);
        assertEquals("s1", log.getString("step"));
        // "standin" is StandInChannel.getChannel, which the SDK adds to the log.
        assertEquals("standin", log.getString("channel"));
    }
}
