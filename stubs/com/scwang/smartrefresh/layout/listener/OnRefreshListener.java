package com.scwang.smartrefresh.layout.listener;

import com.scwang.smartrefresh.layout.api.RefreshLayout;

/** Stand-in: the 1.x refresh listener. */
public interface OnRefreshListener {
    void onRefresh(RefreshLayout refreshlayout);
}
