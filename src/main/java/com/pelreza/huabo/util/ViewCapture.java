/*
 * Turns a view into a Bitmap through utilcode's ImageUtils.view2Bitmap, which is not the app's own
 * util.ImageUtils of the same name.
 */
package com.pelreza.huabo.util;

import android.graphics.Bitmap;
import android.view.View;

import com.blankj.utilcode.util.ImageUtils;

/**
 * 截取View的图像
 */
public final class ViewCapture {
    private ViewCapture() {
    }

    public static Bitmap captureView(View view) {
        return ImageUtils.view2Bitmap(view);
    }
}
