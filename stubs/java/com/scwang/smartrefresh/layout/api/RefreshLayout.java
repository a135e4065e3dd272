// Stand-in for SmartRefreshLayout's com.scwang.smartrefresh.layout.api.RefreshLayout, written from this
// app's calls on the gallery screens' pull-to-refresh container (SmartRefreshLayout in the layouts).
package com.scwang.smartrefresh.layout.api;

import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

public interface RefreshLayout {
    void setOnRefreshListener(OnRefreshListener listener);

    void setOnLoadMoreListener(OnLoadMoreListener listener);

    void setEnableLoadMore(boolean enabled);

    void autoRefresh();

    void finishRefresh();

    void finishRefresh(boolean success);

    void finishLoadMore();

    void finishLoadMoreWithNoMoreData();
}
