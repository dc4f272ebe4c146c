/*
 * Builds two SkinResources bundles: one wraps the host app's own Resources, theme and assets, and
 * the other is built from an external skin package file. The constructor fills the host bundle
 * first. loadSkin then resolves the file, checks it with SkinPackageInfo, and assembles an
 * AssetManager, Resources, typeface and theme through SkinUtils. Any failure leaves the skin
 * bundle null while the host bundle stays usable.
 */
package com.netease.mpay.oversea.skin;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.res.AssetManager;
import android.content.res.Resources;

import com.netease.mpay.oversea.trackers.Tracker;

import java.io.File;
import java.io.IOException;

class SkinLoader {

    /**
     * Null when loading fails or the package is rejected, so callers treat null as "no skin".
     */
    private SkinResources skinResources;
    private SkinResources hostResources;

    SkinLoader(Context context, String path) {

        try {
            skinResources = new SkinResources();
            hostResources = new SkinResources();
            hostResources.resources = context.getResources();
            hostResources.theme = context.getTheme();
            hostResources.assets = context.getAssets();

            try {
                PackageInfo _globalPinfo = context.getPackageManager().getPackageInfo(
                        context.getPackageName(), 0);
                hostResources.packageName = _globalPinfo.packageName;
            } catch (Exception e) {
                // An empty name lets loading continue when the lookup throws.
                hostResources.packageName = "";
            }
            loadSkin(context, path);
        } catch (Exception e) {
            // Only the skin bundle is cleared; hostResources keeps whatever was filled before the
            // failure.
            skinResources = null;
        }
    }

    SkinResources getSkinResources() {
        return skinResources;
    }

    SkinResources getHostResources() {
        return hostResources;
    }


    private void loadSkin(Context context, String path) {
        File file = new File(path);
        String version = "2.19.0";
        String name = file.getName();
        // Destination in the app-private "skin" directory keeps the file name, e.g. "skin.apk"
        // becomes <skin dir>/skin.apk.
        String dest = context.getDir("skin", Context.MODE_PRIVATE).getPath()
                + File.separator + name;
        try {
            // A bare name with no directory is treated as an asset and copied out first, because
            // the package manager and AssetManager below need a real file path.
            if (file.getParent() == null) {
                SkinUtils.copyAssetToFile(context, dest, path);
                path = dest;
            } else {
                if (!file.exists()) {
                    Tracker.getInstance().trackSkin("fail", 4, version);
                    throw new IOException("file not exist!!");
                }
            }

            SkinPackageInfo skin = new SkinPackageInfo(context, path);
            // 不支持皮肤,,,返回的皮肤resource设置为null
            if (!skin.isSupported(path)) {
                skinResources = null;
                return;
            }

            AssetManager assets = SkinUtils.createAssetManager(context, path);
            // Built on the host Resources so the skin shares the host's display metrics.
            Resources resources = SkinUtils.createResources(hostResources.resources, assets);

            skinResources.resources = resources;
            skinResources.packageName = skin.getPackageName();
            skinResources.assets = assets;
            skinResources.typeface = SkinUtils.createFont(hostResources.assets);

            Resources.Theme baseTheme = resources.newTheme();
            // Copying the host theme into a theme of the skin Resources keeps host style
            // attributes while resolving them through the skin.
            baseTheme.setTo(hostResources.theme);
            skinResources.theme = baseTheme;

            Tracker.getInstance().trackSkin("success", 0, skin.getVersionName());
        } catch (IOException e) {
            skinResources = null;
        } catch (Exception e) {
            Tracker.getInstance().trackSkin("fail", 1, version);
            skinResources = null;
        }
    }

}
