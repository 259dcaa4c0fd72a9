/*
 * Drives the older WebViewActivity under Robolectric by playing its web page. open() starts the
 * activity with url, style and isHasBack extras and keeps the activity and its WebView in fields.
 * Page.call then sends bridge messages to named handlers, and the tests check what was started,
 * finished, shown, copied or loaded. grant() answers permission prompts and next() pulls result
 * screens while skipping permission-request intents. Events records EventBus posts, and the @After
 * hook resets the payment answer so one test's setting does not carry into the next.
 */
package com.pelreza.huabo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.alibaba.fastjson.JSONObject;
import com.alipay.sdk.app.PayTask;
import com.alipay.sdk.util.H5PayResultModel;
import com.pelreza.huabo.activitys.PopActivity;
import com.pelreza.huabo.event.EventsHolder;
import com.pelreza.huabo.event.PageEvent;
import com.pelreza.huabo.zxing.CaptureActivity;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class OldWebViewActivityTest {
    /**
     * Robolectric's application for the test. Its shadow holds granted permissions, sent
     * broadcasts and started activities, and its config preferences are the ones the handlers
     * write.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The activity opened last. open() replaces it, so next() and grant() always act on the newest
     * screen.
     */
    private com.pelreza.huabo.activitys.WebViewActivity screen;
    private WebView web;

    /**
     * Subscriber for the default EventBus. It records PageEvent and EventsHolder posts in arrival
     * order, so a test can check which kind came first.
     */
    public static class Events {
        final List<Object> got = new ArrayList<>();

        /**
         * Both handlers share one name, and EventBus picks between them by parameter type.
         */
        @Subscribe
        public void on(PageEvent event) {
            got.add(event);
        }

        @Subscribe
        public void on(EventsHolder event) {
            got.add(event);
        }
    }

    /**
     * Builds and fully sets up the activity from the three extras it reads, then keeps it and its
     * R.id.webview view so later Page calls and asserts reach this screen. Calling it again leaves
     * the earlier activity alive, which navigationHandlers relies on to see that earlier screen
     * reloaded.
     */
    private com.pelreza.huabo.activitys.WebViewActivity open(String url, String style, boolean hasBack) {
        Intent intent = new Intent(app, com.pelreza.huabo.activitys.WebViewActivity.class)
                .putExtra("url", url).putExtra("style", style).putExtra("isHasBack", hasBack);
        screen = Robolectric.buildActivity(com.pelreza.huabo.activitys.WebViewActivity.class, intent).setup().get();
        web = screen.findViewById(R.id.webview);
        return screen;
    }

    /**
     * Returns the next activity started for a result, skipping the intents Robolectric records for
     * permission requests, so the caller gets the camera, crop, picker or scanner intent itself.
     * Gives null when none is left.
     */
    private ShadowActivity.IntentForResult next() {
        ShadowActivity.IntentForResult next = shadowOf(screen).getNextStartedActivityForResult();
        while (next != null && "android.content.pm.action.REQUEST_PERMISSIONS".equals(next.intent.getAction())) {
            next = shadowOf(screen).getNextStartedActivityForResult();
        }
        return next;
    }

    /**
     * Grants the permissions in the application shadow, then reports them to the activity with an
     * array of zeros, which is PERMISSION_GRANTED. It then drains the main looper so work the
     * activity posts after the grant is done before the caller checks. The request code has to
     * match the activity's own: 1 for chooseImage, 2 for qrcodescan and 3 for callphone, as the
     * tests use.
     */
    private void grant(int requestCode, String... permissions) {
        shadowOf(app).grantPermissions(permissions);
        screen.onRequestPermissionsResult(requestCode, permissions, new int[permissions.length]);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void unpaid() {
        // Puts back the answer with code 6001 and no URL after every test, so the 9000 answer set
        // in the interception test does not reach other tests.
        PayTask.answerWith(new H5PayResultModel("6001", null));
    }

    @Test
    public void loadsTheUrlShowsTheTitleAndClosesFromTheToolbar() {
        open("https://www.mall.example/m/shop-info.html", "style01", true);
        assertEquals("https://www.mall.example/m/shop-info.html", Page.lastUrl(web));
        // With style01 the swipe-to-refresh container must come up disabled.
        assertFalse(((SwipeRefreshLayout) screen.findViewById(R.id.swipeRefresh)).isEnabled());
        // A title passed through the chrome client has to reach the toolbar title view.
        shadowOf(web).getWebChromeClient().onReceivedTitle(web, "店铺");
        assertEquals("店铺", ((TextView) screen.findViewById(R.id.toolbar_title)).getText().toString());
        ViewGroup toolbar = screen.findViewById(R.id.toolBar);
        // The toolbar's navigation icon is an ImageButton child, and with isHasBack true clicking
        // it has to finish the screen.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof android.widget.ImageButton) {
                toolbar.getChildAt(i).performClick();
            }
        }
        assertTrue(screen.isFinishing());

        // Both style02 and a null style hide line_title.
        open("https://www.mall.example/m/a.html", "style02", true);
        assertEquals(View.GONE, screen.findViewById(R.id.line_title).getVisibility());
        open("https://www.mall.example/m/list.html?keyword=rose", null, true);
        assertEquals(View.GONE, screen.findViewById(R.id.line_title).getVisibility());
    }

    @Test
    public void navigationHandlers() {
        Events events = new Events();
        EventBus.getDefault().register(events);
        // This first screen stays open underneath, so the back handler's reload of it can be
        // checked at the end.
        com.pelreza.huabo.activitys.WebViewActivity other = open("https://www.mall.example/m/other.html", null, true);
        open("https://www.mall.example/m/a.html", null, true);
        // addcart must post a PageEvent before loginsuccess posts an EventsHolder, as the order in
        // events.got shows. loginsuccess also sets islogin in the config preferences, and
        // logoutsuccess clears it.
        Page.call(web, "addcart", null);
        Page.call(web, "loginsuccess", null);
        assertTrue(app.getSharedPreferences("config", Context.MODE_PRIVATE).getBoolean("islogin", false));
        assertTrue(events.got.get(0) instanceof PageEvent);
        assertTrue(events.got.get(1) instanceof EventsHolder);
        Page.call(web, "logoutsuccess", null);
        assertFalse(app.getSharedPreferences("config", Context.MODE_PRIVATE).getBoolean("islogin", true));

        // push resolves a path-only url against the page's host. present YES with a style opens
        // PopActivity, and present NO takes the url from the nested content object and opens
        // another WebViewActivity. With neither field, a screen is still started with the resolved
        // url.
        Page.call(web, "push", JSONObject.parseObject("{\"url\":\"/m/pop.html\",\"present\":\"YES\",\"style\":\"style01\"}"));
        Intent pop = shadowOf(screen).getNextStartedActivity();
        assertEquals(PopActivity.class.getName(), pop.getComponent().getClassName());
        assertEquals("https://www.mall.example/m/pop.html", pop.getStringExtra("url"));
        Page.call(web, "push", JSONObject.parseObject("{\"content\":{\"url\":\"/m/next.html\"},\"present\":\"NO\"}"));
        Intent push = shadowOf(screen).getNextStartedActivity();
        assertEquals(com.pelreza.huabo.activitys.WebViewActivity.class.getName(), push.getComponent().getClassName());
        assertEquals("https://www.mall.example/m/next.html", push.getStringExtra("url"));
        Page.call(web, "push", JSONObject.parseObject("{\"url\":\"/m/plain.html\"}"));
        assertEquals("https://www.mall.example/m/plain.html", shadowOf(screen).getNextStartedActivity().getStringExtra("url"));

        // back with "true" finishes this screen and reloads the one beneath exactly once.
        // getReloadInvocations counts reload() calls on that WebView's shadow.
        Page.call(web, "back", "true");
        assertTrue(screen.isFinishing());
        assertEquals(1, shadowOf((WebView) other.findViewById(R.id.webview)).getReloadInvocations());
        // Each of these handlers alone must close a freshly opened screen. The handler name is the
        // assertion message, so a failure names the handler.
        for (String handler : new String[]{"pop", "splishBack", "disPresent"}) {
            open("https://www.mall.example/m/a.html", null, true);
            Page.call(web, handler, null);
            assertTrue(handler, screen.isFinishing());
        }
        EventBus.getDefault().unregister(events);
    }

    @Test
    public void sharePanelCopiesTheLinkSharesAndSavesTheShopCard() {
        open("https://www.mall.example/m/shop.html", null, true);
        // A shop share with commodityCard true yields a six-item grid. Below, position 4 copies
        // the link, position 0 tries a share and shows the failure toast, and position 5 opens the
        // shop card.
        Page.call(web, "share", JSONObject.parseObject("{\"title\":\"花店\",\"desc\":\"好店\",\"icon\":\"i.png\","
                + "\"url\":\"/m/shop.html\",\"type\":\"shop\",\"shop_id\":\"88\",\"brief\":\"简介\",\"commodityCard\":true}"));
        Dialog panel = ShadowDialog.getLatestDialog();
        // The panel's GridView is found by a depth-first walk of the dialog's view tree.
        android.widget.GridView grid = findGrid(panel.getWindow().getDecorView());
        assertEquals(6, grid.getAdapter().getCount());
        // getView builds the item view, and performClick runs the click listener the adapter
        // attached to it. The copied link is the full URL resolved from the path-only url.
        grid.getAdapter().getView(4, null, grid).performClick();
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("https://www.mall.example/m/shop.html", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        grid.getAdapter().getView(0, null, grid).performClick();
        assertEquals("分享失败", ShadowToast.getTextOfLatestToast());

        grid.getAdapter().getView(5, null, grid).performClick();
        Dialog card = ShadowDialog.getLatestDialog();
        assertEquals("花店", ((TextView) card.findViewById(R.id.tv_save_des)).getText().toString());
        // The card's money line is the shop_id string resource followed by the payload's shop_id,
        // so "88" gives that label plus 88.
        assertEquals(screen.getString(R.string.shop_id) + "88", ((TextView) card.findViewById(R.id.tv_money)).getText().toString());
        assertEquals("简介", ((TextView) card.findViewById(R.id.tv_brief)).getText().toString());
        // Saving closes the card and announces the saved image with a media-scanner broadcast,
        // which must be the last broadcast sent.
        card.findViewById(R.id.btn_save).performClick();
        assertFalse(card.isShowing());
        List<Intent> broadcasts = shadowOf(app).getBroadcastIntents();
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, broadcasts.get(broadcasts.size() - 1).getAction());
    }

    /**
     * Smallest BaseFragment subclass: both page callbacks do nothing, so the test sees only what
     * BaseFragment itself does with its wait dialog.
     */
    public static class PageFragment extends com.pelreza.huabo.base.BaseFragment {
        @Override
        public void callBackPageStart() {
        }

        @Override
        public void callBackPageEnd() {
        }
    }

    @Test
    public void fragmentWaitDialogGoesWithItsView() {
        // Adding the fragment shows a wait dialog, and removing it with commitNow must dismiss
        // that same dialog.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        PageFragment fragment = new PageFragment();
        main.getSupportFragmentManager().beginTransaction().add(R.id.fl_container, fragment).commitNow();
        Dialog wait = ShadowDialog.getLatestDialog();
        assertTrue(wait.isShowing());
        main.getSupportFragmentManager().beginTransaction().remove(fragment).commitNow();
        assertFalse(wait.isShowing());
    }

    /**
     * Depth-first search that returns the first GridView in child order, or null when the tree has
     * none.
     */
    private static android.widget.GridView findGrid(View view) {
        if (view instanceof android.widget.GridView) {
            return (android.widget.GridView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                android.widget.GridView grid = findGrid(((ViewGroup) view).getChildAt(i));
                if (grid != null) {
                    return grid;
                }
            }
        }
        return null;
    }

    @Test
    public void chooseImageTakesACroppedPhoto() throws Exception {
        // Marks external storage as mounted, because the photo the crop step reads lives in the
        // external storage directory.
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        open("https://www.mall.example/m/a.html", null, true);
        Page.call(web, "chooseImage", new JSONObject());
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        // Picking item 0 of the chooser takes the camera path, which asks for CAMERA under request
        // code 1.
        dialog.onItemSelected(dialog, new View(screen), 0, "拍照", false);
        grant(1, Manifest.permission.CAMERA);
        ShadowActivity.IntentForResult camera = next();
        assertEquals(1, camera.requestCode);
        // Storage is granted straight in the shadow, with no result callback, before any result
        // comes back.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // A cancelled camera result must start nothing, while an OK result starts the crop intent.
        shadowOf(screen).receiveResult(camera.intent, Activity.RESULT_CANCELED, null);
        assertNull(next());
        shadowOf(screen).receiveResult(camera.intent, Activity.RESULT_OK, new Intent());
        ShadowActivity.IntentForResult crop = next();
        assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
        // The crop result is read from temp_photo1.png in external storage. The test writes a 4x4
        // PNG there before returning OK, and the page must then get it as a base64 PNG data URL.
        java.io.File output = new java.io.File(android.os.Environment.getExternalStorageDirectory(), "temp_photo1.png");
        try (FileOutputStream out = new FileOutputStream(output)) {
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(screen).receiveResult(crop.intent, Activity.RESULT_OK, new Intent());
        assertTrue(Page.lastScript(web).contains("data:image/png;base64,iVBOR"));
    }

    @Test
    public void scanCallAndClipboardHandlers() throws Exception {
        open("https://www.mall.example/m/a.html", null, true);
        // qrcodescan asks for CAMERA under code 2 and then opens CaptureActivity for a result.
        // ScanTest.scan runs that screen on a QR frame and returns its 333 result, and the scanned
        // text must then appear in the script sent to the page.
        Page.call(web, "qrcodescan", null);
        grant(2, Manifest.permission.CAMERA);
        ShadowActivity.IntentForResult scan = next();
        assertEquals(CaptureActivity.class.getName(), scan.intent.getComponent().getClassName());
        shadowOf(screen).receiveResult(scan.intent, 333, ScanTest.scan(scan.intent, "OLD-7"));
        assertTrue(Page.lastScript(web).contains("OLD-7"));

        // callphone needs CALL_PHONE under code 3 and then starts an intent whose data is tel:
        // followed by phone.
        Page.call(web, "callphone", JSONObject.parseObject("{\"phone\":\"10010\"}"));
        grant(3, Manifest.permission.CALL_PHONE);
        assertEquals("tel:10010", shadowOf(screen).getNextStartedActivity().getDataString());

        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        // callqq copies the phone value to the clipboard, and shearPlate copies its plain string
        // data.
        Page.call(web, "callqq", JSONObject.parseObject("{\"phone\":\"123456\"}"));
        assertEquals("123456", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        Page.call(web, "shearPlate", "花");
        assertEquals("花", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        // Without WeChat installed, wxpay only shows a toast. trustLogin with the wechat channel
        // must leave the loaded URL unchanged.
        Page.call(web, "wxpay", JSONObject.parseObject("{\"prepayid\":\"p1\"}"));
        assertEquals("您还没有安装微信", ShadowToast.getTextOfLatestToast());
        String before = Page.lastUrl(web);
        Page.call(web, "trustLogin", JSONObject.parseObject("{\"channel\":\"wechat\",\"callback\":\"/cb\",\"state\":\"/s\"}"));
        assertEquals(before, Page.lastUrl(web));
    }

    @Test
    public void interceptsUrlsReloadsOnPaymentAndLeavesOnTheSecondBack() throws Exception {
        open("https://www.mall.example/m/a.html", null, true);
        android.webkit.WebViewClient client = shadowOf(web).getWebViewClient();
        // A signup_modify URL is opened in a new screen carrying the same url, instead of loading
        // in place.
        client.shouldOverrideUrlLoading(web, "https://www.mall.example/m/signup_modify.html");
        assertEquals("https://www.mall.example/m/signup_modify.html", shadowOf(screen).getNextStartedActivity().getStringExtra("url"));
        // With the answer set to 9000 and a return URL, the client claims the h5pay URL and the
        // page later loads that return URL. The result arrives asynchronously, so the loop sleeps
        // 20 ms and drains the main looper up to 50 times, about one second.
        PayTask.answerWith(new H5PayResultModel("9000", "https://www.mall.example/m/paid.html"));
        assertTrue(client.shouldOverrideUrlLoading(web, "https://mclient.alipay.com/h5pay?o=1"));
        for (int i = 0; i < 50 && !"https://www.mall.example/m/paid.html".equals(Page.lastUrl(web)); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("https://www.mall.example/m/paid.html", Page.lastUrl(web));

        // A pay.result.action local broadcast with errCode 0 reloads the page once.
        LocalBroadcastManager.getInstance(screen).sendBroadcast(new Intent("pay.result.action").putExtra("errCode", 0));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, shadowOf(web).getReloadInvocations());

        // pass-logout opens a new screen with isHasBack false and finishes this one.
        client.shouldOverrideUrlLoading(web, "https://www.mall.example/m/pass-logout.html");
        Intent logout = shadowOf(screen).getNextStartedActivity();
        assertFalse(logout.getBooleanExtra("isHasBack", true));
        assertTrue(screen.isFinishing());

        open("https://www.mall.example/m/a.html", null, true);
        // A URL carrying addr_id finishes the screen.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://www.mall.example/m/c.html?addr_id=1");
        assertTrue(screen.isFinishing());

        // With isHasBack false, keys other than back are not consumed and back needs two presses.
        // The first press shows the press-again toast and keeps the screen, and the second, sent
        // right after, finishes it.
        open("https://www.mall.example/m/home.html", null, false);
        assertFalse(screen.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
        screen.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        assertFalse(screen.isFinishing());
        screen.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void chooseImageMoreAndSavemorepic() throws Exception {
        // Storage is granted up front, so chooseImageMore reaches its picker intent without a
        // prompt to answer.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        open("https://www.mall.example/m/a.html", null, true);
        Page.call(web, "chooseImageMore", null);
        ShadowActivity.IntentForResult pick = next();
        android.net.Uri first = android.net.Uri.parse("content://media/picked/1");
        java.io.ByteArrayOutputStream png = new java.io.ByteArrayOutputStream();
        Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        // The picked content URI is served a 4x4 PNG through the shadow content resolver, and the
        // page must receive it as a base64 PNG data URL.
        shadowOf(screen.getContentResolver()).registerInputStream(first, new java.io.ByteArrayInputStream(png.toByteArray()));
        shadowOf(screen).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(first));
        assertTrue(Page.lastScript(web).contains("data:image/png;base64,"));

        // A local server on a free port serves that PNG once. savemorepic takes an array of URLs,
        // shows the saved toast at once and downloads afterwards, so the loop waits up to 100
        // rounds of 20 ms for a new broadcast. The last broadcast must then be the media scan.
        okhttp3.mockwebserver.MockWebServer server = new okhttp3.mockwebserver.MockWebServer();
        server.enqueue(new okhttp3.mockwebserver.MockResponse().setBody(new okio.Buffer().write(png.toByteArray())));
        server.start(java.net.InetAddress.getByName("127.0.0.1"), 0);
        int before = shadowOf(app).getBroadcastIntents().size();
        Page.call(web, "savemorepic", com.alibaba.fastjson.JSONArray.parseArray("[\"" + server.url("/a.png") + "\"]"));
        assertEquals("已保存到手机相册中", ShadowToast.getTextOfLatestToast());
        for (int i = 0; i < 100 && shadowOf(app).getBroadcastIntents().size() == before; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        server.shutdown();
        List<Intent> broadcasts = shadowOf(app).getBroadcastIntents();
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, broadcasts.get(broadcasts.size() - 1).getAction());
    }
}
