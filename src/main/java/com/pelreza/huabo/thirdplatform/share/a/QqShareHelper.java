/*
 * Shares a titled link with an image to QQ through ShareSDK and shows a short toast when the share
 * succeeds, fails or is cancelled. The constructor runs one install check over several QQ client
 * package names. Each shareToQq call builds fresh ShareParams, attaches a new listener to the QQ
 * platform object and then starts the share. The listener from the latest call is the one that
 * receives the callbacks.
 */
package com.pelreza.huabo.thirdplatform.share.a;

import android.content.Context;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.tencent.qq.QQ;

import com.pelreza.huabo.util.AppInstallChecker;

import java.util.HashMap;

public class QqShareHelper {
    public QqShareHelper() {
        // The check runs once per helper instance, not once per share, and covers several QQ
        // client package names at once.
        AppInstallChecker.warnIfNoneInstalled(new String[]{
                "com.tencent.mobileqq",
                "com.tencent.mobileqqi",
                "com.tencent.qqlite",
                "com.tencent.minihd.qq",
                "com.tencent.tim"
        });
    }

    /**
     * 分享到 QQ 的
     *
     * @param title    发送时标题
     * @param content  发送时的描述
     * @param imageUrl 发送时的图片路径
     * @param url      默认是链接地址
     */
    public void shareToQq(final Context context, String title, String content, String imageUrl, String url) {
        Platform qq = ShareSDK.getPlatform(QQ.NAME);
        Platform.ShareParams sp = new Platform.ShareParams();
        sp.setText(content);
        sp.setTitle(title);
        // QQ takes the link through the title URL field, while both WeChat helpers use setUrl.
        sp.setTitleUrl(url); // 标题的超链接
        sp.setImageUrl(imageUrl);
        sp.setShareType(4);
        // The toasts use the Context captured here, so the Context the caller passes must still be
        // usable when ShareSDK reports back.
        qq.setPlatformActionListener(new PlatformActionListener() {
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
        qq.share(sp);
    }
}
