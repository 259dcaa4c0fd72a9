/*
 * A getter-only holder; with no setters or constructor, channel, callback and state stay null
 * unless something fills them reflectively.
 */
package com.pelreza.huabo.models;

/**
 * 第三方登录: {channel, callback, state}
 */
public class AuthJsModel {
    private String channel;
    private String callback;
    private String state;

    public String getChannel() {
        return channel;
    }

    public String getCallback() {
        return callback;
    }

    public String getState() {
        return state;
    }
}
