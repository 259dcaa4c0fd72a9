/*
 * Checks, through the package manager of the MobSDK context, whether third-party apps are
 * installed. It shows a short toast when they are not.
 */
package com.pelreza.huabo.util;

import android.annotation.SuppressLint;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.widget.Toast;

import com.mob.MobSDK;

/**
 * 第三方应用客户端是否安装检测
 */
public class AppInstallChecker {
    /**
     * 判断应用是否安装
     */
    public static boolean isAppInstalled(String packageName) {
        try {
            // Only whether this call throws matters. Any throwable, including a package that is
            // not found, counts as not installed, shows a toast and returns false.
            MobSDK.getContext().getPackageManager().getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
        } catch (Throwable t) {
            Toast.makeText(MobSDK.getContext(), "client is not install or version low", Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    /**
     * 若列表中的应用均未安装则提示
     */
    @SuppressLint("WrongConstant")
    public static void warnIfNoneInstalled(String[] platformPackageNameList) {
        PackageInfo info = null;

        for (String msg : platformPackageNameList) {
            try {
                info = MobSDK.getContext().getPackageManager().getPackageInfo(msg, PackageManager.GET_SIGNATURES);
                if (info != null) {
                    break;
                }
            } catch (Throwable t) {

            }
        }

        // info stays null only when every lookup threw or the array was empty. One installed
        // package is therefore enough to suppress the warning.
        if (info == null) {
            Toast.makeText(MobSDK.getContext(), "客户端未安装或版本太低！", Toast.LENGTH_SHORT).show();
        }
    }

}
