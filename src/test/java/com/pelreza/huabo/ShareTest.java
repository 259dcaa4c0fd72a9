/*
 * Drives the sharing and card features from the home web view and checks what the app produces.
 * Each test calls a page handler by name through Page.call with a JSON argument. It then inspects
 * the result: a ShareActivity started for a result, toasts from the platform buttons, or the
 * latest dialog. The dialog's texts are read, and its QR image is decoded back to a link. Native
 * graphics mode gives the drawn bitmaps real pixels.
 */
package com.pelreza.huabo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.pelreza.huabo.thirdplatform.share.ShareActivity;
import com.pelreza.huabo.view.view.X5WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShareTest {
    /**
     * Share payload used by both share tests; its title must reappear in the poster dialog.
     */
    private static final String PAGE = "{\"title\":\"玫瑰\",\"desc\":\"新鲜\",\"icon\":\"https://www.mall.example/r.png\","
            + "\"url\":\"https://www.mall.example/m/rose.html\"}";

    private MainActivity main() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @Test
    public void pageShareOpensTheShareScreenWhosePosterComesBackAsTheDialog() {
        MainActivity main = main();
        X5WebView home = main.findViewById(R.id.mX5WebView);
        // Setting up MainActivity can already have started another screen, so the queue is emptied
        // first to make the next read the share screen.
        shadowOf(main).clearNextStartedActivities();
        Page.call(home, "share", JSONObject.parseObject(PAGE));
        ShadowActivity.IntentForResult share = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(223, share.requestCode);
        assertEquals(ShareActivity.class.getName(), share.intent.getComponent().getClassName());

        // Robolectric only records started screens, so the share screen is built from the captured
        // intent; the poster button must finish it with RESULT_OK.
        ShareActivity screen = Robolectric.buildActivity(ShareActivity.class, share.intent).setup().get();
        screen.findViewById(R.id.share_poster).performClick();
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        // Delivering that result back to MainActivity must show a dialog titled from the payload,
        // so the title survives the trip from main to share screen to result to dialog.
        shadowOf(main).receiveResult(share.intent, Activity.RESULT_OK, shadowOf(screen).getResultIntent());
        Dialog poster = ShadowDialog.getLatestDialog();
        assertEquals("玫瑰", ((TextView) poster.findViewById(R.id.tv_title)).getText().toString());
    }

    @Test
    public void platformsWarnWithoutTheirClientAndReportTheFailedShare() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShareActivity.class).putExtra("data", PAGE);
        ShareActivity screen = Robolectric.buildActivity(ShareActivity.class, intent).setup().get();
        // Buttons and warnings pair by index; no client package is installed yet, so every button
        // takes the failing path.
        int[] buttons = {R.id.share_qq, R.id.share_weibo, R.id.share_wechat, R.id.share_moments};
        String[] warnings = {"客户端未安装或版本太低！", "client is not install or version low",
                "client is not install or version low", "client is not install or version low"};
        for (int i = 0; i < buttons.length; i++) {
            // Reset per button so the count covers this click alone: the platform warning first,
            // then the generic failure toast, which must be the last shown.
            ShadowToast.reset();
            screen.findViewById(buttons[i]).performClick();
            assertTrue(ShadowToast.showedToast(warnings[i]));
            assertEquals(2, ShadowToast.shownToastCount());
            assertEquals("分享失败", ShadowToast.getTextOfLatestToast());
        }

        // Once a package with this name is installed, the QQ client counts as present: only one
        // toast appears, its text serving as the failure message, and the screen stays open.
        PackageInfo qq = new PackageInfo();
        qq.packageName = "com.tencent.tim";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(qq);
        ShadowToast.reset();
        screen.findViewById(R.id.share_qq).performClick();
        assertEquals(ShadowToast.getTextOfLatestToast(), 1, ShadowToast.shownToastCount());
        assertFalse(screen.isFinishing());
    }

    /**
     * Copies the ARGB pixels row by row with the width as stride, turns them into binarized
     * luminance and lets ZXing decode the QR code; decode throws if none is found.
     */
    private static String readQr(ImageView view) throws Exception {
        Bitmap bitmap = ((BitmapDrawable) view.getDrawable()).getBitmap();
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels)))).getText();
    }

    @Test
    public void showCardShowsAProductOrShopCardWithTheQrCode() throws Exception {
        MainActivity main = main();
        X5WebView home = main.findViewById(R.id.mX5WebView);
        // Goods card: the price lands in the shop_invite_code view, 12.5 shown as ￥:12.5 in the
        // price colour, the brief goes to tv_desc, and the QR image must decode to the url.
        Page.call(home, "showCard", JSONObject.parseObject("{\"title\":\"玫瑰\",\"brief\":\"红\",\"price\":\"12.5\","
                + "\"icon\":\"r.png\",\"url\":\"https://www.mall.example/m/rose.html\",\"type\":\"goods\"}"));
        Dialog card = ShadowDialog.getLatestDialog();
        TextView price = card.findViewById(R.id.shop_invite_code);
        assertEquals("￥:12.5", price.getText().toString());
        assertEquals(main.getResources().getColor(R.color.price), price.getCurrentTextColor());
        assertEquals("红", ((TextView) card.findViewById(R.id.tv_desc)).getText().toString());
        assertEquals("https://www.mall.example/m/rose.html", readQr((ImageView) card.findViewById(R.id.iv_scan)));
        card.findViewById(R.id.iv_scan).performLongClick();
        Intent link = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        card.findViewById(R.id.iv_close).performClick();
        assertFalse(card.isShowing());

        // With no brief and no type, the description line is hidden rather than left empty.
        Page.call(home, "showCard", JSONObject.parseObject("{\"title\":\"花店\",\"price\":\"1\",\"icon\":\"p.png\",\"url\":\"https://www.mall.example/m/p.html\"}"));
        assertEquals(View.GONE, ShadowDialog.getLatestDialog().findViewById(R.id.tv_desc).getVisibility());

        // Shop card: the same text view now holds the invite code with its prefix, and the brief
        // again fills tv_desc.
        Page.call(home, "showCard", JSONObject.parseObject("{\"title\":\"花店\",\"brief\":\"好店\",\"invitecode\":\"X9\","
                + "\"avatar\":\"a.png\",\"url\":\"https://www.mall.example/m/shop.html\",\"type\":\"shop\"}"));
        Dialog shop = ShadowDialog.getLatestDialog();
        assertEquals("店铺邀请码:X9", ((TextView) shop.findViewById(R.id.shop_invite_code)).getText().toString());
        assertEquals("好店", ((TextView) shop.findViewById(R.id.tv_desc)).getText().toString());
        // Saving hides the close and save buttons, closes the card and sends a media-scanner
        // broadcast; the newest broadcast must name a file that is not empty.
        shop.findViewById(R.id.btn_save).performClick();
        assertEquals(View.GONE, shop.findViewById(R.id.iv_close).getVisibility());
        assertEquals(View.GONE, shop.findViewById(R.id.btn_save).getVisibility());
        assertFalse(shop.isShowing());
        Intent scan = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(
                shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().size() - 1);
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
        assertTrue(new java.io.File(scan.getData().getPath()).length() > 0);
        // Drains whatever saving left queued on the main looper before the test ends.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
