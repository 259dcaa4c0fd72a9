package com.scwang.smartrefresh.layout.api;

/** Stand-in for SmartRefreshLayout's refresh layout type, as its listeners receive it. */
public interface RefreshLayout {
}
