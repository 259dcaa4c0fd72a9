package cn.jpush.android.api;

import android.content.Context;

/**
 * Stand-in for JPush (a push service is not rebuilt here): no push server is reached, so nothing
 * is registered; the app's receiver still takes JPush's broadcasts.
 */
public final class JPushInterface {
    private JPushInterface() {
    }

    /**
     * Empty here, unlike JPush, whose init starts its push service and registers the device.
     */
    public static void init(Context context) {
    }
}
