package com.netease.mpay.oversea.skin;

/**
 * The game's skin settings: the font the SDK's texts use (a path under the app's assets, as
 * "assets/&lt;file&gt;", or a file path), null for the system font.
 */
public class SkinConfig {
    /**
     * Public and set directly, so getFont returns whatever was last assigned, unchecked.
     */
    public String font;

    public String getFont() {
        return font;
    }
}
