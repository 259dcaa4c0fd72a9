/*
 * Posts a link with a title, a description and a remote image to WeChat Moments through ShareSDK,
 * with a toast for each outcome. It has the same structure as the friends helper: an install check
 * in the constructor, then fresh params, a listener and share() on each call.
 */
package com.pelreza.huabo.thirdplatform.share.c.b;

import android.content.Context;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.pelreza.huabo.util.AppInstallChecker;

import java.util.HashMap;

public class WechatMomentsShareHelper {
    public WechatMomentsShareHelper() {
        // This is the same WeChat package check as in the friends helper, because Moments is
        // shared through the same app.
        AppInstallChecker.isAppInstalled("com.tencent.mm");
    }

    /**
     * 分享到朋友圈
     *
     * @param title    发送时标题
     * @param content  发送时的描述
     * @param imageUrl 发送时图片
     * @param url      默认是链接地址
     */
    public void shareToWechatMoments(final Context context, String title, String content, String imageUrl, String url) {
        Platform wechatMoments = ShareSDK.getPlatform(WechatMoments.NAME);
        Platform.ShareParams sp = new Platform.ShareParams();
        sp.setText(content);
        sp.setTitle(title);
        sp.setUrl(url);
        // Unlike the friends helper, which reads a local file path, this helper takes the image as
        // a URL.
        sp.setImageUrl(imageUrl);
        sp.setShareType(4);
        // The listener is replaced on each call, so only the latest share's Context is used for
        // the toasts.
        wechatMoments.setPlatformActionListener(new PlatformActionListener() {
            @Override
            public void onComplete(Platform platform, int action, HashMap<String, Object> res) {
                Toast.makeText(context, "分享成功", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onError(Platform platform, int action, Throwable throwable) {
                Toast.makeText(context, "分享失败", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onCancel(Platform platform, int action) {
                Toast.makeText(context, "取消分享", Toast.LENGTH_SHORT).show();
            }
        });
        wechatMoments.share(sp);
    }
}
