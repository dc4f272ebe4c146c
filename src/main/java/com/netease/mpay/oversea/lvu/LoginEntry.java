package com.netease.mpay.oversea.lvu;

/**
 * A region the player can pick: its shown name and its ISO country code.
 */
public class LoginEntry {
    public final String name;
    /**
     * Filled from the server's iso_code field; name is shown as given.
     */
    public final String isoCode;

    public LoginEntry(String name, String isoCode) {
        this.name = name;
        this.isoCode = isoCode;
    }
}
