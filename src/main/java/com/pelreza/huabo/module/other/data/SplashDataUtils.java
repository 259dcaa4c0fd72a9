/*
 * An eagerly made singleton whose one action empties both Fresco's memory cache and its disk
 * cache, so images are fetched again after it runs.
 */
package com.pelreza.huabo.module.other.data;

import com.facebook.drawee.backends.pipeline.Fresco;

/**
 * 缓存清理: the app's image caches.
 */
public final class SplashDataUtils {
    private static final SplashDataUtils INSTANCE = new SplashDataUtils();

    private SplashDataUtils() {
    }

    public static SplashDataUtils getInstance() {
        return INSTANCE;
    }

    /** Fresco's memory and disk caches. */
    public void clearMemoryAndDiskCache() {
        Fresco.getImagePipeline().clearCaches();
    }
}
