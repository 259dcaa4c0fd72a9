/*
 * Holds the share params and custom logos that OnekeyShare fills, lists them on a page, and shares
 * to the platform the user picks. show() puts every ShareSDK platform first and the custom logos
 * after them. It then picks the landscape or portrait page from the current screen orientation.
 * The page calls share() back on a tap; share() copies five params into ShareSDK's ShareParams and
 * reports the outcome with a toast.
 */
package com.pelreza.huabo.thirdparty.onekeyshare;

import android.content.Context;
import android.content.res.Configuration;
import android.widget.Toast;

import com.pelreza.huabo.thirdparty.onekeyshare.themes.classic.PlatformPage;
import com.pelreza.huabo.thirdparty.onekeyshare.themes.classic.land.PlatformPageLand;
import com.pelreza.huabo.thirdparty.onekeyshare.themes.classic.port.PlatformPagePort;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;

/**
 * 分享界面: lists the ShareSDK platforms and the custom logos on the page for the orientation.
 */
public class OnekeyShareThemeImpl {
    /**
     * Package-visible so that OnekeyShare writes into it directly; a key that was never set reads
     * back as null.
     */
    final HashMap<String, String> shareParams = new HashMap<>();
    final ArrayList<CustomerLogo> customerLogos = new ArrayList<>();

    void show(Context context) {
        // A fresh list is built on each show, with the platforms in ShareSDK.getPlatformList order
        // and the logos after them in the order they were added. For example, 5 platforms and 1
        // logo give 6 items, with the logo at index 5.
        ArrayList<Object> items = new ArrayList<Object>(Arrays.asList(ShareSDK.getPlatformList()));
        items.addAll(customerLogos);
        // Any orientation other than landscape, including an undefined one, gets the portrait
        // page.
        PlatformPage page = context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE
                ? new PlatformPageLand(this) : new PlatformPagePort(this);
        page.show(context, items);
    }

    public void share(final Context context, Platform platform) {
        Platform.ShareParams params = new Platform.ShareParams();
        params.setTitle(shareParams.get("title"));
        params.setTitleUrl(shareParams.get("titleUrl"));
        params.setText(shareParams.get("text"));
        params.setImageUrl(shareParams.get("imageUrl"));
        params.setUrl(shareParams.get("url"));
        // The listener is set before share() so that this share's completion, error or cancel
        // reaches it and shows the matching toast.
        platform.setPlatformActionListener(new PlatformActionListener() {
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
        platform.share(params);
    }
}
