/*
 * Wraps a UrlModel under content; getContent returns null when that key is absent.
 */
package com.pelreza.huabo.models;

/**
 * 页面跳转的第二种格式: {content: {url}}
 */
public class UrlExtendModel {
    private UrlModel content;

    public UrlModel getContent() {
        return content;
    }
}
