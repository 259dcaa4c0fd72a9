/*
 * Drives WebViewActivity under Robolectric through the paths a page can take. The intent's JSON
 * picks the URL and the toolbar style, and the page's bridge calls ask for pictures, phone calls,
 * the shade, login and logout. The web clients' callbacks and the activity results steer loading,
 * payment and finishing. Each test builds a fresh activity with open, which the grant and answer
 * helpers then act on. Bridge replies are read back from the last script given to the page, and
 * permission requests are answered through the activity's own onRequestPermissionsResult.
 */
package com.pelreza.huabo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.alibaba.fastjson.JSONObject;
import com.alipay.sdk.app.PayTask;
import com.alipay.sdk.util.H5PayResultModel;
import com.orhanobut.hawk.Hawk;
import com.pelreza.huabo.event.RefreshEvent;
import com.pelreza.huabo.view.view.X5WebView;
import com.tencent.smtt.sdk.ValueCallback;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayInputStream;
import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class WebViewActivityTest {
    /**
     * The activity and its web view from the most recent open; each call to open replaces both, so
     * later steps act only on the newest screen.
     */
    private WebViewActivity screen;
    private X5WebView web;

    /**
     * setup() takes the activity through create, start and resume with the JSON as the "data"
     * extra and fromPush as "isJPush", so the first page has been requested by the time this
     * returns.
     */
    private WebViewActivity open(String data, boolean fromPush) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebViewActivity.class)
                .putExtra("data", data).putExtra("isJPush", fromPush);
        screen = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
        web = screen.findViewById(R.id.mX5WebView);
        return screen;
    }

    /**
     * Answers a pending permission request as granted. The loop first drops the
     * REQUEST_PERMISSIONS intents that Robolectric queues as started activities, so the next
     * getNextStartedActivityForResult gives the activity that is started after the grant (camera,
     * crop or picker). The results array is all zeros and 0 is PackageManager.PERMISSION_GRANTED,
     * so every permission counts as granted, and the shadow grant makes later permission checks
     * agree. Idling the main looper runs whatever the activity posted in response.
     */
    private void grant(int requestCode, String... permissions) {
        while (shadowOf(screen).peekNextStartedActivityForResult() != null && "android.content.pm.action.REQUEST_PERMISSIONS"
                .equals(shadowOf(screen).peekNextStartedActivityForResult().intent.getAction())) {
            shadowOf(screen).getNextStartedActivityForResult();
        }
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permissions);
        int[] results = new int[permissions.length];
        screen.onRequestPermissionsResult(requestCode, permissions, results);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Expects the last script to be one call of _handleMessageFromNative with a JSON string
     * literal as its argument. The regex keeps that argument, the first parse unquotes it into the
     * message text, and the second parse reads responseData from it. For example,
     * _handleMessageFromNative("{\"responseData\":\"x\"}"); gives x. Without DOTALL the script
     * must be a single line to match.
     */
    private String answer() {
        return JSONObject.parseObject(JSONObject.parseObject(Page.lastScript(web)
                .replaceAll("^.*_handleMessageFromNative\\((.*)\\);$", "$1"), String.class)).getString("responseData");
    }

    /**
     * PayTask's answer is a static field, so a test that sets 9000 would carry it into later
     * tests; this puts back the unpaid 6001 answer after every test.
     */
    @After
    public void unpaid() {
        PayTask.answerWith(new H5PayResultModel("6001", null));
    }

    @Test
    public void opensTheUrlWithItsStyleAndTitle() {
        // A relative path is expected to be joined to the mall's https origin, and style01 shows
        // the app bar.
        open("{\"url\":\"/m/goods.html\",\"style\":\"style01\"}", false);
        assertEquals("https://www.mall.example/m/goods.html", Page.lastUrl(web));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.appBarLayout).getVisibility());
        web.getWebChromeClient().onReceivedTitle(web, "商品详情");
        assertEquals("商品详情", ((TextView) screen.findViewById(R.id.toolbar_title)).getText().toString());
        // The navigation button is reached as the toolbar's ImageButton child, because the test
        // holds no direct reference to it; clicking it should finish the screen.
        android.support.v7.widget.Toolbar toolbar = screen.findViewById(R.id.toolbar);
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof android.widget.ImageButton) {
                toolbar.getChildAt(i).performClick();
            }
        }
        assertTrue(screen.isFinishing());

        // style02 hides the app bar, except when the screen was opened from a push, where the bar
        // stays visible.
        open("{\"url\":\"https://www.mall.example/m/a.html\",\"style\":\"style02\"}", false);
        assertEquals(View.GONE, screen.findViewById(R.id.appBarLayout).getVisibility());
        open("{\"url\":\"https://www.mall.example/m/a.html\",\"style\":\"style02\"}", true);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.appBarLayout).getVisibility());
    }

    @Test
    public void refreshesAndReactsToPageUrls() throws Exception {
        open("{\"url\":\"https://www.mall.example/m/a.html\",\"style\":\"style01\"}", false);
        SwipeRefreshLayout layout = screen.findViewById(R.id.refreshLayout);
        // The refresh listener is read from SwipeRefreshLayout's private mListener field, because
        // the layout has no public way to fire it; firing it should reload the system web view
        // exactly once.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(layout)).onRefresh();
        assertEquals(1, shadowOf(Page.system(web)).getReloadInvocations());
        Page.call(web, "stopRefresh", "true");
        assertFalse(layout.isEnabled());
        Page.call(web, "stopRefresh", "false");
        assertTrue(layout.isEnabled());

        // Pages are judged by URL as they start: a coupon page turns pull-to-refresh off, and the
        // login page drops the stored SID and hides the app bar.
        web.getWebViewClient().onPageStarted(web, "https://www.mall.example/m/coupon.html", null);
        assertFalse(layout.isEnabled());
        Hawk.put("SID", "s1");
        web.getWebViewClient().onPageStarted(web, "https://www.shop.example/m/pass-login.html", null);
        assertNull(Hawk.get("SID"));
        assertEquals(View.GONE, screen.findViewById(R.id.appBarLayout).getVisibility());

        // A RefreshEvent posted on the default bus reloads once more, 2 reloads in all, so the
        // activity must be subscribed to the bus that TestApp resets.
        EventBus.getDefault().post(new RefreshEvent());
        assertEquals(2, shadowOf(Page.system(web)).getReloadInvocations());
    }

    @Test
    public void chooseImageByCameraOrAlbumSendsTheCroppedPicture() {
        open("{\"url\":\"https://www.mall.example/m/a.html\"}", false);
        // Item 0 (camera) asks for CAMERA under request code 302. After the grant the camera
        // starts for result 102, its result leads to the crop screen for 103, and the bitmap in
        // the crop result's "data" extra goes back to the page as a PNG data URL.
        Page.call(web, "chooseImage", null);
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals("[拍照, 相册]", dialog.getItems().toString());
        dialog.onItemSelected(dialog, new View(screen), 0, "拍照", false);
        assertEquals(302, shadowOf(screen).getLastRequestedPermission().requestCode);
        grant(302, Manifest.permission.CAMERA);
        ShadowActivity.IntentForResult camera = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(102, camera.requestCode);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());

        shadowOf(screen).receiveResult(camera.intent, Activity.RESULT_OK, new Intent());
        ShadowActivity.IntentForResult crop = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(103, crop.requestCode);
        Bitmap picture = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        shadowOf(screen).receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra("data", picture));
        assertTrue(answer().startsWith("data:image/png;base64,"));

        // Gives the image ACTION_PICK intent a gallery activity to resolve to in the shadow
        // package manager. Item 1 (album) then asks for both storage permissions under 303, the
        // picker starts for 104, and the picked URI is passed on as the crop screen's data.
        android.content.pm.ResolveInfo gallery = new android.content.pm.ResolveInfo();
        gallery.activityInfo = new android.content.pm.ActivityInfo();
        gallery.activityInfo.packageName = "com.android.gallery";
        gallery.activityInfo.name = "Gallery";
        shadowOf(screen.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_PICK).setType("image/*"), gallery);
        Page.call(web, "chooseImage", null);
        dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        dialog.onItemSelected(dialog, new View(screen), 1, "相册", false);
        grant(303, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ShadowActivity.IntentForResult album = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(104, album.requestCode);
        Uri picked = Uri.parse("content://media/picked/1");
        shadowOf(screen).receiveResult(album.intent, Activity.RESULT_OK, new Intent().setData(picked));
        crop = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(103, crop.requestCode);
        assertEquals(picked, crop.intent.getData());
    }

    @Test
    public void chooseImageMoreSendsEachPickedPictureJoinedByAt() {
        open("{\"url\":\"https://www.mall.example/m/a.html\"}", false);
        // The request code is read back here rather than fixed, and the picker is an
        // ACTION_GET_CONTENT intent.
        Page.call(web, "chooseImageMore", null);
        grant(shadowOf(screen).getLastRequestedPermission().requestCode,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ShadowActivity.IntentForResult pick = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());

        Uri first = Uri.parse("content://media/picked/1");
        Uri second = Uri.parse("content://media/picked/2");
        // Both URIs are backed by one-byte streams in the shadow resolver and come back as
        // ClipData. The reply holds one data URL per picture, joined by "@", so two pictures split
        // into 2 parts.
        shadowOf(screen.getContentResolver()).registerInputStream(first, new ByteArrayInputStream(new byte[]{1}));
        shadowOf(screen.getContentResolver()).registerInputStream(second, new ByteArrayInputStream(new byte[]{2}));
        ClipData clip = ClipData.newRawUri("pictures", first);
        clip.addItem(new ClipData.Item(second));
        Intent data = new Intent();
        data.setClipData(clip);
        shadowOf(screen).receiveResult(pick.intent, Activity.RESULT_OK, data);
        String[] pictures = answer().split("@");
        assertEquals(2, pictures.length);
        assertTrue(pictures[1].startsWith("data:image/png;base64,"));
    }

    @Test
    public void callphoneDialsAfterThePermission() {
        open("{\"url\":\"https://www.mall.example/m/a.html\"}", false);
        // The permission is requested under 304. ACTION_DIAL with "tel:" plus the phone field
        // starts only after the grant, and as a plain start rather than for a result.
        Page.call(web, "callphone", JSONObject.parseObject("{\"phone\":\"10086\"}"));
        assertEquals(304, shadowOf(screen).getLastRequestedPermission().requestCode);
        grant(304, Manifest.permission.CALL_PHONE);
        Intent dial = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:10086", dial.getDataString());
    }

    @Test
    public void showshadeMakesBackCloseTheShadeInstead() {
        open("{\"url\":\"https://www.mall.example/m/a.html\"}", false);
        // While the shade is shown, swipe-back is off. The first back press closes the shade
        // instead of finishing: it turns swipe-back on again and sends a script naming closeshade.
        // Only the second press finishes the screen.
        Page.call(web, "showshade", null);
        assertFalse(screen.getSwipeBackLayout().isEnabled());
        screen.onBackPressed();
        assertFalse(screen.isFinishing());
        assertTrue(screen.getSwipeBackLayout().isEnabled());
        assertTrue(Page.lastScript(web).contains("closeshade"));
        screen.onBackPressed();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void interceptsPayAndAddressUrls() throws Exception {
        open("{\"url\":\"https://www.mall.example/m/a.html\"}", false);
        // An Alipay h5pay URL is taken over by the activity. Its outcome arrives later, so the
        // test polls up to 50 times 20 ms, about one second; with the default 6001 answer the
        // screen finishes.
        assertTrue(web.getWebViewClient().shouldOverrideUrlLoading(web, "https://mclient.alipay.com/h5pay?order=1"));
        for (int i = 0; i < 50 && !screen.isFinishing(); i++) {
            Thread.sleep(20);
        }
        assertTrue(screen.isFinishing());

        open("{\"url\":\"https://www.mall.example/m/a.html\"}", false);
        // With answer 9000 and a return URL, the web view should load that URL. This loop also
        // idles the main looper, so work posted back to the UI thread gets to run.
        PayTask.answerWith(new H5PayResultModel("9000", "https://www.mall.example/m/paid.html"));
        web.getWebViewClient().shouldOverrideUrlLoading(web, "https://mclient.alipay.com/h5pay?order=2");
        for (int i = 0; i < 50 && !"https://www.mall.example/m/paid.html".equals(Page.lastUrl(web)); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("https://www.mall.example/m/paid.html", Page.lastUrl(web));

        open("{\"url\":\"https://www.mall.example/m/a.html\"}", false);
        // A URL carrying addr_id is not loaded. The activity hands it back as the "url" extra with
        // result code 300 and finishes, which is the same 300 result that request 200 accepts in
        // the results test below.
        assertTrue(web.getWebViewClient().shouldOverrideUrlLoading(web, "https://www.mall.example/m/list.html?addr_id=3"));
        assertEquals(300, shadowOf(screen).getResultCode());
        assertEquals("https://www.mall.example/m/list.html?addr_id=3", shadowOf(screen).getResultIntent().getStringExtra("url"));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void fileInputGetsTheChosenFileOrNothing() {
        open("{\"url\":\"https://www.mall.example/m/a.html\"}", false);
        // A one-slot array holds the callback's value so the anonymous class can write to it.
        final Uri[][] chosen = new Uri[1][];
        ValueCallback<Uri[]> callback = new ValueCallback<Uri[]>() {
            @Override
            public void onReceiveValue(Uri[] value) {
                chosen[0] = value;
            }
        };
        web.getWebChromeClient().onShowFileChooser(web, callback, null);
        ShadowActivity.IntentForResult chooser = shadowOf(screen).getNextStartedActivityForResult();
        // The chooser uses request 3333; a RESULT_OK with data passes that URI to the callback.
        assertEquals(3333, chooser.requestCode);
        Uri file = Uri.parse("content://files/1");
        shadowOf(screen).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(file));
        assertEquals(file, chosen[0][0]);

        web.getWebChromeClient().onShowFileChooser(web, callback, null);
        chooser = shadowOf(screen).getNextStartedActivityForResult();
        // A cancel must call the callback with null: had it not been called, chosen[0] would still
        // hold the array from the first pick.
        shadowOf(screen).receiveResult(chooser.intent, Activity.RESULT_CANCELED, null);
        assertNull(chosen[0]);
    }

    @Test
    public void resultsOpenTheShareDialogOrLoadTheReturnedUrl() {
        open("{\"url\":\"https://www.mall.example/m/a.html\"}", false);
        // onActivityResult is driven by starting a dummy intent under the wanted request code and
        // feeding a result back. Request 223 with a JSON "data" extra opens the share dialog,
        // titled by the JSON's title.
        screen.startActivityForResult(new Intent(), 223);
        shadowOf(screen).receiveResult(shadowOf(screen).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putExtra("data", "{\"title\":\"好物\",\"url\":\"https://www.mall.example/m/g.html\",\"icon\":\"a.png\"}"));
        Dialog share = ShadowDialog.getLatestDialog();
        assertEquals("好物", ((TextView) share.findViewById(R.id.tv_title)).getText().toString());

        // Request 200 with result 300 loads the "url" extra; with no url extra it reloads instead,
        // once.
        screen.startActivityForResult(new Intent(), 200);
        shadowOf(screen).receiveResult(shadowOf(screen).getNextStartedActivityForResult().intent, 300,
                new Intent().putExtra("url", "https://www.mall.example/m/address.html"));
        assertEquals("https://www.mall.example/m/address.html", Page.lastUrl(web));
        screen.startActivityForResult(new Intent(), 200);
        shadowOf(screen).receiveResult(shadowOf(screen).getNextStartedActivityForResult().intent, 300, new Intent());
        assertEquals(1, shadowOf(Page.system(web)).getReloadInvocations());
    }

    @Test
    public void loginAndLogoutKeepTheSessionFromTheLoginPageCookies() {
        open("{\"url\":\"https://www.shop.example/m/pass-login.html\"}", false);
        com.tencent.smtt.sdk.CookieManager cookies = com.tencent.smtt.sdk.CookieManager.getInstance();
        String login = "https://www.shop.example/m/pass-login.html";
        // The cookies are set on the login page's URL. loginsuccess copies IDENT, UNAME, LEVEL_ID
        // and _SID into Hawk as userId, userName, userLevel and SID, and logoutsuccess removes
        // SID.
        for (String cookie : new String[]{"IDENT=7", "UNAME=amy", "LEVEL_ID=2", "_SID=s9"}) {
            cookies.setCookie(login, cookie);
        }
        Page.call(web, "loginsuccess", null);
        assertEquals("7", Hawk.get("userId"));
        assertEquals("amy", Hawk.get("userName"));
        assertEquals("2", Hawk.get("userLevel"));
        assertEquals("s9", Hawk.get("SID"));
        Page.call(web, "logoutsuccess", null);
        assertNull(Hawk.get("SID"));
    }

    @Test
    public void backOnTheLoginPageExitsTheApp() {
        open("{\"url\":\"https://www.shop.example/m/pass-login.html\"}", false);
        // onPageStarted marks the login page as the one showing, and a back press there calls
        // System.exit(0).
        web.getWebViewClient().onPageStarted(web, "https://www.shop.example/m/pass-login.html", null);
        SecurityManager before = System.getSecurityManager();
        // checkExit throws, which turns the exit into an exception so that the JVM running the
        // tests survives. checkPermission is left empty so that everything else the test does
        // stays allowed. The previous manager is restored in finally.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(java.security.Permission permission) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            screen.onBackPressed();
            org.junit.Assert.fail("no exit");
        } catch (SecurityException e) {
            assertEquals("exit 0", e.getMessage());
        } finally {
            System.setSecurityManager(before);
        }
        // The screen is already finishing even though the exit call threw, so onBackPressed
        // finishes before it exits.
        assertTrue(screen.isFinishing());
    }

    @Test
    public void savemorepicSavesEachPictureToTheGallery() throws Exception {
        // A local MockWebServer serves the same 4x4 PNG twice, once per URL, on a free port (port
        // 0 lets the system pick one).
        okhttp3.mockwebserver.MockWebServer server = new okhttp3.mockwebserver.MockWebServer();
        java.io.ByteArrayOutputStream png = new java.io.ByteArrayOutputStream();
        Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        for (int i = 0; i < 2; i++) {
            server.enqueue(new okhttp3.mockwebserver.MockResponse().setBody(new okio.Buffer().write(png.toByteArray())));
        }
        server.start(java.net.InetAddress.getByName("127.0.0.1"), 0);
        open("{\"url\":\"https://www.mall.example/m/a.html\"}", false);
        Page.call(web, "savemorepic", com.alibaba.fastjson.JSONArray.parseArray(
                "[\"" + server.url("/a.png") + "\",\"" + server.url("/b.png") + "\"]"));
        java.util.List<Intent> scans = new java.util.ArrayList<>();
        // The saves finish later, so this polls up to 100 times 50 ms, about 5 seconds. It idles
        // the main looper each round and recounts the media-scanner broadcasts from scratch,
        // because getBroadcastIntents returns every broadcast sent so far.
        for (int i = 0; i < 100 && scans.size() < 2; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            scans.clear();
            for (Intent broadcast : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
                if (Intent.ACTION_MEDIA_SCANNER_SCAN_FILE.equals(broadcast.getAction())) {
                    scans.add(broadcast);
                }
            }
        }
        // Shut down before the asserts, so a wrong count still frees the port.
        server.shutdown();
        assertEquals(2, scans.size());
        // The second scan's file URI must point to a saved file that is not empty.
        assertTrue(new java.io.File(scans.get(1).getData().getPath()).length() > 0);
    }
}
