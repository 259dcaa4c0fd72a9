package com.baidu.autoupdatesdk;

/** Stand-in for Baidu's update listener: the update found, or null, and its install info. */
public interface CPCheckUpdateCallback {
    void onCheckUpdateCallback(AppUpdateInfo appUpdateInfo, AppUpdateInfoForInstall infoForInstall);
}
