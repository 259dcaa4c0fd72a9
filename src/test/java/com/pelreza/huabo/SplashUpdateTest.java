/*
 * Covers the start-up screens and the in-app update flow. The splash tests serve the settings
 * request and the start picture from a local MockWebServer and point RetrofitClient at it. They
 * also swap RxJava's computation scheduler for a TestScheduler, so the closing delay runs on
 * virtual time. The update tests offer a version through BDAutoUpdateSDK, drive the dialog
 * MainActivity shows, and follow the download through the shadowed DownloadManager to the install
 * intent. reset undoes the server, scheduler hook, client and offered update after every test,
 * since these are held statically and would reach the next one.
 */
package com.pelreza.huabo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.support.design.widget.BottomNavigationView;
import android.widget.TextView;

import com.baidu.autoupdatesdk.AppUpdateInfo;
import com.baidu.autoupdatesdk.BDAutoUpdateSDK;
import com.pelreza.huabo.api.RetrofitClient;
import com.pelreza.huabo.util.DownloadApk;
import com.pelreza.huabo.view.SplashActivity;
import com.pelreza.huabo.view.view.ProgressBarUpdate;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.net.InetAddress;
import java.util.concurrent.TimeUnit;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

@RunWith(RobolectricTestRunner.class)
public class SplashUpdateTest {
    private final MockWebServer server = new MockWebServer();

    @After
    public void reset() throws Exception {
        server.shutdown();
        RxJavaPlugins.reset();
        RetrofitClient.setInstance(null);
        BDAutoUpdateSDK.offerUpdate(null);
    }

    /**
     * Queues the responses in order and prepares RetrofitClient for this server's base URL before
     * the splash is built, so its requests reach the server.
     */
    private SplashActivity splash(MockResponse... responses) throws Exception {
        for (MockResponse response : responses) {
            server.enqueue(response);
        }
        RetrofitClient.Companion.getOrCreate(server.url("/").toString());
        return Robolectric.buildActivity(SplashActivity.class).setup().get();
    }

    /**
     * Polls for up to 100 rounds of 20 ms, about two seconds of sleeping, stopping once the splash
     * finishes or the server has seen two requests. Each round runs main-looper work and any
     * TestScheduler actions already due. triggerActions never moves virtual time, so a timed close
     * stays pending.
     */
    private void waitFor(SplashActivity splash, TestScheduler timer) throws Exception {
        for (int i = 0; i < 100 && !splash.isFinishing() && server.getRequestCount() < 2; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
            timer.triggerActions();
        }
    }

    @Test
    public void splashShowsTheStartPictureAndClosesThreeSecondsLater() throws Exception {
        TestScheduler timer = new TestScheduler();
        // Every computation scheduler becomes the test scheduler, so the three-second close fires
        // only when virtual time is advanced.
        RxJavaPlugins.setComputationSchedulerHandler(scheduler -> timer);
        server.start(InetAddress.getByName("127.0.0.1"), 0);
        // A settings reply whose start picture points back at this server, followed by a body that
        // is not an image; the splash must still stay up until its timer runs out.
        SplashActivity splash = splash(new MockResponse().setBody("{\"data\":{\"Android_StartPicture2x\":{\"default\":\""
                + server.url("/start.png") + "\"}}}"), new MockResponse().setBody("not a picture"));
        waitFor(splash, timer);
        // Requests arrive in order: the Android settings path first, then the picture.
        assertEquals("/openapi/hybirdappsetting/android", server.takeRequest(5, TimeUnit.SECONDS).getPath());
        assertEquals("/start.png", server.takeRequest(5, TimeUnit.SECONDS).getPath());
        assertFalse(splash.isFinishing());
        timer.advanceTimeBy(3, TimeUnit.SECONDS);
        assertTrue(splash.isFinishing());
    }

    @Test
    public void aFailedRequestClosesTheSplashAtOnce() throws Exception {
        server.start(InetAddress.getByName("127.0.0.1"), 0);
        // A 500 answers the settings request. The TestScheduler passed below is never installed,
        // so the splash must close through the error path within the polling window.
        SplashActivity splash = splash(new MockResponse().setResponseCode(500));
        waitFor(splash, new TestScheduler());
        assertTrue(splash.isFinishing());
    }

    /**
     * Returns the shadow of the single queued download. After asserting the count is one, it
     * probes ids from 0 upward until getRequest returns a request, since the id is not known here.
     */
    private static ShadowDownloadManager.ShadowRequest onlyRequest(Context context) {
        ShadowDownloadManager downloads = Shadow.extract(context.getSystemService(Context.DOWNLOAD_SERVICE));
        assertEquals(1, downloads.getRequestCount());
        DownloadManager.Request request = null;
        for (long id = 0; request == null; id++) {
            request = downloads.getRequest(id);
        }
        return Shadow.extract(request);
    }

    @Test
    public void updateDialogDownloadsAndInstallsTheNewVersion() throws Exception {
        // public folders inside the shared storage, as on a device
        ShadowEnvironment.setExternalStoragePublicDirectory(android.os.Environment.getExternalStorageDirectory().toPath());
        // 1048577 is one byte over 1048576, and the expected 1.01M shows the size is not rounded
        // to the nearest hundredth; the <br> in the notes must become a line break.
        BDAutoUpdateSDK.offerUpdate(new AppUpdateInfo("2.0", "https://www.app-server.example/huabo.apk", 1048577, "修复<br>新增"));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Runs the posted work that shows the update dialog.
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("是否升级到2.0版本?", ((TextView) dialog.findViewById(R.id.tv_title)).getText().toString());
        assertEquals("新版本大小:1.01M", ((TextView) dialog.findViewById(R.id.tv_size)).getText().toString());
        assertEquals("修复\n新增", ((TextView) dialog.findViewById(R.id.tv_description)).getText().toString());

        // Update first asks for storage access with request code 302. The test grants it and
        // replays the answer, where new int[2] holds two zeros, each equal to PERMISSION_GRANTED.
        dialog.findViewById(R.id.btn_update).performClick();
        assertEquals(302, shadowOf(main).getLastRequestedPermission().requestCode);
        String[] storage = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(storage);
        main.onRequestPermissionsResult(302, storage, new int[2]);

        // Granting must queue one download of the offered url, titled with the app name and
        // described with down_hint.
        ShadowDownloadManager.ShadowRequest shadowRequest = onlyRequest(main);
        assertEquals("https://www.app-server.example/huabo.apk", shadowRequest.getUri().toString());
        assertEquals(main.getString(R.string.app_name), shadowRequest.getTitle().toString());
        assertEquals(main.getString(R.string.down_hint), shadowRequest.getDescription().toString());

        // An activity that accepts VIEW of package archives gives the install intent somewhere to
        // resolve.
        android.content.ComponentName installer = new android.content.ComponentName("com.android.packageinstaller", "Installer");
        android.content.IntentFilter apk = new android.content.IntentFilter(Intent.ACTION_VIEW);
        apk.addDataType("application/vnd.android.package-archive");
        apk.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(main.getPackageManager()).addActivityIfNotPresent(installer);
        shadowOf(main.getPackageManager()).addIntentFilterForActivity(installer, apk);
        // Completes the download: a success status, the completion broadcast, and an idle to
        // deliver it. The progress bar must then read 100 and the dialog must close.
        shadowRequest.setStatus(DownloadManager.STATUS_SUCCESSFUL);
        main.getApplicationContext().sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(100, ((ProgressBarUpdate) dialog.findViewById(R.id.number_progress_bar)).getProgress());
        assertFalse(dialog.isShowing());
        // Other screens may also have been started for results, so entries are skipped until
        // request code 111 turns up.
        ShadowActivity.IntentForResult install = shadowOf(main).getNextStartedActivityForResult();
        while (install.requestCode != 111) {
            install = shadowOf(main).getNextStartedActivityForResult();
        }
        // The install intent opens the archive through the app's FileProvider with a read grant,
        // and the saved file lies in the public Downloads folder.
        assertEquals("application/vnd.android.package-archive", install.intent.getType());
        assertEquals("com.pelreza.huabo.fileprovider", install.intent.getData().getAuthority());
        assertTrue((install.intent.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        java.io.File saved = new java.io.File(shadowRequest.getDestination().getPath());
        assertEquals(android.os.Environment.getExternalStoragePublicDirectory(android.os.Environment.DIRECTORY_DOWNLOADS),
                saved.getParentFile());
        assertEquals(android.support.v4.content.FileProvider.getUriForFile(main, "com.pelreza.huabo.fileprovider", saved),
                install.intent.getData());
    }

    @Test
    public void aFailedDownloadSaysSoAndStopsWatching() {
        Application app = RuntimeEnvironment.getApplication();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Downloads with a bare Activity. A failed status must toast 下载失败 and must unregister both
        // the completion receiver and the downloads content observer.
        new DownloadApk(app).download(activity, "https://www.app-server.example/huabo.apk", "HuaBo1.apk", true, null);
        onlyRequest(app).setStatus(DownloadManager.STATUS_FAILED);
        app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("下载失败", ShadowToast.getTextOfLatestToast());
        assertTrue(shadowOf(app).getReceiversForIntent(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)).isEmpty());
        assertTrue(shadowOf(activity.getContentResolver()).getContentObservers(
                android.net.Uri.parse("content://downloads/my_downloads")).isEmpty());
    }

    @Test
    public void closeAndMarketLinks() {
        // 2048 bytes must be shown as 2.0K.
        BDAutoUpdateSDK.offerUpdate(new AppUpdateInfo("2.0", "https://www.app-server.example/huabo.apk", 2048, "修复"));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("新版本大小:2.0K", ((TextView) dialog.findViewById(R.id.tv_size)).getText().toString());

        // checkActivities makes starting an unresolvable intent fail. The first click therefore
        // finds no store and must toast the market string instead.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        dialog.findViewById(R.id.updateNormal).performClick();
        assertEquals(main.getString(R.string.market), ShadowToast.getTextOfLatestToast());
        // Once a resolver is registered for the app's market link, the same click starts it.
        ResolveInfo market = new ResolveInfo();
        market.activityInfo = new ActivityInfo();
        market.activityInfo.packageName = "com.market";
        market.activityInfo.name = "Market";
        shadowOf(main.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_VIEW, android.net.Uri.parse("market://details?id=com.pelreza.huabo")), market);
        main.getSupportFragmentManager();
        shadowOf(main).clearNextStartedActivities();
        dialog.findViewById(R.id.updateNormal).performClick();
        assertEquals("market://details?id=com.pelreza.huabo",
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());

        dialog.findViewById(R.id.ib_close).performClick();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void backTwiceLeavesAndExitAppSelectsATabOrClosesOtherScreens() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The first back press only warns with exit_app and leaves main running.
        main.onBackPressed();
        assertEquals(main.getString(R.string.exit_app), ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());

        // A second screen is open when exit broadcast 2 is sent: main must select the design tab,
        // and the other screen must finish.
        WebViewActivity other = Robolectric.buildActivity(WebViewActivity.class,
                new Intent().putExtra("data", "{\"url\":\"https://www.mall.example/m/a.html\"}")).setup().get();
        main.sendExitBroadcast(2);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(R.id.navigation_design, ((BottomNavigationView) main.findViewById(R.id.navigation)).getSelectedItemId());
        assertTrue(other.isFinishing());

        // A back press after the warning finishes main.
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }
}
