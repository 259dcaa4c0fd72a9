package com.baidu.autoupdatesdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for Baidu's update check (an app-store service is not rebuilt here), under the names
 * its caller uses: it reports no update, unless a test's own call has offered one.
 */
public final class BDAutoUpdateSDK {
    private static AppUpdateInfo offeredUpdate;

    private BDAutoUpdateSDK() {
    }

    /** For tests only: the update that the next checks report. */
    public static void offerUpdate(AppUpdateInfo update) {
        offeredUpdate = update;
    }

    /** Checks for an update; the answer reaches the listener on the main thread. */
    public static void cpUpdateCheck(Context context, final CPCheckUpdateCallback listener, boolean silent) {
        // The context and silent arguments are ignored here, and no server is asked, unlike
        // Baidu's SDK, which checks its update service.
        final AppUpdateInfo update = offeredUpdate;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onCheckUpdateCallback(update, new AppUpdateInfoForInstall());
            }
        });
    }
}
