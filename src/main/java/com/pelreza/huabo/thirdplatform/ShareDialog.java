package com.pelreza.huabo.thirdplatform;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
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

import kotlin.Metadata;
import kotlin.jvm.internal.Intrinsics;

/**
 * Stateless singleton; each showShareDialog call builds a new Dialog and view.
 */
@Metadata
public final class ShareDialog {
    public static final ShareDialog INSTANCE = new ShareDialog();


    private ShareDialog() {
    }

    @SuppressLint("SetTextI18n")
    public static void showShareDialog(final Activity context, String data) {
        Intrinsics.checkParameterIsNotNull(context, "context");
        Intrinsics.checkParameterIsNotNull(data, "data");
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
        final View view = inflater.inflate(R.layout.activity_share, null);
        dialog.setContentView(view);

        // Outside taps do not dismiss the dialog; only iv_close and btn_save close it.
        dialog.setCanceledOnTouchOutside(false);
        Intrinsics.checkExpressionValueIsNotNull(view, "view");
        ((ImageView) view.findViewById(R.id.iv_close)).setOnClickListener(new DismissClickListener(dialog));
        ((ImageView) view.findViewById(R.id.iv_scan)).setImageBitmap(QrCodeEncoder.createQrCode(url, 200, 200, BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_app)));
        ((ImageView) view.findViewById(R.id.iv_scan)).setOnLongClickListener(new SaveImageLongClickListener(context, url));
        // areEqual handles null, so a missing "type" takes this product branch.
        if (!Intrinsics.areEqual((Object) type, (Object) "shop")) {
            SimpleDraweeView simpleDraweeView = (SimpleDraweeView) view.findViewById(R.id.iv_save_icon_round);
            Intrinsics.checkExpressionValueIsNotNull(simpleDraweeView, "view.iv_save_icon_round");
            ViewGroup.LayoutParams layoutParams = simpleDraweeView.getLayoutParams();
            // Product images get a fixed 840 px height; the shop branch keeps the layout's own
            // height.
            layoutParams.height = 840;
            SimpleDraweeView simpleDraweeView2 = (SimpleDraweeView) view.findViewById(R.id.iv_save_icon_round);
            Intrinsics.checkExpressionValueIsNotNull(simpleDraweeView2, "view.iv_save_icon_round");
            simpleDraweeView2.setLayoutParams(layoutParams);
            TextView textView = (TextView) view.findViewById(R.id.tv_title);
            Intrinsics.checkExpressionValueIsNotNull(textView, "view.tv_title");
            textView.setText((CharSequence) title);
            // A missing brief hides tv_desc (8 is View.GONE). The shop branch sets brief
            // unconditionally.
            if (brief != null) {
                TextView textView2 = (TextView) view.findViewById(R.id.tv_desc);
                Intrinsics.checkExpressionValueIsNotNull(textView2, "view.tv_desc");
                textView2.setText((CharSequence) brief);
            } else {
                TextView textView3 = (TextView) view.findViewById(R.id.tv_desc);
                Intrinsics.checkExpressionValueIsNotNull(textView3, "view.tv_desc");
                textView3.setVisibility(8);
            }
            ((TextView) view.findViewById(R.id.shop_invite_code)).setTextColor(context.getResources().getColor(R.color.price));
            TextView textView1 = (TextView) view.findViewById(R.id.shop_invite_code);
            Intrinsics.checkExpressionValueIsNotNull(textView1, "view.shop_invite_code");
            // The price is appended as is, so a missing price shows "￥:null".
            textView1.setText((CharSequence) "￥:" + price);
            SimpleDraweeView simpleDraweeView3 = (SimpleDraweeView) view.findViewById(R.id.iv_save_icon_round);
            Intrinsics.checkExpressionValueIsNotNull(icon, "imgUrl");
            simpleDraweeView3.setImageURI(WebUtils.toAbsoluteUrl(icon));
        } else {
            TextView textView4 = (TextView) view.findViewById(R.id.tv_title);
            Intrinsics.checkExpressionValueIsNotNull(textView4, "view.tv_title");
            textView4.setText((CharSequence) title);
            TextView textView5 = (TextView) view.findViewById(R.id.tv_desc);
            Intrinsics.checkExpressionValueIsNotNull(textView5, "view.tv_desc");
            textView5.setText((CharSequence) brief);
            TextView textView6 = (TextView) view.findViewById(R.id.shop_invite_code);
            Intrinsics.checkExpressionValueIsNotNull(textView6, "view.shop_invite_code");
            textView6.setText((CharSequence) "店铺邀请码:" + invitecode);
            SimpleDraweeView simpleDraweeView4 = (SimpleDraweeView) view.findViewById(R.id.iv_save_icon_round);
            Intrinsics.checkExpressionValueIsNotNull(avatar, "avatar");
            simpleDraweeView4.setImageURI(WebUtils.toAbsoluteUrl(avatar));
        }
        ((ImageView) view.findViewById(R.id.btn_save)).setOnClickListener(new SaveClickListener(view, context, dialog));
        // Window attributes are changed after show(). Gravity 48 is Gravity.TOP, so lp.y is an
        // offset from the top edge.
        dialog.show();
        Window dialogWindow = dialog.getWindow();
        dialogWindow.setGravity(48);
        Intrinsics.checkExpressionValueIsNotNull(dialogWindow, "dialogWindow");
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.x = 0;
        // The shop layout sits 120 px from the top; the product layout sits 40 px from the top.
        if (Intrinsics.areEqual((Object) type, (Object) "shop")) {
            lp.y = 120;
        } else {
            lp.y = 40;
        }
        // Leaves 60 px of width and 300 px of height free; for example, a 1080 by 1920 screen
        // gives a 1020 by 1620 window.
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
            Intrinsics.checkExpressionValueIsNotNull(url, "url");
            WebUtils.openLink((Context) activity, WebUtils.toAbsoluteUrl(url));
            return false;
        }

        SaveImageLongClickListener(Activity activity, String url) {
            this.activity = activity;
            this.url = url;
        }
    }

    /**
     * Hides the close and save icons before capturing, so they are left out of the saved image.
     * They are never shown again because the dialog is dismissed right after.
     */
    static final class SaveClickListener implements View.OnClickListener {
        final View view;
        final Activity activity;
        final Dialog dialog;

        @Override
        public final void onClick(View it) {
            Intrinsics.checkExpressionValueIsNotNull(view, "view");
            ImageView imageView = (ImageView) view.findViewById(R.id.iv_close);
            Intrinsics.checkExpressionValueIsNotNull(imageView, "view.iv_close");
            imageView.setVisibility(8);
            Intrinsics.checkExpressionValueIsNotNull(view, "view");
            ImageView imageView2 = (ImageView) view.findViewById(R.id.btn_save);
            Intrinsics.checkExpressionValueIsNotNull(imageView2, "view.btn_save");
            imageView2.setVisibility(8);
            // The capture covers the whole dialog view, including the QR code and the texts set
            // above.
            Bitmap bitmap = ViewCapture.captureView(view);
            ImageUtils instance = ImageUtils.INSTANCE;
            Context context = (Context) activity;
            Intrinsics.checkExpressionValueIsNotNull(bitmap, "bitmap");
            instance.saveBitmapToGallery(context, bitmap);
            dialog.dismiss();
        }

        SaveClickListener(View view, Activity activity, Dialog dialog) {
            this.view = view;
            this.activity = activity;
            this.dialog = dialog;
        }
    }
}
