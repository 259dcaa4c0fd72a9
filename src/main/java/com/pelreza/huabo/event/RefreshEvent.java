package com.pelreza.huabo.event;

/**
 * @Description 通知刷新页面
 */
public final class RefreshEvent {
}
