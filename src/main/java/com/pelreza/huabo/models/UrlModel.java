/*
 * A getter-only holder of a jump's url, present and style strings; each stays null unless filled
 * reflectively.
 */
package com.pelreza.huabo.models;

/**
 * 页面跳转: {url, present, style}
 */
public class UrlModel {
    private String url;
    private String present;
    private String style;

    public String getUrl() {
        return url;
    }

    public String getPresent() {
        return present;
    }

    public String getStyle() {
        return style;
    }
}
