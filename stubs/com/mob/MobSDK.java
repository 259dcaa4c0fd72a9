package com.mob;

import android.content.Context;

/** Stand-in for MobSDK (share and sign-in services are not rebuilt here): keeps the app's context. */
public final class MobSDK {
    private static Context context;

    private MobSDK() {
    }

    public static void init(Context context) {
        // Only the context is stored, and no app key is read, unlike MobSDK's own init.
        MobSDK.context = context.getApplicationContext();
    }

    public static Context getContext() {
        return context;
    }
}
