/*
 * Static values shared by the request code: the version-check query values and the site addresses.
 */
package com.pelreza.huabo.network.api;

public class BaseApi {

    //版本检测
    public static String version = "V1.0";
    //app_type
    public static String appType = "android";

    public static String BASE_URL = "https://www.mall.example";
    /**
     * Built from BASE_URL once, when the class loads, so assigning BASE_URL later leaves HOME_URL
     * unchanged.
     */
    public static String HOME_URL = BASE_URL + "/m/scenter.html";
}
