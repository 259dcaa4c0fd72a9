package com.scwang.smartrefresh.layout.a;

/** Stand-in for SmartRefreshLayout's refresh layout type, as its listeners receive it. */
public interface h {
}
