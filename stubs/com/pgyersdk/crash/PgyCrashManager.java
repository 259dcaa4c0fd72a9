package com.pgyersdk.crash;

import android.content.Context;

/** Stand-in for Pgyer's crash reports (a reporting service is not rebuilt here): nothing is sent. */
public final class PgyCrashManager {
    private PgyCrashManager() {
    }

    /**
     * No crash handler is installed, unlike Pgyer's SDK, whose register catches uncaught
     * exceptions.
     */
    public static void register(Context context) {
    }
}
