/*
 * Application subclass that, at process start, initializes key-value storage, logging, a utility
 * helper, the default event bus, the Mob SDK, push, image loading, customer chat, crash reporting
 * and the X5 web kernel, in that order inside onCreate. attachBaseContext installs MultiDex before
 * onCreate runs, so classes in secondary dex files can load.
 */
package com.pelreza.huabo.managers;

import android.content.Context;
import android.support.multidex.MultiDex;
import android.support.multidex.MultiDexApplication;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;
import cn.xiaoneng.uiapi.Ntalker;

import com.blankj.utilcode.util.Utils;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.mob.MobSDK;
import com.orhanobut.hawk.Hawk;
import com.orhanobut.logger.Logger;
import com.orhanobut.logger.AndroidLogAdapter;
import com.pgyersdk.crash.PgyCrashManager;
import com.tencent.smtt.sdk.QbSdk;

import org.greenrobot.eventbus.EventBus;

public class App extends MultiDexApplication {
    @Override
    public void onCreate() {
        super.onCreate();

        // 数据存储组件初始化
        Hawk.init(this)
                .build();

        Logger.addLogAdapter(new AndroidLogAdapter());

        Utils.init(this);

        // The configured bus becomes the process-wide default, so this must run before any
        // EventBus.getDefault() call; otherwise installDefaultEventBus throws because a default
        // already exists.
        EventBus.builder().logNoSubscriberMessages(false).installDefaultEventBus();

        MobSDK.init(this);

        //极光推送
        JPushInterface.init(this);

        //图片加载框架
        Fresco.initialize(this);
        Ntalker.getBaseInstance().initSDK(getApplicationContext(), "YOUR_NTALKER_SITE_ID", "YOUR_NTALKER_SDK_KEY");

        PgyCrashManager.register(this);
        initX5();

    }

    private void initX5() {
        QbSdk.PreInitCallback callback = new X5InitCallback();
        QbSdk.initX5Environment(getApplicationContext(), callback);
    }

    /**
     * Only logs whether the X5 view initialized; onCoreInitFinished does nothing.
     */
    static final class X5InitCallback implements QbSdk.PreInitCallback {
        @Override
        public void onCoreInitFinished() {

        }

        @Override
        public void onViewInitFinished(boolean b) {
            //x5内核初始化完成回调接口，此接口回调表示x5内核已经加载区成或则x5内核无法使用并自动切换到系统内核，
            //（true）表示使用X5内核加载，加载失败也会自动切换成系统内核（false）
            //但无论如何，两种服务下都可以正常工作
            Log.d("app", " onViewInitFinished is " + b);
        }
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        MultiDex.install(this);
    }
}
