/*
 * Default server endpoints: the two collector URLs seed ConfigManager, and MCountKeyData can
 * replace the public DNS fields.
 */
package com.netease.mcount;

/**
 * servers常量定义。
 */
public class ServerConstants {
    /** mcount的服务端地址 */
    static final String serverUrl = "https://collector.example";
    static final String backupServerUrl = "https://collector.example";

    public static String httpDnsHost = "resolver.collector.example";

    /** mcount的DNS服务地址 */
    public static String dnsUpdateUrl = "https://resolver-list.collector.example/list";
    public static String dnsServerIp ="203.0.113.10";
}
