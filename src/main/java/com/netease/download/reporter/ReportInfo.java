/*
 * Collects download and network diagnostics for one session in a single shared object and turns
 * them into JSON strings for reporting. Other code fills the public fields and maps while
 * downloads run. toString() builds the full report, and getBaseInfo() builds a smaller one with
 * only device, network and identity values. Host-keyed maps are turned into flat JSON keys by
 * splitting host names on "." and "-". The size, time and speed sections are built in that order,
 * and speed is computed from the size and time objects built just before it. Both builders share
 * the isInProcess flag, and clear() drops the shared instance so the next getInstance() starts
 * again from the declared defaults.
 */
package com.netease.download.reporter;

import android.text.TextUtils;

import com.netease.download.downloader.DownloadInitInfo;
import com.netease.download.util.LogUtil;
import com.netease.ntunisdk.base.ReplacebyPatch;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Callers write the fields and maps directly, with no setters. Null, empty and -1 defaults stand
 * for data not yet collected: the two gateway fields at -1 are left out of the report entirely.
 */
public class ReportInfo {
    private static final String TAG = "ReportInfo";
    /**
     * Shared instance, created by getInstance() when absent and set back to null by clear().
     */
    private static ReportInfo sReportInfo2 = null;

    /**
     * Set while either builder is running. A call that finds it already set adds nothing and
     * returns the text of an empty JSON object, "{}".
     */
    private boolean isInProcess = false;

    // 回话id
    public String mSessionid = null;
    // downloadId
    public String mDownloadid = null;
    // 设备唯一标识
    public String mUdid = null;
    // 操作系统
    public String mOsName = null;
    // 操作系统版本
    public String mOsVer = null;
    // 使用的sdk版本
    public String mUdtVer = null;
    // 游戏id
    public String mGameCode = null;
    // 时区
    public String mTimeZone = null;
    // 国家码
    public String mAreaZone = null;
    // 网络环境
    public String mNetWork = null;
    // 网络运营商
    public String mNetworkIsp = null;
    // 设备外网ip
    public String mCliIp = null;
    // 网关地址
    public String mCliGateway = null;
    // dns
    public String mCliDns = null;
    // dns探测
    public String mCliDnscheck = null;
    // 网关延时
    public int mLocalGwRtt = -1;
    // 丢包
    public int mLocalGwLoss = -1;
    // 网络信号强度
    public int mNetworkSignal;
    // cli网络切换次数
    public int mNetworkSwitch = 0;
    // 移动运营商-2g/3g/4g
    public String mMobileType = null;
    // 本次下载总大小
    public long mTotalSize = 0;
    // 日志类型
    public int mLogTest = 0;
    // dns解析时间
    public volatile ConcurrentHashMap<String, Long> mDnsTime = new ConcurrentHashMap<String, Long>();
    // 是否使用httpdns
    public int mHttpDns = 0;
    // httpdns解析时间接口
    public volatile ConcurrentHashMap<String, Long> mHttpdnsTime = new ConcurrentHashMap<String, Long>();
    // 服务器ip
    public volatile ConcurrentHashMap<String, ArrayList<String>> mSvrIps = new ConcurrentHashMap<String, ArrayList<String>>();
    // httpdns返回的ip
    public volatile ConcurrentHashMap<String, ArrayList<String>> mHttpdnsIps = new ConcurrentHashMap<String, ArrayList<String>>();
    // 合并离线包返回ip
    public volatile ArrayList<String> mUpdateSvrIps = new ArrayList<String>();
    // 是否进行lvsip信令
    public int mLvsip = 0;
    // lvsip返回的ip
    public volatile ArrayList<String> mLvsipIps = new ArrayList<String>();
    // 返回码错误次数
    public volatile ConcurrentHashMap<String, Integer> mAbnormalRetnum = new ConcurrentHashMap<String, Integer>();
    // 返回码错误详情
    public volatile ConcurrentHashMap<String, ArrayList<String>> mRetcodeFiles = new ConcurrentHashMap<String, ArrayList<String>>();
    // errorcode失败次数
    public volatile ConcurrentHashMap<String, Integer> mErrcodeNum = new ConcurrentHashMap<String, Integer>();
    // errocode失败详情
    public volatile ConcurrentHashMap<String, ArrayList<String>> mErrcodeFiles = new ConcurrentHashMap<String, ArrayList<String>>();
    // 是否剔除对应ip
    public int mIpRemoved = 0;
    // 慢ip
    public volatile ConcurrentHashMap<String, ArrayList<String>> mSlowIps = new ConcurrentHashMap<String, ArrayList<String>>();
    // 出错ip
    public volatile ConcurrentHashMap<String, ArrayList<String>> mErrorIps = new ConcurrentHashMap<String, ArrayList<String>>();
    // 下载量
    public volatile ConcurrentHashMap<String, Long> mDlSize = new ConcurrentHashMap<String, Long>();
    // 下载耗时
    public volatile ConcurrentHashMap<String, Long> mDlTime = new ConcurrentHashMap<String, Long>();
    // 下载速度
    public volatile ConcurrentHashMap<String, Double> mDlSpeed = new ConcurrentHashMap<String, Double>();
    // 运营商均速
    public volatile ConcurrentHashMap<String, Long> mDlSpeedLinkAvg = new ConcurrentHashMap<String, Long>();
    // 文件数量
    public volatile ConcurrentHashMap<String, Integer> mFileNum = new ConcurrentHashMap<String, Integer>();
    // 完成百分比
    public int mCompleteRate = 0;
    // 下载状态
    public int mStatus = -1;
    // 检测数据
    public volatile ConcurrentHashMap<String, String> mDetectData = new ConcurrentHashMap<String, String>();

    // mac地址
    public String mMacAddr = "";
    // App渠道号
    public String mAppChannel = "";
    // 设备cpu型号
    public String mCpuModel = "";
    // 设备cpu主频
    public String mCpuClockspeed = "";
    // 设备硬件唯一标识-想按IMEI
    public String mImei = "";
    // 事物id
    public String mTransid = "";
    // unisdk版本号
    public String mUnisdkVer = "";
    // unisdk渠道号
    public String mUniChannelVer = "";

    /**
     * Private, so instances come only from getInstance().
     */
    private ReportInfo() {
    }

    /**
     * Builds a new instance on the first call, and again on the first call after clear(). Every
     * field of that new instance starts from its declared default.
     */
    public static ReportInfo getInstance() {
        if (sReportInfo2 == null) {
            sReportInfo2 = new ReportInfo();
        }
        return sReportInfo2;
    }

    /**
     * Puts values in a fixed order: identity and network fields, per-host maps flattened into
     * keys, size, time and speed totals, file counts, detect data, then device fields. A
     * JSONException stops the remaining puts, and the partly filled object is still returned.
     */
    @Override
    public String toString() {
        JSONObject jsonreminfo = new JSONObject();
        // The finally block clears the flag after any exception, so a failed build does not block
        // later calls.
        if (!isInProcess) {
            isInProcess = true;
            try {
                jsonreminfo.put(KeyConst.KEY_SESSIONID, mSessionid);
                jsonreminfo.put(KeyConst.KEY_DOWNLOADID, mDownloadid);
                jsonreminfo.put(KeyConst.KEY_UDID, mUdid);
                jsonreminfo.put(KeyConst.KEY_OS_NAME, mOsName);
                jsonreminfo.put(KeyConst.KEY_OS_VER, mOsVer);
                jsonreminfo.put(KeyConst.KEY_UDT_VER, mUdtVer);
                jsonreminfo.put(KeyConst.KEY_GAMECODE, mGameCode);
                // Example: "GMT+08:00" splits on "+" and ":" into ["GMT", "08", "00"]. Three parts
                // pass the length check, so the value reported is "+8". A value without both "+"
                // and ":", such as "GMT-05:00", is reported unchanged.
                if (mTimeZone != null && mTimeZone.contains("+") && mTimeZone.contains(":")) {
                    String[] sttTimezone = mTimeZone.split("\\+|\\:");
                    if (sttTimezone != null && sttTimezone.length > 2) {
                        // 100 is the result reported when the hour part is not a number, so
                        // "GMT+xx:00" is sent as "+100".
                        int timezone = 100;
                        //容错。服务器不能提交诡异的数据
                        try{
                            // parseInt drops leading zeros, so "08" and "8" give the same result.
                            timezone = Integer.parseInt(sttTimezone[1]);
                        }catch(Exception e){}
                        jsonreminfo.put(KeyConst.KEY_TIMEZONE, "+" + timezone);
                    } else {
                        jsonreminfo.put(KeyConst.KEY_TIMEZONE, mTimeZone);
                    }
                } else {
                    jsonreminfo.put(KeyConst.KEY_TIMEZONE, mTimeZone);
                }
                jsonreminfo.put(KeyConst.KEY_AREAZONE, mAreaZone);
                jsonreminfo.put(KeyConst.KEY_NETWORK, mNetWork);
                jsonreminfo.put(KeyConst.KEY_NETWORK_ISP, mNetworkIsp);
                jsonreminfo.put(KeyConst.KEY_NETWORK_SIGNAL, mNetworkSignal);
                jsonreminfo.put(KeyConst.KEY_CLI_IP, mCliIp);
                jsonreminfo.put(KeyConst.KEY_CLI_GATEWAY, mCliGateway);
                jsonreminfo.put(KeyConst.KEY_CLI_DNS, mCliDns);
                // Only the exact text "correct" maps to 1. Null, empty and every other value map
                // to 0.
                if (!TextUtils.isEmpty(mCliDnscheck) && "correct".equals(mCliDnscheck)) {
                    jsonreminfo.put(KeyConst.KEY_CLI_DNSCHECK, 1);
                } else {
                    jsonreminfo.put(KeyConst.KEY_CLI_DNSCHECK, 0);
                }
                // -1 is the unset default, so gateway delay and loss appear only once a value
                // other than -1 has been stored.
                if (-1 != mLocalGwRtt) {
                    jsonreminfo.put(KeyConst.KEY_LOCALGW_RTT, mLocalGwRtt);
                }
                if (-1 != mLocalGwLoss) {
                    jsonreminfo.put(KeyConst.KEY_LOCALGW_LOSS, mLocalGwLoss);
                }
                jsonreminfo.put(KeyConst.KEY_NETWORK_SWITCH, mNetworkSwitch);
                jsonreminfo.put(KeyConst.KEY_MOBILE_TYPE, mMobileType);
                // The total size here comes from DownloadInitInfo at build time. getBaseInfo()
                // reports the mTotalSize field instead.
                jsonreminfo.put(KeyConst.KEY_TOTAL_SIZE, DownloadInitInfo.getInstances().getAllSize());
                jsonreminfo.put(KeyConst.KEY_STATUS, mStatus);
                jsonreminfo.put(KeyConst.KEY_LOG_TEST, mLogTest);
                JSONObject strcudate = new JSONObject();
                // temp is shared by every loop below. When a length check fails, it keeps whatever
                // an earlier step stored.
                String temp = null;
                // Hosts become short keys made from their second label. "x.cdn.net" gives "cdn".
                // "x.ab-cd.net" splits on both separators into ["x", "ab", "cd", "net"] and gives
                // "ab_cd". A key without any dot is used as it is.
                for (String key : mDnsTime.keySet()) {
                    if (key.contains(".")) {
                        String[] tempLevel = key.split("\\.|\\-");
                        if (key.contains("-")) {
                            if (tempLevel != null && tempLevel.length > 2) {
                                temp = new StringBuilder().append(tempLevel[1]).append("_").
                                        append(tempLevel[2]).toString();
                            }
                        } else {
                            if (tempLevel != null && tempLevel.length > 1) {
                                temp = tempLevel[1];
                            }
                        }
                        strcudate.put(temp, mDnsTime.get(key));
                    } else {
                        strcudate.put(key, mDnsTime.get(key));
                    }
                }
                jsonreminfo.put(KeyConst.KEY_DNS_TIME, strcudate);
                jsonreminfo.put(KeyConst.KEY_HTTPDNS, mHttpDns);
                JSONObject strcudate1 = new JSONObject();
                // Same key flattening as the DNS time loop, applied to the HTTPDNS lookup times.
                for (String key : mHttpdnsTime.keySet()) {
                    if (key.contains(".")) {
                        String[] tempLevel = key.split("\\.|\\-");
                        if (key.contains("-")) {
                            if (tempLevel != null && tempLevel.length > 2) {
                                temp = new StringBuilder().append(tempLevel[1]).append("_").
                                        append(tempLevel[2]).toString();
                            }
                        } else {
                            if (tempLevel != null && tempLevel.length > 1) {
                                temp = tempLevel[1];
                            }
                        }
                        strcudate1.put(temp, mHttpdnsTime.get(key));
                    } else {
                        strcudate1.put(key, mHttpdnsTime.get(key));
                    }
                }
                jsonreminfo.put(KeyConst.KEY_HTTPDNS_TIME, strcudate1);
                // Server IP lists go straight into the top-level object, under keys built from the
                // third and fourth labels. "x.y.cdn.net" gives "cdn_svrips". "x.y.ab-cd.net"
                // splits into ["x", "y", "ab", "cd", "net"] and gives "ab_cd_svrips".
                for (String key : mSvrIps.keySet()) {
                    ArrayList<String> tmpsvips = mSvrIps.get(key);
                    JSONArray svips = new JSONArray();
                    for (String tmpsvip : tmpsvips) {
                        svips.put(tmpsvip);
                    }
                    String[] tempLevel = key.split("\\.|\\-");
                    //原始域名
                    if (key.contains("-")) {
                        if (tempLevel != null && tempLevel.length > 3) {
                            key = new StringBuilder().append(tempLevel[2]).append("_").append(tempLevel[3])
                                    .append("_").append("svrips").toString();
                        }
                    } else {
                        if (tempLevel != null && tempLevel.length > 2) {
                            key = new StringBuilder().append(tempLevel[2])
                                    .append("_").append("svrips").toString();
                        }
                    }
                    // When the host has too few labels, key keeps the raw host name and the array
                    // is written under it.
                    jsonreminfo.put(key, svips);
                }
                // Same label rule as the server IP loop, with an "httpdns_" prefix and "_ips"
                // suffix. "x.y.ab-cd.net" becomes "httpdns_ab_cd_ips".
                for (String key : mHttpdnsIps.keySet()) {
                    ArrayList<String> tmphips = mHttpdnsIps.get(key);
                    JSONArray hips = new JSONArray();
                    for (String tmphip : tmphips) {
                        hips.put(tmphip);
                    }
                    //httpdns的ip列表
                    String[] tempLevel = key.split("\\.|\\-");
                    if (key.contains("-")) {
                        if (tempLevel != null && tempLevel.length > 3) {
                            key = new StringBuilder()
                                    .append("httpdns").append("_").append(tempLevel[2]).append("_")
                                    .append(tempLevel[3]).append("_").append("ips").toString();
                        }
                    } else {
                        if (tempLevel != null && tempLevel.length > 2) {
                            key = new StringBuilder()
                                    .append("httpdns").append("_").append(tempLevel[2])
                                    .append("_").append("ips").toString();
                        }
                    }
                    jsonreminfo.put(key, hips);
                }
                //合并离线包
                JSONArray updateSvrIps = new JSONArray();
                for (String updateSvrIp : mUpdateSvrIps) {
                    updateSvrIps.put(updateSvrIp);
                }
                // Written even when the list is empty, so this key appears in every full report.
                // The same holds for the lvsip list below.
                jsonreminfo.put(KeyConst.KEY_UPDATE_SVRIPS, updateSvrIps);
                jsonreminfo.put(KeyConst.KEY_LVSIP, mLvsip);
                JSONArray lvsipIps = new JSONArray();
                for (String lvsipIp : mLvsipIps) {
                    lvsipIps.put(lvsipIp);
                }
                jsonreminfo.put(KeyConst.KEY_LVSIP_IPS, lvsipIps);
                JSONObject rfileinfo = new JSONObject();
                // Retcode counts are copied with their keys unchanged.
                for (String errupdate : mAbnormalRetnum.keySet()) {
                    rfileinfo.put(errupdate, mAbnormalRetnum.get(errupdate));
                }
                jsonreminfo.put(KeyConst.KEY_ABNORMAL_RETNUM, rfileinfo);
                // Keys are read as "code!host...". Each code gets one top-level object that maps
                // the host, with its dots turned into "!", to the list of files.
                for (String errupdate : mRetcodeFiles.keySet()) {
                    JSONArray filess = new JSONArray();
                    ArrayList<String> tmpFiles = mRetcodeFiles.get(errupdate);
                    for (String tmpfi : tmpFiles) {
                        filess.put(tmpfi);
                    }
                    JSONObject cFilMap = null;
                    String[] rrdf = errupdate.split("!");
                    // A key without "!" gives a single element, so its file list is not reported.
                    if (rrdf != null && rrdf.length > 1) {
                        temp = "retcode_" + rrdf[0] + "_files";
                        //记录错误码
                        if (jsonreminfo.has(temp)) {
                            cFilMap = jsonreminfo.optJSONObject(temp);
                        } else {
                            cFilMap = new JSONObject();
                        }
                        //url导入jsonobject中，名字做规则处理。
                        errupdate = rrdf[1];
                        //去掉.替换为!内部接受件解析。
                        errupdate = errupdate.replaceAll("\\.", "\\!");
                        // Example: key "404!cdn.x.net" produces retcode_404_files: {"cdn!x!net":
                        // [files]}.
                        cFilMap.put(errupdate, filess);
                        jsonreminfo.put(temp, cFilMap);
                    }
                }
                JSONObject errs = new JSONObject();
                for (String errcode : mErrcodeNum.keySet()) {
                    errs.put(errcode, mErrcodeNum.get(errcode));
                }
                jsonreminfo.put(KeyConst.KEY_ERRCODENUM, errs);
                // This block has its own catch, so a failure in the errcode file lists is logged
                // and the rest of the report is still built.
                try {
                    for (String errcode : mErrcodeFiles.keySet()) {
                        ArrayList<String> tmpFiles = mErrcodeFiles.get(errcode);
                        // Going through a HashSet removes duplicate file names, but the resulting
                        // order no longer follows the recorded order.
                        ArrayList<String> tFiles = new ArrayList<String>(
                                new HashSet<String>(tmpFiles));
                        JSONArray filess = new JSONArray();
                        for (String tmpfi : tFiles) {
                            filess.put(tmpfi);
                        }
                        String errcodes = "errcode_" + errcode + "_files";
                        jsonreminfo.put(errcodes, filess);
                    }
                } catch (Exception e1) {
                    LogUtil.e(TAG, "ReportInfo Exception =" + e1);
                }
                jsonreminfo.put(KeyConst.KEY_IP_REMOVED, mIpRemoved);
                // Slow IP lists use the second and third labels, like the DNS time keys.
                // "x.ab-cd.net" gives "ab_cd_slow_ips" and "x.cdn.net" gives "cdn_slow_ips".
                for (String key : mSlowIps.keySet()) {
                    ArrayList<String> tmpslips = mSlowIps.get(key);
                    JSONArray slips = new JSONArray();
                    for (String tmpslip : tmpslips) {
                        slips.put(tmpslip);
                    }
                    String[] tempLevel = key.split("\\.|\\-");
                    if (key.contains("-")) {
                        if (tempLevel != null && tempLevel.length > 2) {
                            temp = new StringBuilder().append(tempLevel[1])
                                    .append("_").append(tempLevel[2]).append("_").append("slow_ips")
                                    .toString();
                        }
                    } else {
                        if (tempLevel != null && tempLevel.length > 1) {
                            temp = new StringBuilder().append(tempLevel[1])
                                    .append("_").append("slow_ips").toString();
                        }
                    }
                    jsonreminfo.put(temp, slips);
                }
                // Same label rule as the slow IP loop, with an "_error_ips" suffix.
                for (String key : mErrorIps.keySet()) {
                    ArrayList<String> tmperips = mErrorIps.get(key);
                    JSONArray erips = new JSONArray();
                    for (String tmperip : tmperips) {
                        erips.put(tmperip);
                    }
                    String[] tempLevel = key.split("\\.|\\-");
                    if (key.contains("-")) {
                        if (tempLevel != null && tempLevel.length > 2) {
                            temp = new StringBuilder().append(tempLevel[1]).append("_")
                                    .append(tempLevel[2]).append("_error_ips").toString();
                        }
                    } else {
                        if (tempLevel != null && tempLevel.length > 1) {
                            temp = new StringBuilder().append(tempLevel[1])
                                    .append("_error_ips").toString();
                        }
                    }
                    jsonreminfo.put(temp, erips);
                }
                JSONObject json = new JSONObject();
                //考虑到多条资源来自同一个ulog日志地址
                //再遍历一遍数据然后
                //同域名不同文件需要进行叠加处理。
                ConcurrentHashMap<String, Long> mDlSizeNew = new ConcurrentHashMap<String, Long>();
                // Size keys are "!"-separated, with the host in field 1 and an optional server
                // address in field 3. Keys with fewer than three fields are skipped and count
                // toward no total.
                for (String key : mDlSize.keySet()) {
                    //!根据规则。下载量进行了拆解，拆分出有效信息。
                    String[] urlkey = key.split("!");
                    if (urlkey == null || urlkey.length <= 2) {
                        continue;
                    }
                    //被分割开的下载
                    //去掉.替换为!
                    String bnetKey = urlkey[1].replaceAll("\\.", "\\!");
                    // Sizes for the same host add up. With entries "a!cdn.x.net!f1" = 500 and
                    // "a!cdn.x.net!f2" = 300, the key "cdn!x!net" ends at 800.0. The value is
                    // stored as a double.
                    long totalSize = 0;
                    double tmpsize = 0;
                    // The has() check runs on the host with "." turned into "!", the same key the
                    // put below uses, so entries for the same host add up.
                    if (json.has(bnetKey)) {
                        //如果有就拿出来值
                        tmpsize = json.getDouble(bnetKey);
                    }
                    totalSize += mDlSize.get(key);
                    tmpsize += totalSize;
                    json.put(bnetKey, tmpsize);
                    // With no fourth field, "unknow" has no "." or "-" and is used as the server
                    // key unchanged.
                    String tmpSvip = "unknow";
                    // The fourth "!" field, when present, is split like a host name. Without it
                    // the value stays "unknow", which has no "." or "-", so it is used as the key
                    // as is.
                    if (urlkey.length > 3) {
                        //拿到内网IP
                        tmpSvip = urlkey[3];
                    }
                    if (!TextUtils.isEmpty(tmpSvip)) {
                        String[] svslevel = tmpSvip.split("\\.|\\-");
                        temp = tmpSvip;
                        if (tmpSvip.contains("-")) {
                            if (svslevel != null && svslevel.length > 2) {
                                temp = new StringBuilder().append(svslevel[1])
                                        .append("_").append(svslevel[2]).toString();
                            }
                        } else {
                            if (svslevel != null && svslevel.length > 1) {
                                temp = svslevel[1];
                            }
                        }
                        //IP切分结束。
                        if (!json.has(temp)) {
                            json.put(temp, json.getDouble(bnetKey));
                        } else {
                            json.put(temp, json.getDouble(temp) + json.getDouble(bnetKey));
                        }
                    }
                    //计算总量
                    if (!json.has("overall")) {
                        json.put("overall", (double) mDlSize.get(key).longValue());
                    } else {
                        json.put("overall", json.getDouble("overall") + mDlSize.get(key));
                    }
                }
                //遍历完毕，结束吧
                jsonreminfo.put(KeyConst.KEY_DL_SIZE, json);
                //时间上报
                JSONObject json1 = new JSONObject();
                // Times are reported only when at least one size was recorded. Otherwise the dl
                // time object stays empty.
                if (!mDlSize.isEmpty()) {
                    ConcurrentHashMap<String, Long> mDlTimeNew = new ConcurrentHashMap<String, Long>();
                    // 累计值按域名单独计算
                    long modifyTime = 0;
                    for (String key : mDlTime.keySet()) {
                        modifyTime = 0;
                        // "!" keys use the same host rule as the size loop, so the time and size
                        // objects share keys, and times for one host add up.
                        if (key.contains("!")) {
                            //还是按照规则做
                            String[] sttTurl = key.split("!");
                            if (sttTurl != null && sttTurl.length > 2) {
                                String bnet = sttTurl[1].replaceAll("\\.", "\\!");
                                // The lookup and the put both use the "!"-rewritten key, so times
                                // for the same host add up.
                                if (json1.has(bnet)) {
                                    modifyTime = json1.getLong(bnet);
                                }
                                //同样新旧都求
                                modifyTime += mDlTime.get(key);
                                json1.put(bnet, modifyTime);
                            }
                        } else {
                            // Keys without "!" need one more label than in the DNS loop.
                            // "x.ab-cd.net" (four parts) gives "ab_cd" and "x.cdn.net" (three
                            // parts) gives "cdn". "cdn.net" fails the check and reuses the current
                            // temp.
                            if (key.contains(".")) {
                                String[] tempLevel = key.split("\\.|\\-");
                                if (key.contains("-")) {
                                    if (tempLevel != null && tempLevel.length > 3) {
                                        temp = new StringBuilder().append(tempLevel[1]).
                                                append("_").append(tempLevel[2]).toString();
                                    }
                                } else {
                                    if (tempLevel != null && tempLevel.length > 2) {
                                        temp = tempLevel[1];
                                    }
                                }
                                json1.put(temp, mDlTime.get(key));
                            } else {
                                json1.put(key, mDlTime.get(key));
                            }
                        }
                    }
                }
                jsonreminfo.put(KeyConst.KEY_DL_TIME, json1);
                //速度上报，这里不单独计算了。
                JSONObject json2 = new JSONObject();
                // Speed is computed for every size key, including server keys and "overall". The
                // divisor is the time stored under the same key, or 1 when there is none. Example:
                // 801.0 over a time of 4 gives 200.25, and the int cast truncates it to 200.
                Iterator<String> sIt = json.keys();
                while (sIt.hasNext()) {
                    String bts = sIt.next();
                    //根据logUrl记录的下载和平均速度
                    long tmptime = 1;
                    // A stored time of 0 makes the quotient infinite, which the int cast turns
                    // into Integer.MAX_VALUE; 0 divided by 0 gives NaN, which becomes 0.
                    if (json1.has(bts)) {
                        tmptime = json1.getLong(bts);
                    }
                    json2.put(bts, (int) (json.getDouble(bts) / tmptime));
                }
                jsonreminfo.put(KeyConst.KEY_DL_SPEED, json2);
                //运营商均速
                JSONObject json3 = new JSONObject();
                // Repeats the speed quotient key by key and writes it under the link-average key.
                sIt = json.keys();
                while (sIt.hasNext()) {
                    String bts = sIt.next();
                    //根据logUrl记录的下载和平均速度
                    long tmptime = 1;
                    if (json1.has(bts)) {
                        tmptime = json1.getLong(bts);
                    }
                    json3.put(bts, (int) (json.getDouble(bts) / tmptime));
                }
                jsonreminfo.put(KeyConst.KEY_DL_SPEED_LINK_AVG, json3);
                //文件数量
                JSONObject json4 = new JSONObject();
                // File counts are copied as stored. A transfer count derived from them is added
                // afterwards.
                for (String key : mFileNum.keySet()) {
                    json4.put(key, mFileNum.get(key));
                }
                int total = 0;
                if (mFileNum.get(KeyConst.KEY_TOTAL) != null) {
                    total = mFileNum.get(KeyConst.KEY_TOTAL);
                }
                int xValidate = 0;
                if (mFileNum.get(KeyConst.KEY_VALIDATE) != null) {
                    xValidate = mFileNum.get(KeyConst.KEY_VALIDATE);
                }
                // Missing counts are read as 0. With total 10 and validate 4, transfer is 6. With
                // no total and validate 4, transfer is -4.
                json4.put(KeyConst.KEY_TRANSFER, total - xValidate);
                jsonreminfo.put(KeyConst.KEY_FILENUM, json4);
                // calculate the complete rate
                // 下载百分比
                int finish = 0;
                if (mFileNum.get(KeyConst.KEY_FINISH) != null) {
                    finish = mFileNum.get(KeyConst.KEY_FINISH);
                }
                // Integer percentage: finish 3 of total 8 gives 300 / 8 = 37. When total is 0 the
                // rate is left out, and mCompleteRate keeps its previous value.
                if (total != 0) {
                    mCompleteRate = (finish * 100) / total;
                    jsonreminfo.put(KeyConst.KEY_COMPLETE_RATE, mCompleteRate);
                }
                //探测项
                JSONObject strDetectDate = new JSONObject();
                // The push time is put first, so a detect entry stored under the same key replaces
                // it.
                strDetectDate.put(KeyConst.KEY_PUSH_TIME, System.currentTimeMillis());
                for (String key : mDetectData.keySet()) {
                    strDetectDate.put(key, mDetectData.get(key));
                }
                jsonreminfo.put(KeyConst.KEY_DETECT_DATA, strDetectDate);
                //必提项
                jsonreminfo.put(KeyConst.KEY_MAC_ADDR, mMacAddr);
                jsonreminfo.put(KeyConst.KEY_APP_CHANNEL, mAppChannel);
                jsonreminfo.put(KeyConst.KEY_CPU_MODEL, mCpuModel);
                jsonreminfo.put(KeyConst.KEY_CPU_CLOCK_SPEED, mCpuClockspeed);
                jsonreminfo.put(KeyConst.KEY_IMEI, mImei);
                jsonreminfo.put(KeyConst.KEY_TRANSID, mTransid);
                jsonreminfo.put(KeyConst.KEY_UNISDK_VER, mUnisdkVer);
                jsonreminfo.put(KeyConst.KEY_UNI_CHANNEL_VER, mUniChannelVer);
            } catch (JSONException e) {
                LogUtil.e(TAG, "日志上传模块---上传日志，异常=" + e);
                e.printStackTrace();
            } finally {
                isInProcess = false;
            }
        }
        // Android's JSONObject writes "/" as "\/". Removing every backslash turns "\/" back into
        // "/", and it also removes the backslash before any escaped quote or backslash inside a
        // value.
        return jsonreminfo.toString().replaceAll("\\\\", "");
    }

    /**
     * Builds the short report: identity, timezone, network and device values only. It leaves out
     * the per-host maps, size, time, speed and file sections, as well as the network switch count.
     * It uses the same isInProcess guard as toString(), and clears the flag after the catch.
     */
    public String getBaseInfo() {
        JSONObject jsonreminfo = new JSONObject();
        if (!isInProcess) {
            isInProcess = true;
            try {
                jsonreminfo.put(KeyConst.KEY_SESSIONID, mSessionid);
                jsonreminfo.put(KeyConst.KEY_DOWNLOADID, mDownloadid);
                jsonreminfo.put(KeyConst.KEY_UDID, mUdid);
                jsonreminfo.put(KeyConst.KEY_OS_NAME, mOsName);
                jsonreminfo.put(KeyConst.KEY_OS_VER, mOsVer);
                jsonreminfo.put(KeyConst.KEY_UDT_VER, mUdtVer);
                jsonreminfo.put(KeyConst.KEY_GAMECODE, mGameCode);
                // Same timezone handling as toString(): "GMT+08:00" is sent as "+8".
                if (mTimeZone != null && mTimeZone.contains("+")
                        && mTimeZone.contains(":")) {
                    String[] sttTimezone = mTimeZone.split("\\+|\\:");
                    if (sttTimezone != null && sttTimezone.length > 2) {
                        int timezone = 100;
                        //容错。服务器不能提交诡异的数据
                        try{
                            timezone = Integer.parseInt(sttTimezone[1]);
                        }catch(Exception e){}
                        jsonreminfo.put(KeyConst.KEY_TIMEZONE, "+" + timezone);
                    } else {
                        jsonreminfo.put(KeyConst.KEY_TIMEZONE, mTimeZone);
                    }
                } else {
                    jsonreminfo.put(KeyConst.KEY_TIMEZONE, mTimeZone);
                }
                // Backslashes are removed from the area code before it is put, on top of the
                // removal applied to the whole string at the end.
                String areaZone = mAreaZone;
                if (null != areaZone) {
                    areaZone = areaZone.replaceAll("\\\\", "");
                }
                jsonreminfo.put(KeyConst.KEY_AREAZONE, areaZone);
                jsonreminfo.put(KeyConst.KEY_NETWORK, mNetWork);
                jsonreminfo.put(KeyConst.KEY_NETWORK_ISP, mNetworkIsp);
                jsonreminfo.put(KeyConst.KEY_NETWORK_SIGNAL, mNetworkSignal);
                jsonreminfo.put(KeyConst.KEY_CLI_IP, mCliIp);
                jsonreminfo.put(KeyConst.KEY_CLI_GATEWAY, mCliGateway);
                jsonreminfo.put(KeyConst.KEY_CLI_DNS, mCliDns);
                if (!TextUtils.isEmpty(mCliDnscheck) && "correct".equals(mCliDnscheck)) {
                    jsonreminfo.put(KeyConst.KEY_CLI_DNSCHECK, 1);
                } else {
                    jsonreminfo.put(KeyConst.KEY_CLI_DNSCHECK, 0);
                }
                if (-1 != mLocalGwRtt) {
                    jsonreminfo.put(KeyConst.KEY_LOCALGW_RTT, mLocalGwRtt);
                }
                if (-1 != mLocalGwLoss) {
                    jsonreminfo.put(KeyConst.KEY_LOCALGW_LOSS, mLocalGwLoss);
                }
                jsonreminfo.put(KeyConst.KEY_MOBILE_TYPE, mMobileType);
                // Reports the mTotalSize field, not the DownloadInitInfo total that toString()
                // reads.
                jsonreminfo.put(KeyConst.KEY_TOTAL_SIZE, mTotalSize);
                jsonreminfo.put(KeyConst.KEY_STATUS, mStatus);
                jsonreminfo.put(KeyConst.KEY_LOG_TEST, mLogTest);
                //必提项
                jsonreminfo.put(KeyConst.KEY_MAC_ADDR, mMacAddr);
                jsonreminfo.put(KeyConst.KEY_APP_CHANNEL, mAppChannel);
                jsonreminfo.put(KeyConst.KEY_CPU_MODEL, mCpuModel);
                jsonreminfo.put(KeyConst.KEY_CPU_CLOCK_SPEED, mCpuClockspeed);
                jsonreminfo.put(KeyConst.KEY_IMEI, mImei);
                jsonreminfo.put(KeyConst.KEY_TRANSID, mTransid);
                jsonreminfo.put(KeyConst.KEY_UNISDK_VER, mUnisdkVer);
                jsonreminfo.put(KeyConst.KEY_UNI_CHANNEL_VER, mUniChannelVer);
            } catch (JSONException e) {
                LogUtil.e(TAG, "日志上传模块---上传日志，异常=" + e);
                e.printStackTrace();
            }
            isInProcess = false;
        }
        return jsonreminfo.toString().replaceAll("\\\\", "");
    }

    /**
     * Pairs a URL with an array of IPs. Its toString() gives text such as "Url=..., Ip=[...]".
     */
    public static class  FaildFileInfoUnit {
        public String mUrl;
        public JSONArray mIp;

        public FaildFileInfoUnit(String url, JSONArray ip) {
            mUrl = url;
            mIp = ip;
        }

        @Override
        public String toString() {
            return "Url=" + mUrl + ", Ip=" + mIp.toString();
        }
    }

    /**
     * Returns the raw host key, not the flattened report key, whose IP list holds ip. Server IPs
     * are searched first, and HTTPDNS IPs only when no server list matched. The loops do not stop
     * at a match, so when several hosts hold the same IP, the last one iterated wins. It returns
     * null when no list holds the IP.
     */
    public String getChannel(String ip) {
        String channel = null;
        if (null != mSvrIps) {
            for (String key : mSvrIps.keySet()) {
                for (String tmpcip : mSvrIps.get(key)) {
                    if (tmpcip.equals(ip)) {
                        channel = key;
                    }
                }
            }
        }
        if (null == channel && null != mHttpdnsIps) {
            for (String key : mHttpdnsIps.keySet()) {
                for (String tmpcip : mHttpdnsIps.get(key)) {
                    if (tmpcip.equals(ip)) {
                        channel = key;
                    }
                }
            }
        }
        return channel;
    }

    /**
     * Only the shared reference is dropped. Objects already obtained keep their data, and the next
     * getInstance() builds a fresh instance with default values.
     */
    public void clear() {
        if (null != sReportInfo2) {
            sReportInfo2 = null;
        }
    }
    /**
     * Logs the name of the ReplacebyPatch class at verbose level. It reads and changes no report
     * state.
     */
    private void supportPatch() {
        LogUtil.v("patch", ReplacebyPatch.class.toString());
    }
}
