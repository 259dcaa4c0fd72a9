package cn.xiaoneng.xpush;

import android.content.Context;

/** Stand-in for Ntalker's push: keeps the screen that a chat notification opens. */
public final class XPush {
    private static Class<?> notificationTarget;

    private XPush() {
    }

    public static void setNotificationClickToActivity(Context context, Class<?> activity) {
        notificationTarget = activity;
    }

    public static Class<?> getNotificationClickToActivity() {
        return notificationTarget;
    }
}
