/*
 * An eagerly made singleton that hands out the Application held by utilcode's Utils and finishes
 * every activity on utilcode's stack; exit() ends no process itself.
 */
package com.pelreza.huabo.managers;

import android.content.Context;

import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.Utils;

/**
 * 应用管理: the app's context, and leaving the app.
 */
public final class AppManager {
    private static final AppManager INSTANCE = new AppManager();

    private AppManager() {
    }

    public static AppManager getInstance() {
        return INSTANCE;
    }

    public Context getApplicationContext() {
        return Utils.getApp();
    }

    /** Closes every screen of the app. */
    public void exit() {
        ActivityUtils.finishAllActivities();
    }
}
