/*
 * Sends a link with a title, a description and a local image to a WeChat friend through ShareSDK,
 * then toasts the result. The constructor checks the WeChat package name. shareToWechatFriends
 * builds fresh params on each call, registers a toast listener on the platform and then calls
 * share.
 */
package com.pelreza.huabo.thirdplatform.share.c.a;

import android.content.Context;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.wechat.friends.Wechat;

import com.pelreza.huabo.util.AppInstallChecker;

import java.util.HashMap;

public class WechatFriendsShareHelper {
    public WechatFriendsShareHelper() {
        AppInstallChecker.isAppInstalled("com.tencent.mm");
    }

    /**
     * 分享给微信好友
     *
     * @param title     发送时标题
     * @param content   发送时的描述
     * @param imagePath 本地图片路径
     * @param url       默认是链接地址
     */
    public void shareToWechatFriends(final Context context, String title, String content, String imagePath, String url) {
        Platform wx = ShareSDK.getPlatform(Wechat.NAME);
        Platform.ShareParams sp = new Platform.ShareParams();
        sp.setText(content);
        sp.setTitle(title);
        // The link goes in setUrl, not in setTitleUrl as in the QQ helper.
        sp.setUrl(url);
        // The image comes from a file path on the device, not from a remote URL, so imagePath must
        // point to a readable local file. The Moments helper uses setImageUrl instead.
        sp.setImagePath(imagePath);
        sp.setShareType(4);
        // The captured Context shows the outcome toasts, so it must outlive the share.
        wx.setPlatformActionListener(new PlatformActionListener() {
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
        wx.share(sp);
    }
}
