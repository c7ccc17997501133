package com.scwang.smartrefresh.layout.api;

/** Stand-in: the 1.x name of the served 2.x interface. */
public interface RefreshLayout extends com.scwang.smart.refresh.layout.api.RefreshLayout {
}
