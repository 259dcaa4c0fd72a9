package com.pelreza.huabo.activitys;

/**
 * 弹出页: the same web screen, opened sliding up.
 */
public class PopActivity extends WebViewActivity {
}
