package com.netease.mpay.oversea.skin;

import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Typeface;

/**
 * The resources of one skin package (or of the host app): what SkinManager reads its layouts,
 * strings, colours, assets, theme and font from.
 */
public class SkinResources {
    public Resources resources;
    public AssetManager assets;
    public Resources.Theme theme;
    public Typeface typeface;
    public String packageName;
    public String name;

    /** Whether the package was loaded and can still be read. */
    public boolean isValid() {
        // typeface and name are not part of validity, so a skin without a font is still valid.
        // After release it reads as invalid.
        return resources != null && assets != null && packageName != null && !packageName.isEmpty();
    }

    /** Drops the skin package and closes its AssetManager (SkinManager releases only skins). */
    public void release() {
        if (assets != null) {
            try {
                assets.close();
            } catch (RuntimeException e) {
                // already closed
            }
        }
        // Cleared even when close failed. packageName and name are kept.
        resources = null;
        assets = null;
        theme = null;
        typeface = null;
    }
}
