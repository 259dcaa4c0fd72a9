package com.baidu.autoupdatesdk;

/** Stand-in for Baidu's install info of an update. */
public class AppUpdateInfoForInstall {
}
