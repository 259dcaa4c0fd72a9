package com.baidu.autoupdatesdk;

/** Stand-in for Baidu's update info: b() version name, d() APK URL, e() size, f() change log. */
public class a_2 {
    private final String versionName;
    private final String apkUrl;
    private final long size;
    private final String changeLog;

    public a_2(String versionName, String apkUrl, long size, String changeLog) {
        this.versionName = versionName;
        this.apkUrl = apkUrl;
        this.size = size;
        this.changeLog = changeLog;
    }

    public String b() {
        return versionName;
    }

    public String d() {
        return apkUrl;
    }

    public long e() {
        return size;
    }

    public String f() {
        return changeLog;
    }
}
