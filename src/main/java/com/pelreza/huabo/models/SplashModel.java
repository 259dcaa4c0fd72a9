package com.pelreza.huabo.models;

/**
 * 启动图接口的返回 (SplashApi); nothing reads its fields.
 */
public class SplashModel {
}
