package com.baidu.autoupdatesdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for Baidu's update check (an app-store service is not rebuilt here), under the names
 * its caller uses: it reports no update, unless a test's own call has offered one.
 */
public final class c_2 {
    private static a_2 offeredUpdate;

    private c_2() {
    }

    /** For tests only: the update that the next checks report. */
    public static void offerUpdate(a_2 update) {
        offeredUpdate = update;
    }

    /** Checks for an update; the answer reaches the listener on the main thread. */
    public static void a(Context context, final d_2 listener, boolean silent) {
        final a_2 update = offeredUpdate;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.a(update, new b_2());
            }
        });
    }
}
