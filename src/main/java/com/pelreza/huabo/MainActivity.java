/*
 * Runs the app's main screen: five tab fragments share one container and a bottom navigation bar
 * switches between them by showing one and hiding the rest. On a first create it opens the splash
 * screen on top, registers a local receiver that turns push messages into web pages, and starts an
 * update check. A found update fills the dialog, dialogView and appUrl fields. The dialog's button
 * then goes through the storage permission check to startUpdateDownload, which reads those same
 * fields, so it must not run before the update callback has filled them.
 */
package com.pelreza.huabo;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.blankj.utilcode.util.ScreenUtils;
import com.blankj.utilcode.util.TimeUtils;
import com.orhanobut.logger.Logger;
import com.pelreza.huabo.fragments.CartFragment;
import com.pelreza.huabo.fragments.DesignFragment;
import com.pelreza.huabo.fragments.HomeFragment;
import com.pelreza.huabo.fragments.LibraryFragment;
import com.pelreza.huabo.fragments.MineFragment;
import com.pelreza.huabo.thirdplatform.ShareDialog;
import com.pelreza.huabo.util.BottomNavHelper;
import com.pelreza.huabo.util.DownloadApk;
import com.pelreza.huabo.util.WebUtils;
import com.pelreza.huabo.view.BaseActivity;
import com.pelreza.huabo.view.SplashActivity;
import com.pelreza.huabo.view.view.ProgressBarUpdate;

import java.util.HashMap;
import java.util.List;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.EasyPermissions;

public final class MainActivity extends BaseActivity implements EasyPermissions.PermissionCallbacks {
    /**
     * Lets callers read the static resumed flag through an object, in the same way as the static
     * isActivityResumed method.
     */
    public static final Companion Companion = new Companion();

    /**
     * 程序是否执行在前台
     */
    private static boolean resumed;

    public static final class Companion {
        private Companion() {
        }

        public final boolean isActivityResumed() { return MainActivity.isActivityResumed(); }
    }

    private HomeFragment homeFragment;
    private LibraryFragment libraryFragment;
    private DesignFragment designFragment;
    private CartFragment cartFragment;
    private MineFragment mineFragment;
    /**
     * Starts at 0, so the first back press always lands in the toast branch of onBackPressed.
     */
    private long lastBackPressTime;
    /**
     * Re-tapping the current tab does not switch fragments; the shared listener posts that tab's
     * index as an event instead.
     */
    private final BottomNavigationView.OnNavigationItemReselectedListener reselectListener = NavigationEventListener.INSTANCE;
    /**
     * Switches tabs within one transaction: it adds the chosen fragment under its tag on first
     * use, shows it, and hides the other four. It returns true so the bar marks the item as
     * selected.
     */
    private final BottomNavigationView.OnNavigationItemSelectedListener selectListener = new BottomNavigationView.OnNavigationItemSelectedListener() {
        @Override
        public boolean onNavigationItemSelected(MenuItem item) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            // The fragments are assigned in initFragments, which onCreate runs before this
            // listener is attached.
            if (homeFragment != null && cartFragment != null && mineFragment != null) {
                switch (item.getItemId()) {
                    case R.id.navigation_cart:
                        if (!cartFragment.isAdded()) {
                            // The tag matches the one restoredOr looks up, so after recreation
                            // this same instance is taken up again rather than added twice.
                            transaction.add(R.id.fl_container, cartFragment, "cart");
                        }
                        transaction.show(cartFragment).hide(homeFragment).hide(libraryFragment).hide(designFragment)
                                .hide(mineFragment).commit();
                        return true;
                    case R.id.navigation_design:
                        if (!designFragment.isAdded()) {
                            transaction.add(R.id.fl_container, designFragment, "design");
                        }
                        transaction.show(designFragment).hide(homeFragment).hide(libraryFragment).hide(cartFragment)
                                .hide(mineFragment).commit();
                        return true;
                    case R.id.navigation_home:
                        // Home needs no add step because initFragments already adds it whenever it
                        // is not added.
                        transaction.show(homeFragment).hide(libraryFragment).hide(designFragment).hide(cartFragment)
                                .hide(mineFragment).commit();
                        return true;
                    case R.id.navigation_library:
                        if (!libraryFragment.isAdded()) {
                            transaction.add(R.id.fl_container, libraryFragment, "library");
                        }
                        transaction.show(libraryFragment).hide(homeFragment).hide(designFragment).hide(cartFragment)
                                .hide(mineFragment).commit();
                        return true;
                    case R.id.navigation_mine:
                        if (!mineFragment.isAdded()) {
                            transaction.add(R.id.fl_container, mineFragment, "mine");
                        }
                        transaction.show(mineFragment).hide(homeFragment).hide(libraryFragment).hide(designFragment)
                                .hide(cartFragment).commit();
                        return true;
                    default:
                        // An unknown item id returns false, so the bar keeps its current
                        // selection.
                        return false;
                }
            }
            // When the guard fails, nothing is committed, yet the item is still reported as
            // selected.
            return true;
        }
    };

    private JPushReceiver messageReceiver;

    @SuppressLint("SetTextI18n")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);

        // The splash screen opens on top on the first create, so the fragments below are built
        // while it shows; a create from saved state keeps the restored screen.
        if (savedInstanceState == null) {
            startActivity(new Intent(this, new SplashActivity().getClass()));
        }

        initFragments();
        // The view comes back null when the layout lacks it, which is why the setup below is
        // guarded.
        BottomNavigationView navigation = (BottomNavigationView) findCachedView(R.id.navigation);
        if (navigation != null) {
            BottomNavHelper.INSTANCE.disableShiftMode(this, navigation);
            navigation.setOnNavigationItemSelectedListener(selectListener);
            navigation.setOnNavigationItemReselectedListener(reselectListener);
            // Setting the listener does not fire it for the initial item, so the home selection is
            // run directly here; restored tabs and the restored selection stay as they were. If the
            // navigation view is missing, no listener is set and no tab is shown.
            if (savedInstanceState == null) {
                selectListener.onNavigationItemSelected(navigation.getMenu().findItem(R.id.navigation_home));
            }
        }

        // Registered once for each create and unregistered in onDestroy, so each activity instance
        // owns exactly one receiver.
        registerMessageReceiver();

        // 进行自动更新检查
        com.baidu.autoupdatesdk.BDAutoUpdateSDK.cpUpdateCheck(this, new AppUpdateListener(), false);

        // Both the swipe-back layout and its gesture are turned off, so no edge swipe can close
        // the main screen.
        getSwipeBackLayout().setEnabled(false);
        getSwipeBackLayout().setEnableGesture(false);
    }

    /**
     * Maps indices 0 to 4 to home, library, design, cart and mine. Setting the selected id behaves
     * like a tap, so selectListener, or the reselect listener if that tab is current, does the
     * switch. Any other index does nothing, and any exception is printed while the tab stays as it
     * was.
     */
    public final void selectTab(int tabIndex) {
        try {
            BottomNavigationView navigation;
            switch (tabIndex) {
                case 0:
                    navigation = (BottomNavigationView) findCachedView(R.id.navigation);
                    navigation.setSelectedItemId(R.id.navigation_home);
                    break;
                case 1:
                    navigation = (BottomNavigationView) findCachedView(R.id.navigation);
                    navigation.setSelectedItemId(R.id.navigation_library);
                    break;
                case 2:
                    navigation = (BottomNavigationView) findCachedView(R.id.navigation);
                    navigation.setSelectedItemId(R.id.navigation_design);
                    break;
                case 3:
                    navigation = (BottomNavigationView) findCachedView(R.id.navigation);
                    navigation.setSelectedItemId(R.id.navigation_cart);
                    break;
                case 4:
                    navigation = (BottomNavigationView) findCachedView(R.id.navigation);
                    navigation.setSelectedItemId(R.id.navigation_mine);
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Tabs restored from saved state are taken up again under their tags; only missing ones are new.
     */
    private void initFragments() {
        // A fresh instance is built for every tab even when a restored one exists; restoredOr then
        // keeps the restored one and drops the fresh one.
        homeFragment = restoredOr("home", HomeFragment.Companion.newInstance());
        libraryFragment = restoredOr("library", LibraryFragment.Companion.newInstance());
        designFragment = restoredOr("design", DesignFragment.Companion.newInstance());
        cartFragment = restoredOr("cart", CartFragment.Companion.newInstance());
        mineFragment = restoredOr("mine", MineFragment.Companion.newInstance());
        // Only home is added eagerly. The other tabs are added lazily the first time
        // selectListener picks them.
        if (!homeFragment.isAdded()) {
            getSupportFragmentManager().beginTransaction().add(R.id.fl_container, homeFragment, "home").commit();
        }
    }

    @SuppressWarnings("unchecked")
    private <T extends Fragment> T restoredOr(String tag, T fresh) {
        Fragment restored = getSupportFragmentManager().findFragmentByTag(tag);
        return restored != null ? (T) restored : fresh;
    }


    @Override
    protected void onResume() {
        // The flag is static, so it reflects whichever MainActivity instance was the last to
        // resume or pause.
        resumed = true;
        super.onResume();
    }

    @Override
    protected void onPause() {
        resumed = false;
        super.onPause();
    }

    public static final boolean isActivityResumed() { return resumed;}

    @Override
    protected void onDestroy() {
        // Balances the registration made in onCreate; without it the local broadcast manager would
        // keep this activity alive and keep delivering to it.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(messageReceiver);
        super.onDestroy();
    }

    /*
     * 保存手机中app的下载地址
     */
    private String appUrl;

    /**
     * 更新的对话框
     */
    private Dialog updateDialog;
    private View dialogView;

    /**
     * Receives the update check result on the activity and builds a fresh dialog for it. The
     * dialog and its view are stored in fields because the close, update and download code reuse
     * them.
     */
    private final class AppUpdateListener implements com.baidu.autoupdatesdk.CPCheckUpdateCallback {

        @Override
        @SuppressLint("SetTextI18n")
        public void onCheckUpdateCallback(com.baidu.autoupdatesdk.AppUpdateInfo appUpdateInfo,
                com.baidu.autoupdatesdk.AppUpdateInfoForInstall infoForInstall) {
            // A null info means there is no update, so no dialog is built.
            if (appUpdateInfo == null) {
                return;
            }
            try {
                updateDialog = new Dialog(MainActivity.this, R.style.UpdateDialog);
                dialogView = MainActivity.this.getLayoutInflater().inflate(R.layout.dialog_update, null);
                updateDialog.setContentView(dialogView);
                // 设置布局
                Window dialogWindow = updateDialog.getWindow();
                WindowManager.LayoutParams lp = dialogWindow.getAttributes();
                // The width is 70% of the screen, truncated: a 1080 px wide screen gives
                // (int)(756.0) = 756 px.
                lp.width = (int) (ScreenUtils.getScreenWidth() * 0.7f); // 宽度
                lp.height = WindowManager.LayoutParams.WRAP_CONTENT; // 高度
                lp.gravity = Gravity.CENTER;
                dialogWindow.setAttributes(lp);
                updateDialog.show();

                TextView tvTitle = (TextView) dialogView.findViewById(R.id.tv_title);
                tvTitle.setText("是否升级到" + appUpdateInfo.getAppVersionName() + "版本?");
                TextView tvSize = (TextView) dialogView.findViewById(R.id.tv_size);
                tvSize.setText("新版本大小:" + WebUtils.formatFileSize(appUpdateInfo.getAppSize()));
                // The change log's HTML line breaks become plain newlines for the TextView.
                String release = appUpdateInfo.getAppChangeLog().replace("<br>", "\n");
                TextView tvDes = (TextView) dialogView.findViewById(R.id.tv_description);
                tvDes.setText(release);

                ImageButton close = (ImageButton) dialogView.findViewById(R.id.ib_close);
                close.setOnClickListener(new android.view.View.OnClickListener() {
                    public void onClick(View v) {
                        updateDialog.dismiss();
                    }
                });

                Button btn = (Button) dialogView.findViewById(R.id.btn_update);
                btn.setOnClickListener(new android.view.View.OnClickListener() {
                    public void onClick(View v) {
                        // The URL is stored before the permission check because a grant can arrive
                        // later through onRequestPermissionsResult and still needs it.
                        appUrl = appUpdateInfo.getAppUrl();
                        checkStoragePermission();
                    }
                });
                final TextView updateNormal = (TextView) dialogView.findViewById(R.id.updateNormal);
                updateNormal.setOnClickListener(new android.view.View.OnClickListener() {
                    public void onClick(View v) {
                        // Sends the user to the app market instead of downloading directly.
                        WebUtils.openMarket(MainActivity.this);
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * 检查存储权限
     */
    @AfterPermissionGranted(302)
    @SuppressLint("ObsoleteSdkInt")
    private void checkStoragePermission() {
        // EasyPermissions calls this method again on its own once request 302 is fully granted, so
        // the code here must stay equal to the annotation's code.
        if (EasyPermissions.hasPermissions(MainActivity.this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE)) {
            startUpdateDownload();
        } else {
            // Ask for both permissions
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                // Below API 16 neither branch acts, so a missing permission there leaves the
                // dialog waiting with no request made.
                EasyPermissions.requestPermissions(MainActivity.this, getString(R.string.permission_storage), 302,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
            }

        }
    }

    /*
    * 3秒内再次按返回键则退出应用
    */
    @Override
    public void onBackPressed() {
        try {
            // The first press, or any press at least 3000 ms after the last toast, only warns and
            // records the time. For example, presses at t=10000 and t=12000 differ by 2000 ms, so
            // the second one exits.
            if (System.currentTimeMillis() - lastBackPressTime >= 3000) {
                WebUtils.showCenterToast(this, getString(R.string.exit_app));
                lastBackPressTime = System.currentTimeMillis();
                return;
            }
            // finish() ends the activity even if a parent class's back handling would have done
            // something else.
            this.finish();
            super.onBackPressed();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 点击更新文件下载
     */
    private void startUpdateDownload() {
        try {
            // dialogView comes from the update callback; until one has run, this lookup throws and
            // the catch below only prints.
            ProgressBarUpdate pbUpdate = (ProgressBarUpdate) dialogView.findViewById(R.id.number_progress_bar);
            pbUpdate.setVisibility(android.view.View.VISIBLE);
            Button btnUpdate = (Button) dialogView.findViewById(R.id.btn_update);
            btnUpdate.setVisibility(android.view.View.GONE);
            // The file name carries the current milliseconds, so each attempt writes a new APK
            // name rather than overwriting an earlier one.
            DownloadApk downloadTask = new DownloadApk(getApplicationContext());
            final long now = TimeUtils.getNowMills();
            Logger.d(now);
            // The dialog is handed to the downloader along with the file name, so it can act on
            // the dialog once the transfer ends.
            downloadTask.download(this, appUrl, "HuaBo" + now + ".apk", true, updateDialog);
            downloadTask.setProgressListener(
                    new DownloadApk.ProgressListener() {
                        public void onProgress(float progress) {
                            ProgressBarUpdate pbUpdate = (ProgressBarUpdate) dialogView.findViewById(R.id.number_progress_bar);
                            // Progress is scaled by 100 and truncated: 0.425 is shown as 42.
                            pbUpdate.setProgress((int) (progress * 100));
                        }
                    }
            );
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // EasyPermissions dispatches the result to onPermissionsGranted or onPermissionsDenied on
        // this activity and reruns the method annotated with this request code.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        try {
            EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request 223 is handled, and only when it returns data; its "data" extra becomes the
        // share content. Every other request code, including 200 from push pages, goes to super
        // alone.
        if (requestCode == 223) {
            if (data != null) { // 需要分享
                ShareDialog.INSTANCE.showShareDialog(this, data.getStringExtra("data"));
            }
        }
    }

    public final class JPushReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Null or empty extras are ignored, and so are extras that are not JSON holding an
            // "event_params" object; that object is passed on as a string.
            if ("com.example.jpushdemo.MESSAGE_RECEIVED_ACTION".equals(intent.getAction())) {
                // Push data arrives as a JSON string in the "extras" extra.
                String extras = intent.getStringExtra("extras");
                if (extras != null && extras.length() > 0) {
                    Activity mActivity = MainActivity.this;
                    JSONObject params;
                    try {
                        params = JSONObject.parseObject(extras).getJSONObject("event_params");
                    } catch (Exception e) {
                        e.printStackTrace();
                        return;
                    }
                    if (params == null) {
                        return;
                    }
                    String data = params.toString();
                    // The page receives the event parameters as a JSON string, together with a
                    // flag that marks it as opened from a push.
                    Intent pageIntent = new Intent(mActivity, WebViewActivity.class);
                    pageIntent.putExtra("data", data);
                    pageIntent.putExtra("isJPush", true);
                    // Opened for result with code 200, which onActivityResult does not act on.
                    mActivity.startActivityForResult(pageIntent, 200);
                    mActivity.overridePendingTransition(R.anim.activity_enter_from_right, R.anim.activity_exit_to_left);
                }
            }

        }


    }

    /**
     * Uses the in-process LocalBroadcastManager, so only broadcasts sent inside this app with this
     * action reach the receiver.
     */
    private void registerMessageReceiver() {
        messageReceiver = new JPushReceiver();
        IntentFilter filter = new IntentFilter();
        filter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY);
        filter.addAction("com.example.jpushdemo.MESSAGE_RECEIVED_ACTION");
        LocalBroadcastManager.getInstance(this).registerReceiver(messageReceiver, filter);
    }



    private HashMap viewCache;

    /**
     * Denial needs no handling here: the update dialog stays open with its button, and the user
     * can tap it again.
     */
    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
    }

    @Override
    public View findCachedView(int i) {
        // The cache is created lazily on the first lookup and keeps views for the life of the
        // activity, which is valid because onCreate sets the content view only once.
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }
        View view = (View) this.viewCache.get(Integer.valueOf(i));
        // Misses are never cached, so an id that is absent now is looked up again on each call.
        if (view == null) {
            android.view.View findViewById = findViewById(i);
            if (findViewById == null) {
                return null;
            }
            view = findViewById;
            this.viewCache.put(Integer.valueOf(i), findViewById);
        }
        return view;
    }

    /**
     * Nothing is needed on a grant, because the annotated checkStoragePermission is rerun and
     * starts the download.
     */
    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
    }

}
