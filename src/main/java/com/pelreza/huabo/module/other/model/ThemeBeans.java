package com.pelreza.huabo.module.other.model;

/**
 * 主题色接口的返回 (ThemeApi); nothing reads its fields.
 */
public class ThemeBeans {
}
