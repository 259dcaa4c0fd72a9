/*
 * Collects share settings into its OnekeyShareThemeImpl and opens the platform page with them.
 * Each setter stores one key in the theme's shareParams map, and a later call replaces the earlier
 * value. Each custom logo is appended, so the logos show in call order after the ShareSDK
 * platforms. show() lists the items at once, but the params are read only when a platform is
 * tapped.
 */
package com.pelreza.huabo.thirdparty.onekeyshare;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;

/**
 * 一键分享: the share content, the custom logos, and the platform page that show() opens.
 */
public class OnekeyShare {
    /**
     * Each OnekeyShare has one theme, and every setter and show() work on it.
     */
    private final OnekeyShareThemeImpl theme = new OnekeyShareThemeImpl();

    /** No sign-in happens before a share through the ShareSDK stand-in; nothing to turn off. */
    public void disableSSOWhenAuthorize() {
    }

    public void setTitle(String title) {
        theme.shareParams.put("title", title);
    }

    public void setTitleUrl(String titleUrl) {
        theme.shareParams.put("titleUrl", titleUrl);
    }

    public void setText(String text) {
        theme.shareParams.put("text", text);
    }

    public void setImageUrl(String imageUrl) {
        theme.shareParams.put("imageUrl", imageUrl);
    }

    public void setUrl(String url) {
        theme.shareParams.put("url", url);
    }

    public void setSiteUrl(String siteUrl) {
        theme.shareParams.put("siteUrl", siteUrl);
    }

    public void setCustomerLogo(Bitmap logo, String label, View.OnClickListener listener) {
        // Each call adds a new entry, even one with a label already used, so the same logo added
        // twice shows twice.
        CustomerLogo customerLogo = new CustomerLogo();
        customerLogo.logo = logo;
        customerLogo.label = label;
        customerLogo.listener = listener;
        theme.customerLogos.add(customerLogo);
    }

    public void show(Context context) {
        theme.show(context);
    }
}
