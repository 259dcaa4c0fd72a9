/*
 * Base screen for swipe-back activities. It keeps a lazily filled id-to-view cache, hides the soft
 * keyboard on pause and listens on an "ExitApp" broadcast channel. Each instance registers its
 * receiver in onCreate and unregisters it in onDestroy, so every screen that is still alive hears
 * sendExitBroadcast.
 */
package com.pelreza.huabo.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;

import com.blankj.utilcode.util.KeyboardUtils;
import com.pelreza.huabo.MainActivity;
import com.pelreza.huabo.R;

import java.util.HashMap;

public class BaseActivity extends me.imid.swipebacklayout.lib.app.SwipeBackActivity {
    /**
     * Maps view ids to views. findCachedView creates it on the first lookup.
     */
    private HashMap viewCache;
    // On "ExitApp": the main screen switches to the sent index, every other screen closes
    private final BroadcastReceiver exitReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (BaseActivity.this instanceof MainActivity) {
                // The index is -1 when the sender put no "index" extra.
                int index = intent.getIntExtra("index", -1);
                ((MainActivity) BaseActivity.this).selectTab(index);
            } else {
                BaseActivity.this.finish();
            }
        }
    };
    
    /**
     * Every live screen that registered the receiver gets this broadcast, including the caller
     * itself. All of them finish except the main screen, which switches to selectIndex.
     */
    public final void sendExitBroadcast(int selectIndex) {
        Intent intent = new Intent();
        intent.setAction("ExitApp");
        intent.putExtra("index", selectIndex);
        sendBroadcast(intent);
    }
    
    public final void finishWithAnimation() {
        finish();
        overridePendingTransition(R.anim.activity_enter_from_left, R.anim.activity_exit_to_right);
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A registration failure is only logged, and that screen then ignores exit broadcasts.
        try {
            IntentFilter filter = new IntentFilter();
            filter.addAction("ExitApp");
            registerReceiver(exitReceiver, filter);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // This pairs with the registration in onCreate. Without it the receiver would outlive the
        // activity.
        unregisterReceiver(exitReceiver);
    }
    
    /**
     * The first call for an id searches the layout and stores the result. Later calls return the
     * stored view without searching again.
     */
    public View findCachedView(int id) {
        if (viewCache == null) {
            viewCache = new HashMap<>();
        }
        View view = (View) viewCache.get(id);
        if (view == null) {
            view = findViewById(id);
            viewCache.put(id, view);
        }
        return view;
    }
    
    @Override
    protected void onPause() {
        // Hides the soft keyboard before pausing so that it does not stay open over the next
        // screen.
        KeyboardUtils.hideSoftInput(this);
        super.onPause();
    }
}
