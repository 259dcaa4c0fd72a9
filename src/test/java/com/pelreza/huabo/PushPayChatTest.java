/*
 * Checks app-wide behaviour around the newer WebViewActivity, which takes its page as a JSON data
 * extra. It covers services set up at app start, push broadcasts for the registration id and for
 * opened notifications, WeChat pay results delivered through WXPayEntryActivity, and the
 * appService handler that logs a user into chat and opens ChatActivity with goods or order
 * details. Each broadcast is followed by draining the main looper. Started activities are read
 * from the resumed MainActivity's shadow or, through nextStarted, from the application.
 */
package com.pelreza.huabo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import cn.xiaoneng.activity.ChatActivity;
import cn.xiaoneng.uiapi.Ntalker;

import com.alibaba.fastjson.JSONObject;
import com.blankj.utilcode.util.Utils;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.mob.MobSDK;
import com.orhanobut.hawk.Hawk;
import com.pelreza.huabo.view.view.X5WebView;
import com.pelreza.huabo.wxapi.WXPayEntryActivity;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PushPayChatTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Sends a global broadcast with one string extra, then drains the main looper so receivers
     * have run before the caller checks.
     */
    private void push(String action, String extraName, String extra) {
        app.sendBroadcast(new Intent(action).putExtra(extraName, extra));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Takes started intents off the application shadow until one targets the given class, throwing
     * the others away. It returns null when none matches, and then the list is left empty.
     */
    private Intent nextStarted(Class<?> screen) {
        for (Intent intent = shadowOf(app).getNextStartedActivity(); intent != null; intent = shadowOf(app).getNextStartedActivity()) {
            if (intent.getComponent() != null && intent.getComponent().getClassName().equals(screen.getName())) {
                return intent;
            }
        }
        return null;
    }

    /**
     * Opens the newer WebViewActivity with its page described by the JSON in the data extra.
     */
    private WebViewActivity web(String data) {
        return Robolectric.buildActivity(WebViewActivity.class, new Intent().putExtra("data", data)).setup().get();
    }

    @Test
    public void appStartSetsUpItsServices() {
        // Just starting the test application must have built Hawk and Fresco and handed the
        // application to MobSDK and Utils.
        assertTrue(Hawk.isBuilt());
        assertTrue(Fresco.hasBeenInitialized());
        assertSame(app, MobSDK.getContext());
        assertSame(app, Utils.getApp());
    }

    @Test
    public void registrationIdIsKeptForThePage() {
        // The registration broadcast stores the id in Hawk under RegistrationId, and the home
        // page's getPushRegistrationId handler must send it back in a script.
        push("cn.jpush.android.intent.REGISTRATION", "cn.jpush.android.REGISTRATION_ID", "rid-1");
        assertEquals("rid-1", Hawk.get("RegistrationId"));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        X5WebView home = main.findViewById(R.id.mX5WebView);
        Page.call(home, "getPushRegistrationId", null);
        assertTrue(Page.lastScript(home).contains("rid-1"));
    }

    @Test
    public void openedNotificationOpensItsPage() {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        // Clears starts made during setup, so only the notification's start is seen.
        shadowOf(main.get()).clearNextStartedActivities();
        String extras = "{\"event_params\":{\"url\":\"/m/news.html\"}}";
        // While MainActivity is resumed, an opened notification whose event_params carries a url
        // makes it start WebViewActivity for result 200. The data extra is event_params and
        // isJPush is set. Extras without event_params start nothing.
        push("cn.jpush.android.intent.NOTIFICATION_OPENED", "cn.jpush.android.EXTRA", extras);
        ShadowActivity.IntentForResult page = shadowOf(main.get()).getNextStartedActivityForResult();
        assertEquals(200, page.requestCode);
        assertEquals("/m/news.html", JSONObject.parseObject(page.intent.getStringExtra("data")).getString("url"));
        assertTrue(page.intent.getBooleanExtra("isJPush", false));
        push("cn.jpush.android.intent.NOTIFICATION_OPENED", "cn.jpush.android.EXTRA", "{\"title\":\"news\"}");
        assertNull(shadowOf(main.get()).getNextStartedActivityForResult());

        // Once MainActivity is paused, the same broadcast starts WebViewActivity from the
        // application with FLAG_ACTIVITY_NEW_TASK. Its data is the event_params object serialized
        // as given, while an empty object or an empty string start nothing.
        main.pause();
        shadowOf(app).clearNextStartedActivities();
        push("cn.jpush.android.intent.NOTIFICATION_OPENED", "cn.jpush.android.EXTRA", extras);
        Intent direct = nextStarted(WebViewActivity.class);
        assertTrue((direct.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        assertEquals("{\"url\":\"/m/news.html\"}", direct.getStringExtra("data"));

        push("cn.jpush.android.intent.NOTIFICATION_OPENED", "cn.jpush.android.EXTRA", "{}");
        push("cn.jpush.android.intent.NOTIFICATION_OPENED", "cn.jpush.android.EXTRA", "");
        assertNull(nextStarted(WebViewActivity.class));

        // After MainActivity is destroyed, the local MESSAGE_RECEIVED_ACTION broadcast must not
        // open a page.
        main.resume().pause().stop().destroy();
        android.support.v4.content.LocalBroadcastManager.getInstance(app).sendBroadcast(
                new Intent("com.example.jpushdemo.MESSAGE_RECEIVED_ACTION").putExtra("extras", extras));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(nextStarted(WebViewActivity.class));
    }

    /**
     * Delivers a PayResp with the given errCode to a freshly set up WXPayEntryActivity, which must
     * finish at once. It then drains the looper so whatever it posts reaches the paying screen.
     */
    private void payResult(int errCode) {
        WXPayEntryActivity entry = Robolectric.buildActivity(WXPayEntryActivity.class).setup().get();
        PayResp resp = new PayResp();
        resp.errCode = errCode;
        entry.onResp(resp);
        assertTrue(entry.isFinishing());
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void wxpayNeedsWeChatAndItsResultClosesOrKeepsTheScreen() {
        // wxpay only toasts when WeChat is missing, yet a later result is still acted on. -1 keeps
        // the screen, 0 finishes it after loading sorder.html on the same host, and -2 also
        // finishes it.
        WebViewActivity paying = web("{\"url\":\"https://www.shop.example/m/checkout.html\"}");
        X5WebView page = paying.findViewById(R.id.mX5WebView);
        Page.call(page, "wxpay", JSONObject.parseObject("{\"appid\":\"wx1\",\"prepayid\":\"p1\"}"));
        assertEquals("您还没有安装微信", ShadowToast.getTextOfLatestToast());
        payResult(-1);
        assertFalse(paying.isFinishing());
        Page.call(page, "wxpay", JSONObject.parseObject("{\"appid\":\"wx1\",\"prepayid\":\"p2\"}"));
        payResult(0);
        assertTrue(paying.isFinishing());
        assertEquals("https://www.shop.example/m/sorder.html", Page.lastUrl(page));

        WebViewActivity cancelled = web("{\"url\":\"https://www.shop.example/m/checkout.html\"}");
        Page.call((X5WebView) cancelled.findViewById(R.id.mX5WebView), "wxpay", JSONObject.parseObject("{\"appid\":\"wx1\"}"));
        payResult(-2);
        assertTrue(cancelled.isFinishing());
    }

    @Test
    public void appServiceLogsInAndOpensTheRightChat() {
        // With no user in Hawk, appService opens a chat carrying the page's settingid and
        // product_id.
        WebViewActivity visiting = web("{\"url\":\"https://www.mall.example/m/goods-1024.html\"}");
        Page.call(visiting.findViewById(R.id.mX5WebView), "appService", JSONObject.parseObject("{\"title\":\"玫瑰花束\","
                + "\"url\":\"/m/goods-1024.html\",\"settingid\":\"kf_9001_1\",\"product_id\":\"1024\",\"shop_id\":\"9\"}"));
        Intent visitorChat = nextStarted(ChatActivity.class);
        assertEquals("kf_9001_1", visitorChat.getStringExtra(ChatActivity.SETTING_ID));
        assertEquals("1024", visitorChat.getStringExtra(ChatActivity.GOODS_ID));

        // With userId, userName and userLevel in Hawk, appService first logs that user into
        // Ntalker under the userId.
        Hawk.put("userId", "7");
        Hawk.put("userName", "amy");
        Hawk.put("userLevel", "2");
        WebViewActivity screen = web("{\"url\":\"https://www.mall.example/m/goods.html\"}");
        X5WebView page = screen.findViewById(R.id.mX5WebView);
        String goods = "{\"title\":\"玫瑰\",\"url\":\"https://www.mall.example/m/goods.html\",\"settingid\":\"kf_1\",\"product_id\":\"p1\"}";
        Page.call(page, "appService", JSONObject.parseObject(goods));
        assertEquals("7", Ntalker.getBaseInstance().getUserId());
        Intent chat = nextStarted(ChatActivity.class);
        assertEquals("kf_1", chat.getStringExtra(ChatActivity.SETTING_ID));
        assertEquals("p1", chat.getStringExtra(ChatActivity.GOODS_ID));

        // Clicking the goods card in the chat must make the calling WebViewActivity start a page
        // for result 200, with product_id in its data.
        ChatActivity chatScreen = Robolectric.buildActivity(ChatActivity.class, chat).setup().get();
        shadowOf(screen).clearNextStartedActivities();
        chatScreen.getGoodsCard().performClick();
        ShadowActivity.IntentForResult card = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(200, card.requestCode);
        assertEquals("p1", JSONObject.parseObject(card.intent.getStringExtra("data")).getString("product_id"));

        // The page title picks the case. With 订单确认 no chat opens, with 我的订单 the orderid goes into
        // ORDER_ID, and another title with neither product_id nor orderid opens a chat with
        // neither extra.
        Page.call(page, "appService", JSONObject.parseObject("{\"title\":\"订单确认\",\"settingid\":\"kf_1\",\"orderid\":\"o1\"}"));
        assertNull(nextStarted(ChatActivity.class));
        Page.call(page, "appService", JSONObject.parseObject("{\"title\":\"我的订单\",\"settingid\":\"kf_1\",\"orderid\":\"o1\"}"));
        assertEquals("o1", nextStarted(ChatActivity.class).getStringExtra(ChatActivity.ORDER_ID));
        Page.call(page, "appService", JSONObject.parseObject("{\"title\":\"首页\",\"settingid\":\"kf_2\"}"));
        Intent plain = nextStarted(ChatActivity.class);
        assertEquals("kf_2", plain.getStringExtra(ChatActivity.SETTING_ID));
        assertNull(plain.getStringExtra(ChatActivity.GOODS_ID));
        assertNull(plain.getStringExtra(ChatActivity.ORDER_ID));
    }
}
