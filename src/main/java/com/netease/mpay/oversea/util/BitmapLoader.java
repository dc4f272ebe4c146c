/*
 * Fetches images by URL through three layers: a memory LRU of up to 32 entries, a per-game file
 * cache under the app cache directory, then an HTTP GET whose bytes are stored in that file cache.
 * init must run first for the file cache to be used; without it, cacheFile gives null and images
 * are kept in memory only. Network errors, non-200 answers and undecodable bytes all give null.
 */
package com.netease.mpay.oversea.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.LruCache;

import com.netease.mpay.oversea.data.codec.ByteCodec;
import com.netease.mpay.oversea.http.request.HttpClient;
import com.netease.mpay.oversea.http.request.HttpConstants;
import com.netease.mpay.oversea.widget.log.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * Loads the server's remote images (channel icons, page icons): from memory, else from the game's
 * file cache, else over HTTP into that cache. Call it off the UI thread.
 */
public class BitmapLoader {
    private static final BitmapLoader INSTANCE = new BitmapLoader();

    /**
     * The default LruCache size counts entries, so at most 32 bitmaps stay in memory.
     */
    private final LruCache<String, Bitmap> memory = new LruCache<>(32);
    private File cacheDir;

    public static BitmapLoader getInstance() {
        return INSTANCE;
    }

    public synchronized void init(Context context, String gameId) {
        // One directory per game id, so games sharing the app cache keep separate images.
        cacheDir = new File(context.getCacheDir(), "netease_mpay_oversea_images_" + gameId);
        if (!cacheDir.isDirectory() && !cacheDir.mkdirs()) {
            Logger.log("image cache unavailable: " + cacheDir);
        }
    }

    /** Null when the url is empty or the image cannot be had. */
    public Bitmap load(String url) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        // Memory comes first; a hit skips both the disk and the network.
        Bitmap bitmap = memory.get(url);
        if (bitmap != null) {
            return bitmap;
        }
        File file = cacheFile(url);
        if (file != null && file.isFile()) {
            // If an existing file cannot be decoded, bitmap stays null and the image is downloaded
            // again, overwriting that file.
            bitmap = BitmapFactory.decodeFile(file.getPath());
        }
        if (bitmap == null) {
            bitmap = download(url, file);
        }
        if (bitmap != null) {
            memory.put(url, bitmap);
        }
        return bitmap;
    }

    /** The image scaled to width x height (when both are positive). */
    public Bitmap load(String url, int width, int height) {
        Bitmap bitmap = load(url);
        if (bitmap == null || width <= 0 || height <= 0) {
            return bitmap;
        }
        // The scaled copy is not cached, so every call with a size scales again from the cached
        // original.
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }

    private Bitmap download(String url, File file) {
        try {
            HttpClient.HttpResponse response = HttpClient.request(0, url, null, null, null, HttpConstants.CONNECT_TIMEOUT, HttpConstants.READ_TIMEOUT);
            if (response.httpCode != 200) {
                return null;
            }
            Bitmap bitmap = BitmapFactory.decodeByteArray(response.body, 0, response.body.length);
            // Only bytes that decode to a bitmap are written, so a bad body never lands in the
            // file cache.
            if (bitmap != null && file != null) {
                try (FileOutputStream out = new FileOutputStream(file)) {
                    out.write(response.body);
                }
            }
            return bitmap;
        } catch (HttpClient.HttpException | IOException e) {
            Logger.log("image not loaded: " + url);
            return null;
        }
    }

    private synchronized File cacheFile(String url) {
        if (cacheDir == null) {
            return null;
        }
        // The file name is the hex of a digest of the URL bytes, so the same URL always maps to
        // the same file.
        return new File(cacheDir, ByteCodec.toHex(ByteCodec.digest(url.getBytes(StandardCharsets.UTF_8))));
    }
}
