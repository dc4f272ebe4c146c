/*
 * Reads a package archive's name, version name and version code through PackageManager, and judges
 * whether the archive is acceptable as a skin. isSupported needs two things: a minimum version
 * code, and a certificate on AndroidManifest.xml whose hashed, hex-encoded form matches an entry
 * in SIGNATURES. Rejections are reported to Tracker with separate codes: 2 for the signature
 * check, 3 for the version check.
 */
package com.netease.mpay.oversea.skin;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;

import com.netease.mpay.oversea.data.codec.ByteCodec;
import com.netease.mpay.oversea.trackers.Tracker;
import com.netease.mpay.oversea.widget.log.Logger;

import java.io.File;
import java.io.InputStream;
import java.security.cert.Certificate;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

public class SkinPackageInfo {

    /**
     * Compared case-insensitively against the hex digest of each certificate on the manifest
     * entry.
     */
    private static final String[] SIGNATURES = new String[]{"d88039b97a993573bb6a2eccefbbe205",
            "e54eb91a3c7e3493bf3fa0d739dd56f3"};

    String packageName;
    String versionName;

    /**
     * Stays 0 when the archive cannot be read, which fails the version check.
     */
    long versionCode;

    public SkinPackageInfo(Context context, String path) {
        PackageManager pkgMgr = context.getPackageManager();
        try {
            // getPackageArchiveInfo returns null for an archive it cannot parse; the resulting
            // exception is caught below, leaving the fields null.
            PackageInfo pkgInfo = pkgMgr.getPackageArchiveInfo(path, PackageManager.GET_ACTIVITIES);
            this.packageName = pkgInfo.packageName;
            this.versionName = pkgInfo.versionName;

            // API 28 and later expose the full long version code; older levels only have the int
            // field.
            if (Build.VERSION.SDK_INT >= 28) {
                this.versionCode = pkgInfo.getLongVersionCode();
            } else {
                this.versionCode = pkgInfo.versionCode;
            }
        } catch (Throwable e) {
            Logger.error(e);
            this.packageName = null;
            this.versionName = null;
        }

        Logger.debug("skin version:" + versionName + ", packagename:" + packageName);
    }

    /**
     * @return the versionName
     */
    public String getVersionName() {
        return versionName;
    }

    public String getPackageName() {
        return packageName;
    }


    /**
     * Returns true on the first certificate whose digest matches. A missing file, a missing
     * manifest entry, an unreadable jar or no match all end as false.
     */
    private static boolean checkSignature(String path) {
        File file = new File(path);
        if (!file.exists()) {
            return false;
        }

        try {
            JarFile jarFile = new JarFile(file);
            JarEntry androidManifestEntry = jarFile
                    .getJarEntry("AndroidManifest.xml");
            if (androidManifestEntry != null) {
                // the entry must be read before its certificates are available
                byte[] buffer = new byte[2048];
                InputStream is = jarFile.getInputStream(androidManifestEntry);
                while (is.read(buffer, 0, buffer.length) != -1) {
                }
                is.close();
                Certificate[] certs = androidManifestEntry.getCertificates();
                if (certs != null) {
                    for (Certificate cert : certs) {
                        byte[] data = cert.getEncoded();
                        if (data != null) {
                            Logger.debug("skin signature:" + ByteCodec.toHex(ByteCodec.digest(data)));
                            String sign = ByteCodec.toHex(ByteCodec.digest(data));
                            for (String s : SIGNATURES) {
                                if (sign.equalsIgnoreCase(s)) {
                                    Logger.debug("skin checkSignature:true");
                                    return true;
                                }
                            }
                        }
                    }
                }
            }
        } catch (Throwable e) {

        }

        // Reached both when nothing matched and when any exception was swallowed above.
        Tracker.getInstance().trackSkin("fail", 2, "2.19.0");
        Logger.debug("skin checkSignature:false");
        return false;
    }

    public boolean isSupported(String path) {
        boolean support;
        try {
            // Minimum accepted version code is 330, e.g. 329 is rejected and 330 accepted.
            support = versionCode >= 330;
            Logger.debug("skin isSupport:" + support + ",minVersionCode:" + 330);
        } catch (Exception e) {
            support = TextUtils.equals("2.19.0", getVersionName());
        }

        if (!support) {
            Tracker.getInstance().trackSkin("fail", 3, versionName);
        }

        // The signature is checked even when the version is unsupported, so such an archive can be
        // tracked with both code 3 and code 2.
        return checkSignature(path) && support;
    }


}
