/*
 * Picks the host to use from the config's domain list on a background thread and stores the
 * choice. selectBestHost uses the default host for an empty list, and the single entry for a
 * one-item list when that entry has an http or https scheme. For longer lists it times each
 * schemed domain with measureLatency and keeps the fastest. The choice is saved as a HostRecord
 * with expiry and version and written to the settings as bestHost.
 */
package com.netease.mpay.oversea.init;

import android.content.Context;
import android.text.TextUtils;

import com.netease.mpay.oversea.context.SdkContext;
import com.netease.mpay.oversea.data.AccountLoader;
import com.netease.mpay.oversea.data.model.HostRecord;
import com.netease.mpay.oversea.http.request.HttpClient;
import com.netease.mpay.oversea.init.config.GameConfig2;
import com.netease.mpay.oversea.widget.log.Logger;

import java.util.ArrayList;
import java.util.HashMap;

public class SpeedTestTask extends Thread {

    private GameConfig2.DomainList domainList;
    private String appId;
    private Context context;

    public SpeedTestTask(Context context, String appId, GameConfig2.DomainList domainList) {
        this.context = context;
        this.appId = appId;
        this.domainList = domainList;
    }

    void selectBestHost() {
        Logger.log("========TestSpeed=========");

        String bestUrl = null;

        if (domainList.domains.isEmpty()) {
            bestUrl = SdkContext.getSettings().defaultHost;
        } else if (domainList.domains.size() == 1) {
            bestUrl = domainList.domains.get(0);
            if (!bestUrl.contains("https://") && !bestUrl.contains("http://")) {
                bestUrl = SdkContext.getSettings().defaultHost;
            }
        } else {
            // Starts at the timeout value, so a domain whose average exceeds 5000 ms is never
            // chosen; if no domain qualifies, or none has a scheme, bestUrl stays null and the
            // default host is used below.
            long lowestLatency = 5000L;
            for (String domain : domainList.domains) {
                if (!domain.contains("https://") && !domain.contains("http://")) {
                    continue;
                }
                long latency = measureLatency(domain, 3);
                // Using <= lets a later domain with an equal average replace an earlier one:
                // averages of 120 then 80 pick the second, and 80 then 80 also pick the second.
                if (latency <= lowestLatency) {
                    lowestLatency = latency;
                    // every attempt timed out: keep the current best host
                    if (lowestLatency == 5000L) {
                        bestUrl = SdkContext.getSettings().bestHost;
                    } else {
                        bestUrl = domain;
                    }
                }
            }
        }

        if (!TextUtils.isEmpty(bestUrl)) {
            HostRecord record = new HostRecord();
            // The domain list expiry is in seconds, so an expire of 3600 keeps the record for
            // 3,600,000 ms, after which checkSpeedTest starts a new test.
            record.expireTime = System.currentTimeMillis() + domainList.expireTime * 1000;
            record.version = domainList.version;
            record.url = bestUrl;
            record.defaultHost = SdkContext.getSettings().defaultHost;
            AccountLoader accountLoader = new AccountLoader(context, appId);
            accountLoader.hostStore().save(record);
        } else {
            AccountLoader accountLoader = new AccountLoader(context, appId);
            accountLoader.hostStore().clear();
            bestUrl = SdkContext.getSettings().defaultHost;
        }
        SdkContext.getSettings().bestHost = bestUrl;

        Logger.log("TestSpeed:\n" + "best Host:" + bestUrl);
    }

    @Override
    public void run() {
        selectBestHost();
        // The context is dropped once the work is done so the finished thread object no longer
        // holds it.
        context = null;
    }

    private long measureLatency(String domain, int repeatTimes) {
        // At least two attempts are made. A failed request counts as the full 5000 ms timeout, and
        // the result is the integer average: attempts of 100 ms, a failure and 200 ms give 5300 /
        // 3 = 1766.
        repeatTimes = repeatTimes > 2 ? repeatTimes : 2;
        long totalLatency = 0L;

        int timeout = 5000;
        String testApiPath = "/test/echo/" + appId + "/speed";
        String url = domain + testApiPath;
        for (int i = 0; i < repeatTimes; i++) {
            // The current time is appended right after the path, so each attempt requests a
            // different url.
            String realUrl = url + System.currentTimeMillis();
            long startTime = System.currentTimeMillis();
            HashMap<String, String> headers = new HashMap<>();
            headers.put("Content-Type", "application/json");
            try {
                HttpClient.send(0, realUrl, headers, (ArrayList) null, (ArrayList) null, timeout, timeout);
            } catch (HttpClient.HttpException e) {
                totalLatency += timeout;
                continue;
            }
            totalLatency += System.currentTimeMillis() - startTime;
        }
        return totalLatency / repeatTimes;
    }

}
