/*
 * Builds and shows a share card dialog from a JSON string. It fills in the title, the description,
 * a price or invite code and an image, and it draws a QR code of the share url with the app icon
 * in it. The "type" field picks between two layouts, "shop" and everything else, and also sets how
 * far the window sits below the top edge. Three small listener classes hold the dialog, view and
 * activity they act on: close dismisses, a long press on the QR code opens the url, and save
 * captures the card into the gallery.
 */
package com.pelreza.huabo.thirdplatform;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.blankj.utilcode.util.ScreenUtils;
import com.facebook.drawee.view.SimpleDraweeView;
import com.pelreza.huabo.R;
import com.pelreza.huabo.util.ImageUtils;
import com.pelreza.huabo.util.ViewCapture;
import com.pelreza.huabo.util.WebUtils;
import com.pelreza.huabo.zxing.QrCodeEncoder;

public final class ShareDialog {
    public static final ShareDialog INSTANCE = new ShareDialog();


    private ShareDialog() {
    }

    @SuppressLint("SetTextI18n")
    public static void showShareDialog(final Activity context, String data) {
        // fastjson getString returns null for absent keys, so any of these fields can be null
        // below.
        JSONObject jsonObject = JSONObject.parseObject(data);
        String title = jsonObject.getString("title");
        String desc = jsonObject.getString("desc");
        String icon = jsonObject.getString("icon");
        String url = jsonObject.getString("url");
        String type = jsonObject.getString("type");
        String brief = jsonObject.getString("brief");
        String price = jsonObject.getString("price");
        String invitecode = jsonObject.getString("invitecode");
        String avatar = jsonObject.getString("avatar");

        final Dialog dialog = new Dialog(context, R.style.BaseDialog);
        LayoutInflater inflater = context.getLayoutInflater();
        // With a null parent, root layout params from the XML are dropped, and setContentView
        // supplies the dialog's own.
        final View view = inflater.inflate(R.layout.activity_share, null);
        dialog.setContentView(view);

        // The dialog does not cancel on an outside touch, so it closes through the close button,
        // save, or back.
        dialog.setCanceledOnTouchOutside(false);
        ((ImageView) view.findViewById(R.id.iv_close)).setOnClickListener(new DismissClickListener(dialog));
        ((ImageView) view.findViewById(R.id.iv_scan)).setImageBitmap(QrCodeEncoder.createQrCode(url, 200, 200, BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_app)));
        ((ImageView) view.findViewById(R.id.iv_scan)).setOnLongClickListener(new SaveImageLongClickListener(context, url));
        // A missing "type" takes this product branch.
        if (!"shop".equals(type)) {
            SimpleDraweeView iconView = (SimpleDraweeView) view.findViewById(R.id.iv_save_icon_round);
            ViewGroup.LayoutParams layoutParams = iconView.getLayoutParams();
            // The fixed 840-pixel image height applies only to the product layout. The shop layout
            // keeps its XML height.
            layoutParams.height = 840;
            iconView.setLayoutParams(layoutParams);
            ((TextView) view.findViewById(R.id.tv_title)).setText(title);
            // A missing brief hides tv_desc. The shop branch sets brief unconditionally.
            if (brief != null) {
                ((TextView) view.findViewById(R.id.tv_desc)).setText(brief);
            } else {
                view.findViewById(R.id.tv_desc).setVisibility(View.GONE);
            }
            TextView inviteCodeView = (TextView) view.findViewById(R.id.shop_invite_code);
            inviteCodeView.setTextColor(context.getResources().getColor(R.color.price));
            // The price reuses the invite-code view, recoloured with the price colour. For
            // example, price "9.9" shows as "￥:9.9", and a missing price shows "￥:null".
            inviteCodeView.setText("￥:" + price);
            iconView.setImageURI(WebUtils.toAbsoluteUrl(icon));
        } else {
            ((TextView) view.findViewById(R.id.tv_title)).setText(title);
            ((TextView) view.findViewById(R.id.tv_desc)).setText(brief);
            ((TextView) view.findViewById(R.id.shop_invite_code)).setText("店铺邀请码:" + invitecode);
            ((SimpleDraweeView) view.findViewById(R.id.iv_save_icon_round)).setImageURI(WebUtils.toAbsoluteUrl(avatar));
        }
        ((ImageView) view.findViewById(R.id.btn_save)).setOnClickListener(new SaveClickListener(view, context, dialog));
        // Window attributes are changed after show(). With Gravity.TOP, lp.y is an offset from
        // the top edge.
        dialog.show();
        Window dialogWindow = dialog.getWindow();
        dialogWindow.setGravity(Gravity.TOP);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.x = 0;
        if ("shop".equals(type)) {
            // Shop cards sit 120 px below the top edge, and other cards sit 40 px below it.
            lp.y = 120;
        } else {
            lp.y = 40;
        }
        // Width is 60 px less than the screen and height is 300 px less. For example, a 1080x1920
        // screen gives a 1020x1620 window.
        lp.width = ScreenUtils.getScreenWidth() - 60;
        lp.height = ScreenUtils.getScreenHeight() - 300;
        dialogWindow.setAttributes(lp);
    }

    static final class DismissClickListener implements View.OnClickListener {
        final Dialog dialog;

        @Override
        public final void onClick(View it) {
            dialog.dismiss();
        }

        DismissClickListener(Dialog dialog) {
            this.dialog = dialog;
        }
    }

    static final class SaveImageLongClickListener implements View.OnLongClickListener {
        final Activity activity;
        final String url;

        @Override
        public final boolean onLongClick(View it) {
            WebUtils.openLink(activity, WebUtils.toAbsoluteUrl(url));
            // Returning false leaves the long press unconsumed, so the view's click handling still
            // runs on release.
            return false;
        }

        SaveImageLongClickListener(Activity activity, String url) {
            this.activity = activity;
            this.url = url;
        }
    }

    static final class SaveClickListener implements View.OnClickListener {
        final View view;
        final Activity activity;
        final Dialog dialog;

        @Override
        public final void onClick(View it) {
            // The close and save buttons are hidden before capture so they stay out of the saved
            // image. They are not restored because the dialog is dismissed right after.
            view.findViewById(R.id.iv_close).setVisibility(View.GONE);
            view.findViewById(R.id.btn_save).setVisibility(View.GONE);
            // The bitmap is taken from the whole inflated card, including whichever layout branch
            // filled it.
            Bitmap bitmap = ViewCapture.captureView(view);
            ImageUtils.INSTANCE.saveBitmapToGallery(activity, bitmap);
            dialog.dismiss();
        }

        SaveClickListener(View view, Activity activity, Dialog dialog) {
            this.view = view;
            this.activity = activity;
            this.dialog = dialog;
        }
    }
}
