/*
 * Downloads an APK through the system DownloadManager into the public Downloads folder, reports
 * progress to a listener, and launches the package installer on success. download stores the
 * activity and dialog, registers a downloads-provider observer and a completion receiver, and
 * enqueues the request. Each observer change schedules a two-second poll on a single-thread
 * scheduler, whose byte counts reach the listener through a Handler. The completion broadcast
 * reads the final status to either install or report failure, and stopPolling then removes the
 * receiver, the observer, the scheduler and any queued messages.
 */
package com.pelreza.huabo.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.FileProvider;
import android.widget.Toast;

import com.orhanobut.logger.Logger;
import com.pelreza.huabo.R;

import java.io.File;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class DownloadApk {

    private Activity activity;
    private Context context;
    private Dialog progressDialog;
    private DownloadObserver downloadObserver;
    /**
     * Chooses the request code used to start the installer: 111 when true, 112 when false.
     */
    private boolean requestCodeFlag;
    private DownloadManager downloadManager;
    /**
     * Holds the id returned by enqueue. Every status and progress query filters on it, so it is
     * meaningful only after download has run.
     */
    private long downloadId;
    private String fileName;

    /**
     * Created with no explicit looper, so messages run on the thread that constructed this object,
     * and that thread must have a looper.
     */
    @SuppressLint("HandlerLeak")
    private Handler progressHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (progressListener != null) {
                int what = msg.what;
                /*1.下载中/*/
                if (1 == what) {
                    // arg1 holds bytes downloaded and arg2 the total size, both from
                    // queryProgress. The -1 defaults and an unknown total of zero or less are
                    // dropped, so the division never divides by zero. For example, 512000 of
                    // 2048000 bytes reports 0.25.
                    if (msg.arg1 < 0 || msg.arg2 <= 0) {
                        return;
                    }
                    /*大于等于0的时候显示出来*/
                    if (msg.arg1 >= 0 && msg.arg2 > 0) {
                        progressListener.onProgress((float) msg.arg1 / msg.arg2);
                    }
                }
            }
        }
    };
    private BroadcastReceiver completeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The broadcast arrives for any completed download, but onDownloadChanged queries only
            // downloadId. Other downloads' completions therefore just reread this download's
            // status.
            Logger.d("检测状态");
            onDownloadChanged();
        }
    };

    private ProgressListener progressListener;
    private ScheduledExecutorService scheduler;
    private final static boolean assertionsDisabled;

    static {
        assertionsDisabled = true;
    }

    public DownloadApk(Context context) {
        this.context = context;
    }

    private Runnable progressPoller = new Runnable() {
        @Override
        public void run() {
            pollProgress();
        }
    };

    /**
     * 下载apk文件
     *
     * @param downloadUrl  下载链接
     * @param setTitle     文件名称
     * @param requestCode  请求码
     * @param progressBarProgress 下载进度对话框
     */
    public void download(Activity activity, String downloadUrl, String setTitle,
                         boolean requestCode, final Dialog progressBarProgress) {

        // The activity must be stored before registerObserver runs below, because that method
        // reads the activity's content resolver.
        this.activity = activity;
        this.requestCodeFlag = requestCode;
        progressDialog = progressBarProgress;

        Logger.d(setTitle);
        //创建下载任务,downloadUrl就是下载链接
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(downloadUrl));
        //漫游时不允许下载
        request.setAllowedOverRoaming(false);
        //设置通知栏可见
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE);
        //设置通知栏的标题，如果不设置，默认使用文件名
        request.setTitle(context.getString(R.string.app_name));
        request.setDescription(context.getString(R.string.down_hint));
        request.setVisibleInDownloadsUi(true);

        // The title also becomes the file name in the public Downloads directory.
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, setTitle);

        // Kept so installApk can rebuild the same Downloads path once the download completes.
        fileName = setTitle;
        //获取下载管理器
        downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);

        // Constructing the observer also creates the scheduler that polling needs. The observer is
        // registered before enqueue so no change notification from the new download is missed, and
        // the completion receiver is registered right after enqueue.
        downloadObserver = new DownloadObserver();
        registerObserver();

        //将下载请求加入下载队列
        if (!assertionsDisabled && downloadManager == null) {
            throw new AssertionError();
        }
        //加入下载队列后会给该任务返回一个long型的id，通过该id可以取消任务，重启任务、获取下载的文件等等
        downloadId = downloadManager.enqueue(request);

        //注册广播接收者，监听下载状态
        context.registerReceiver(completeReceiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
    }

    private void onDownloadChanged() {
        DownloadManager.Query query = new DownloadManager.Query();
        query.setFilterById(downloadId);
        Cursor cursor = downloadManager.query(query);
        // Paused, pending and running need no action here, because progress comes from polling.
        // Only success and failure end the watch, and a missing row does nothing.
        if (cursor.moveToFirst()) {
            int status = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
            switch (status) {
                case DownloadManager.STATUS_PAUSED:
                    break;
                case DownloadManager.STATUS_PENDING:
                    break;
                case DownloadManager.STATUS_RUNNING:
                    break;
                case DownloadManager.STATUS_SUCCESSFUL:
                    // On success, stopPolling runs and clears queued progress messages before the
                    // listener gets exactly 1.0 and the installer starts.
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }
                    stopPolling();
                    if (progressListener != null) {
                        progressListener.onProgress(1);
                    }
                    installApk();
                    break;
                case DownloadManager.STATUS_FAILED:
                    // On failure, watching stops and a short toast is shown, with no listener
                    // call.
                    stopPolling();
                    Toast.makeText(context, "下载失败", Toast.LENGTH_SHORT).show();
                    break;
            }
        }
        cursor.close();
    }

    private void installApk() {

        // The catch below logs any failure, including a FileProvider authority or path that does
        // not resolve, instead of crashing.
        try {
            //查找apk文件
            File apkFile = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), fileName);

            Logger.d(apkFile.toString());

            Intent install = new Intent(Intent.ACTION_VIEW);
            install.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            // From Android 7.0, a file URI cannot be handed to another app, so a FileProvider
            // content URI is used with read permission granted. The authority string must match
            // the app's declared provider.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                // Android 7.0之后获取uri要用contentProvider
                Uri uri = FileProvider.getUriForFile(context, "com.pelreza.huabo.fileprovider", apkFile);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    install.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }
                install.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                Logger.d(uri);
                install.setDataAndType(uri, "application/vnd.android.package-archive");
            } else {
                install.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
            }

            // Starts the installer only when some activity can handle the intent; otherwise
            // nothing happens and no message is shown. The result returns to the activity's
            // onActivityResult with code 111 or 112.
            if (install.resolveActivity(context.getPackageManager()) != null) {
                if (requestCodeFlag) {
                    activity.startActivityForResult(install, 111);
                } else {
                    activity.startActivityForResult(install, 112);
                }
            }
        } catch (Exception e) {
            Logger.e(e.getMessage());
            e.printStackTrace();
        }

    }

    private void pollProgress() {
        // Sends message what 1 with bytes so far as arg1, total size as arg2 and the status boxed
        // as obj. The handler reads only arg1 and arg2.
        int[] bytesAndStatus = queryProgress(downloadId);
        progressHandler.sendMessage(progressHandler.obtainMessage(1, bytesAndStatus[0], bytesAndStatus[1],
                bytesAndStatus[2]));
    }

    private int[] queryProgress(long downloadId) {
        // Both byte counts stay at -1 when the cursor is null or empty, and the handler then drops
        // the update.
        int[] bytesAndStatus = new int[]{-1, -1, 0};
        DownloadManager.Query query = new DownloadManager.Query().setFilterById(downloadId);
        Cursor c = null;
        try {
            c = downloadManager.query(query);
            if (c != null && c.moveToFirst()) {
                bytesAndStatus[0] = c.getInt(c.getColumnIndexOrThrow(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
                bytesAndStatus[1] = c.getInt(c.getColumnIndexOrThrow(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
                bytesAndStatus[2] = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS));
            }
        } finally {
            // Closing in finally releases the cursor even when getColumnIndexOrThrow throws for a
            // missing column.
            if (c != null) {
                c.close();
            }
        }
        return bytesAndStatus;
    }

    private void registerObserver() {
        if (downloadObserver != null) {
            ContentResolver resolver = activity.getContentResolver();
            // Passing true includes descendant URIs, so a change to any row under this URI
            // triggers onChange.
            resolver.registerContentObserver(Uri.parse("content://downloads/my_downloads"), true,
                    downloadObserver);
        }
    }

    private class DownloadObserver extends ContentObserver {

        DownloadObserver() {
            // Passing progressHandler delivers onChange on that handler's thread. The constructor
            // also creates the single-thread scheduler that onChange uses.
            super(progressHandler);

            scheduler = Executors.newSingleThreadScheduledExecutor();
        }

        @Override
        public void onChange(boolean selfChange) {
            try {
                if (scheduler != null && progressPoller != null) {
                    // Each change schedules progressPoller at once and then every two seconds on
                    // the scheduler thread. It keeps repeating until stopPolling shuts the
                    // scheduler down, which cancels periodic tasks.
                    scheduler.scheduleAtFixedRate(
                            progressPoller, 0L, 2L, TimeUnit.SECONDS);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Ends the watching of a download that has ended: its broadcast, its observer and its polling.
     */
    private void stopPolling() {
        // Unregistering a receiver that is not registered throws IllegalArgumentException, so this
        // must run only once per download.
        context.unregisterReceiver(completeReceiver);
        activity.getContentResolver().unregisterContentObserver(downloadObserver);
        if (scheduler != null && !scheduler.isShutdown()) {
            scheduler.shutdown();
        }
        if (progressHandler != null) {
            // A null token removes every message already queued, so no stale progress waiting in
            // the queue reaches the listener.
            progressHandler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * May be set at any time. Until then, progress messages and the final 1.0 are dropped, because
     * both paths skip a null listener.
     */
    public void setProgressListener(ProgressListener progressListener) {
        this.progressListener = progressListener;
    }

    public interface ProgressListener {

        /**
         * progress runs from 0 to 1 as bytes so far divided by the total size. Exactly 1 is sent
         * on success.
         */
        void onProgress(float progress);
    }
}
