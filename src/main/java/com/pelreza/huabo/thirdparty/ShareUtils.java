/*
 * Builds and opens the share panel for a page. showShare sets up an OnekeyShare with a title,
 * text, image and link, and adds a custom entry that copies the link. When card sharing is allowed
 * and type is "shop" or "goods", it adds a second entry that opens a dialog with a QR-coded card
 * that can be saved to the gallery. The static isShop flag is written when the panel is built and
 * read when the card entry is tapped. save2Photo instead saves a screenshot of the current
 * activity.
 */
package com.pelreza.huabo.thirdparty;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.drawee.view.SimpleDraweeView;
import com.gzsll.jsbridge.WVJBWebView;
import com.pelreza.huabo.R;
import com.pelreza.huabo.thirdparty.onekeyshare.OnekeyShare;
import com.pelreza.huabo.util.ImageUtils;
import com.pelreza.huabo.util.ViewCapture;
import com.blankj.utilcode.util.ScreenUtils;
import com.pelreza.huabo.zxing.QrCodeEncoder;

public class ShareUtils {

    /**
     * Written only when a card entry is added and read when that entry is tapped, so a later
     * showShare call changes what every earlier card listener draws.
     */
    private static boolean isShop = true;

    public static void showShare(final Context context, final String title, String desc, final String icon, final String url, boolean isAllowShareCard,
                                 final String type, final String price, final String shopID, final String brief, final String avatar, WVJBWebView mWebView) {
        Log.d("showShare=", icon);
        final OnekeyShare oks = new OnekeyShare();
        //关闭sso授权
        oks.disableSSOWhenAuthorize();
        // title标题
        oks.setTitle(title);
        oks.setTitleUrl(url);
        // text是分享文本
        oks.setText(desc + " " + url);

        //分享网络图片
        oks.setImageUrl(icon);

        oks.setUrl(url);
        // siteUrl是分享此内容的网站地址
        oks.setSiteUrl(url);

        //添加链接logo以及监听操作
        Bitmap bmp = BitmapFactory.decodeResource(context.getResources(), R.mipmap.link);
        String labelLink = "链接";
        View.OnClickListener listenerLink = new View.OnClickListener() {
            public void onClick(View v) {
                Toast.makeText(context, "已复制到剪切板", Toast.LENGTH_SHORT).show();
                ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clip = ClipData.newPlainText("simple text", url);
                clipboard.setPrimaryClip(clip);
            }
        };
        // Custom panel entry with the link icon; tapping it shows a toast and then puts url on the
        // clipboard as plain text.
        oks.setCustomerLogo(bmp, labelLink, listenerLink);

        // The card listener is built whenever cards are allowed, but it is attached only for type
        // "shop" or "goods"; for any other type it is never used.
        if (isAllowShareCard) {
            Bitmap cardBmp = BitmapFactory.decodeResource(context.getResources(), R.mipmap.card);
            View.OnClickListener listener = new View.OnClickListener() {
                private TextView tvBrief;

                @Override
                public void onClick(View v) {

                    // A new dialog and view are built on each tap, filled from the values this
                    // showShare call captured.
                    final android.support.v7.app.AlertDialog dialog = new android.support.v7.app.AlertDialog.Builder(context, R.style.Theme_AppCompat_Light_Dialog).create();
                    // Here context must be an Activity, because its layout inflater is used to
                    // build the card.
                    final View view = ((Activity) context).getLayoutInflater().inflate(R.layout.savepic_fragment, null);
                    final LinearLayout llSave = (LinearLayout) view.findViewById(R.id.ll_save);
                    tvBrief = (TextView) view.findViewById(R.id.tv_brief);
                    dialog.setView(view);
                    dialog.setCanceledOnTouchOutside(false);
                    final ImageView ivClose = (ImageView) view.findViewById(R.id.iv_close);
                    ivClose.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });

                    final SimpleDraweeView simpleDraweeView_round = (SimpleDraweeView) view.findViewById(R.id.iv_save_icon_round);
                    final SimpleDraweeView simpleDraweeView = (SimpleDraweeView) view.findViewById(R.id.iv_save_icon);
                    final TextView tvSaveDes = (TextView) view.findViewById(R.id.tv_save_des);
                    tvSaveDes.setText(title);
                    final TextView tvMoney = (TextView) view.findViewById(R.id.tv_money);
                    final ImageView ivScan = (ImageView) view.findViewById(R.id.iv_scan);

                    Bitmap mBitmap = BitmapFactory.decodeResource(context.getResources(), R.mipmap.app_icon);
                    // QR code of url, 200 by 200, with the app icon passed to the encoder as a
                    // logo.
                    Bitmap bitmap = QrCodeEncoder.createQrCode(url, 200, 200, mBitmap);
                    ivScan.setImageBitmap(bitmap);


                    // Shop card: round avatar, shop id and brief. Goods card: square icon, price
                    // text and no brief.
                    if (isShop) {
                        simpleDraweeView.setVisibility(View.GONE);
                        simpleDraweeView_round.setVisibility(View.VISIBLE);
                        // A null shopID or brief keeps the text the layout already has.
                        if (shopID != null) {
                            tvMoney.setText(context.getString(R.string.shop_id) + shopID);
                        }
                        if (brief != null) {
                            tvBrief.setTextColor(context.getResources().getColor(R.color.tablayout));
                            tvBrief.setText(brief);
                        }

                        // The avatar is loaded only when its text contains "http"; otherwise the
                        // round image keeps its default.
                        if (avatar != null && avatar.contains("http")) {
                            Log.d("avatar=", avatar);
                            simpleDraweeView_round.setImageURI(avatar);
                        }
                    } else {
                        tvMoney.setTextColor(context.getResources().getColor(R.color.tablayout));
                        tvMoney.setText(context.getString(R.string.card_money) + price);
                        tvBrief.setVisibility(View.GONE);
                        simpleDraweeView.setImageURI(icon);
                    }
                    Button btnSave = (Button) view.findViewById(R.id.btn_save);
                    btnSave.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            // The close button and save bar are hidden before capture, so the
                            // saved image holds only the card. They are not shown again because
                            // the dialog is dismissed right after.
                            ivClose.setVisibility(View.GONE);
                            llSave.setVisibility(View.GONE);
                            Bitmap bitmap = ViewCapture.captureView(view);
                            ImageUtils.INSTANCE.saveBitmapToGallery(context, bitmap);
                            dialog.dismiss();
                        }
                    });
                    dialog.show();
                }
            };

            // The match is exact and case-sensitive. isShop is set together with the entry, so a
            // later tap draws the matching card layout.
            if (type != null && type.equals("shop")) {
                oks.setCustomerLogo(cardBmp, context.getString(R.string.share_shop), listener);
                isShop = true;
            } else if (type != null && type.equals("goods")) {
                isShop = false;
                oks.setCustomerLogo(cardBmp, context.getString(R.string.share_card), listener);
            }

        }
        // 启动分享GUI
        oks.show(context);
    }

    /**
     * context must be an Activity, because it is cast for the screenshot, which is then saved to
     * the gallery.
     */
    public static void save2Photo(Context context) {
        Bitmap bitmap = ScreenUtils.screenShot((Activity) context, true);
        ImageUtils.INSTANCE.saveBitmapToGallery(context, bitmap);
    }
}
