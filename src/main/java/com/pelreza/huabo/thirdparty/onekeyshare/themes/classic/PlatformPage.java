/*
 * Shows the share items as a grid inside a dialog over the given activity and sends a tapped item
 * back to the theme. The subclass supplies the adapter, and the adapter's column count sets the
 * grid. The activity's requested orientation is read when the dialog opens and put back when it
 * closes, so a change made with the request methods lasts only while the page shows. The adapter
 * calls performClick, which closes the dialog before acting on the item.
 */
package com.pelreza.huabo.thirdparty.onekeyshare.themes.classic;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.view.View;
import android.widget.GridView;

import com.pelreza.huabo.thirdparty.onekeyshare.CustomerLogo;
import com.pelreza.huabo.thirdparty.onekeyshare.OnekeyShareThemeImpl;

import java.util.ArrayList;

import cn.sharesdk.framework.Platform;

/**
 * 分享平台页: a grid of the platforms and custom logos; the screen keeps the page's orientation
 * while it shows.
 */
public abstract class PlatformPage {
    private final OnekeyShareThemeImpl theme;
    private Activity activity;
    private ArrayList<Object> data;
    private Dialog dialog;

    public PlatformPage(OnekeyShareThemeImpl theme) {
        this.theme = theme;
    }

    public void show(Context context, ArrayList<Object> data) {
        // The context must be an Activity, or the cast throws ClassCastException; the page needs
        // the activity for the dialog and its orientation.
        this.activity = (Activity) context;
        this.data = data;
        onCreate();
    }

    public void onCreate() {
        PlatformPageAdapter adapter = newAdapter(data);
        GridView grid = new GridView(activity);
        grid.setNumColumns(adapter.getColumns());
        grid.setAdapter(adapter);
        // Captured before the dialog opens so that the dismiss listener can restore it, whatever
        // was requested in the meantime.
        final int orientation = activity.getRequestedOrientation();
        dialog = new Dialog(activity);
        dialog.setContentView(grid);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                activity.setRequestedOrientation(orientation);
            }
        });
        dialog.show();
    }

    protected void requestPortraitOrientation() {
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    protected void requestLandscapeOrientation() {
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
    }

    protected abstract PlatformPageAdapter newAdapter(ArrayList<Object> data);

    /** A platform shares through ShareSDK; a custom logo runs its listener. */
    void performClick(View view, Object item) {
        dialog.dismiss();
        // The page only receives what show() built, so any item that is neither a CustomerLogo nor
        // a Platform would fail the cast below.
        if (item instanceof CustomerLogo) {
            ((CustomerLogo) item).listener.onClick(view);
        } else {
            theme.share(activity, (Platform) item);
        }
    }
}
