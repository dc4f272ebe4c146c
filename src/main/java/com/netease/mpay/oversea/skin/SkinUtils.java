/*
 * Static helpers that SkinLoader uses to turn a skin package file into usable Android objects.
 * They copy a bundled package out of assets, open it in a new AssetManager, wrap that in
 * SkinAwareResources with the game's locale, and load the configured font. Where possible they
 * fall back instead of throwing: createAssetManager returns the context's own assets and
 * createFont returns null.
 */
package com.netease.mpay.oversea.skin;

import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Build;

import com.netease.mpay.oversea.util.ContextUtils;
import com.netease.mpay.oversea.context.SdkContext;
import com.netease.mpay.oversea.widget.log.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;

public class SkinUtils {
    static Typeface createFont(AssetManager assets) {
        if (assets == null) {
            return null;
        }
        String path = SdkContext.getSettings().skinConfig.getFont();
        Logger.debug("font origin path:" + path);
        Typeface typeface = null;
        if (path != null) {
            try {
                // The text after the first "assets/" is opened as an asset, e.g.
                // "x/assets/fonts/a.ttf" becomes "fonts/a.ttf". Other paths are opened as plain
                // files.
                if (path.contains("assets")) {

                    // A path containing "assets" but not "assets/" yields one part, so paths[1]
                    // throws and the font stays null.
                    String[] paths = path.split("assets/", 2);
                    path = paths[1];
                    Logger.debug("font path:" + path);
                    typeface = Typeface.createFromAsset(assets, path);
                } else {
                    typeface = Typeface.createFromFile(path);
                }

            } catch (Exception e) {
            }
        }
        return typeface;
    }

    /**
     * 将皮肤包资源文件从assets复制到dest
     *
     * @param pkgContext 游戏的Context
     * @param dest       目标文件路径
     * @param privateDir assets中的资源包文件名
     * @throws java.io.IOException
     */
    static void copyAssetToFile(Context pkgContext, String dest, String privateDir)
            throws IOException {

        if (dest == null) {
            throw new IOException("file path is null");
        }

        File destFile = new File(dest);
        // 文件已存在且已加载过一次时不进行复制操作
        if (destFile.exists() && SkinManager.getInstance().isLoadFinished()) {
            return;
        }

        InputStream inputStream = pkgContext.getAssets().open(privateDir);
        FileOutputStream outputStream = new FileOutputStream(dest);
        byte buffer[] = new byte[1024];
        int len = inputStream.read(buffer);
        // read gives -1 at end of stream, which ends the loop.
        while (len > 0) {
            outputStream.write(buffer, 0, len);
            len = inputStream.read(buffer);
        }
        outputStream.flush();
        inputStream.close();
        outputStream.close();
    }

    /**
     * @param context
     * @param apkPath 皮肤包的路径
     * @return 根据资源路径构建和资源关联的AssetManager
     */
    static AssetManager createAssetManager(Context context, String apkPath) {
        if (apkPath == null) {
            return context.getAssets();
        }
        try {
            // addAssetPath is not public API, so the AssetManager is created and pointed at the
            // package by reflection.
            AssetManager assetManager = AssetManager.class.newInstance();

            AssetManager.class.getMethod("addAssetPath", String.class).invoke(
                    assetManager, apkPath);
            return assetManager;
        } catch (Exception e) {
            Logger.error(e);
        }

        // The context's own assets are the fallback, so resources would then come from the host
        // package.
        return context.getAssets();
    }

    static Resources createResources(Resources baseResources,
                                     AssetManager assetManager) {

        Logger.debug("orientation:" + baseResources.getConfiguration().orientation);
        Configuration config = baseResources.getConfiguration();
        Locale locale = ContextUtils.getGameLocale();
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR1) {
            // The game's locale replaces the base locale; setLocale is used above API 17 and the
            // field is set directly otherwise.
            config.setLocale(locale);
        } else {
            config.locale = locale;
        }
        // Uses the base display metrics so dimensions resolve with the host's density.
        return new SkinAwareResources(baseResources, assetManager,
                baseResources.getDisplayMetrics(), config);
    }

}
