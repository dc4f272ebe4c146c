package com.netease.mpay.oversea.login.cache;

/**
 * What the SDK remembers while the process lives: the hash of the role info it synced last.
 */
public class LoginCache {
    /**
     * Starts empty and, being static, lasts only as long as the process.
     */
    public static String lastRoleInfoHash = "";
}
