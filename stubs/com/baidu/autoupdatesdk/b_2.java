package com.baidu.autoupdatesdk;

/** Stand-in for Baidu's update check response. */
public class b_2 {
}
