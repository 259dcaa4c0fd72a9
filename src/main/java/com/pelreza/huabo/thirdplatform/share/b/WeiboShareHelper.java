/*
 * Posts text and an image to Sina Weibo through ShareSDK and shows a toast for success, failure or
 * cancel. Unlike the QQ and WeChat helpers, it sends no title and puts the link inside the text
 * body. The constructor checks the Weibo package name before any share.
 */
package com.pelreza.huabo.thirdplatform.share.b;

import android.content.Context;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;

import com.pelreza.huabo.util.AppInstallChecker;

import java.util.HashMap;

public class WeiboShareHelper {
    public WeiboShareHelper() {
        AppInstallChecker.isAppInstalled("com.sina.weibo");
    }

    public void shareToWeibo(final Context context, String content, String imageUrl, String url) {
        Platform wb = ShareSDK.getPlatform(SinaWeibo.NAME);
        Platform.ShareParams sp = new Platform.ShareParams();
        // The link is joined straight onto the content with no separator. For example, content
        // "Read more:" and url "U" give "Read more:U". A null url would add the literal text
        // "null".
        sp.setText(content + url);
        sp.setImageUrl(imageUrl);
        sp.setShareType(1);
        // Registering the listener before share() means the callbacks of this share reach these
        // toasts.
        wb.setPlatformActionListener(new PlatformActionListener() {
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
        wb.share(sp);
    }
}
