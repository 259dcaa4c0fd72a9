package com.baidu.autoupdatesdk;

/** Stand-in for Baidu's update info: version name, APK URL, size and change log. */
public class AppUpdateInfo {
    private final String versionName;
    private final String apkUrl;
    private final long size;
    private final String changeLog;

    public AppUpdateInfo(String versionName, String apkUrl, long size, String changeLog) {
        this.versionName = versionName;
        this.apkUrl = apkUrl;
        this.size = size;
        this.changeLog = changeLog;
    }

    public String getAppVersionName() {
        return versionName;
    }

    public String getAppUrl() {
        return apkUrl;
    }

    public long getAppSize() {
        return size;
    }

    public String getAppChangeLog() {
        return changeLog;
    }
}
