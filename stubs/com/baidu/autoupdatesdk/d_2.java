package com.baidu.autoupdatesdk;

/** Stand-in for Baidu's update listener: the update found, or null, and the check's response. */
public interface d_2 {
    void a(a_2 appUpdateInfo, b_2 updateResponse);
}
