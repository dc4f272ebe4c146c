package com.squareup.picasso;

import android.content.Context;

/**
 * The Twitter composer shows the shared image through Picasso, whose memory cache keys it by its
 * URI. A share that reuses a file name keeps the URI, so its cached images are dropped first, or
 * the composer would show the old picture. This class sits in Picasso's package because the cache
 * is package-private there.
 */
public final class TwitterComposerImageClearer {
    private TwitterComposerImageClearer() {
    }

    public static void clearCache(Context context, String uri) {
        // Picasso.with returns the shared instance, whose cache the composer also reads; every
        // entry for this URI is dropped.
        Picasso.with(context).cache.clearKeyUri(uri);
    }
}
