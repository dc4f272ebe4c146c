package com.netease.mpay.oversea;

/**
 * The languages a game can set for the SDK's screens and requests. The index is what saved state
 * keeps, so it stays fixed per value.
 */
public enum GameLanguage {
    /**
     * getInstance looks values up by index, not by ordinal, so a new value needs a new, unused
     * index.
     */
    EN(0, "en", ""),
    ZH_CN(1, "zh", "CN"),
    ZH_HK(2, "zh", "HK"),
    ZH_TW(3, "zh", "TW"),
    JA(4, "ja", ""),
    KO(5, "ko", ""),
    DE(6, "de", ""),
    PT(7, "pt", ""),
    ES(8, "es", ""),
    VI(9, "vi", ""),
    TH(10, "th", ""),
    /**
     * "in" is the code Java's Locale uses for Indonesian.
     */
    IN(11, "in", ""),
    TR(12, "tr", ""),
    HI(13, "hi", ""),
    RU(14, "ru", "");

    private final int index;
    private final String language;
    private final String region;

    GameLanguage(int index, String language, String region) {
        this.index = index;
        this.language = language;
        this.region = region;
    }

    public int index() {
        return index;
    }

    public String getLanguage() {
        return language;
    }

    public String getRegion() {
        return region;
    }

    /** The language tag, such as "en" or "zh-TW". */
    public String getLanguageRegion() {
        // Example: JA gives "ja", ZH_HK gives "zh-HK".
        return region.isEmpty() ? language : language + "-" + region;
    }

    /** An unknown index gives EN. */
    public static GameLanguage getInstance(int index) {
        for (GameLanguage language : values()) {
            if (language.index == index) {
                return language;
            }
        }
        return EN;
    }
}
