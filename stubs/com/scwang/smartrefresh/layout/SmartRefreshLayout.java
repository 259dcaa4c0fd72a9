package com.scwang.smartrefresh.layout;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;

import com.scwang.smartrefresh.layout.api.RefreshLayout;

/**
 * Stand-in for SmartRefreshLayout 1.x under the names its callers use, handing on to the support
 * library's SwipeRefreshLayout: pulling down refreshes, setEnabled turns pulling on and off.
 */
public class SmartRefreshLayout extends SwipeRefreshLayout implements RefreshLayout {

    public SmartRefreshLayout(Context context) {
        super(context);
    }

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Pull-up loading: SwipeRefreshLayout has none, so there is nothing to turn on or off. */
    public SmartRefreshLayout setEnableLoadMore(boolean enableLoadMore) {
        return this;
    }

    /** Sets the refresh listener. */
    public SmartRefreshLayout setOnRefreshListener(
            final com.scwang.smartrefresh.layout.listener.OnRefreshListener listener) {
        setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh() {
                listener.onRefresh(SmartRefreshLayout.this);
            }
        });
        return this;
    }

    /** Ends the refresh. */
    public SmartRefreshLayout finishRefresh() {
        // The spinner stops at once, whereas SmartRefreshLayout's finishRefresh keeps the header
        // shown briefly first.
        setRefreshing(false);
        return this;
    }
}
