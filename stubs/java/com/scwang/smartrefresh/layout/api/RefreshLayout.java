// Stand-in for SmartRefreshLayout's RefreshLayout interface, which is not served here.
// Only the members the app calls through this type.
package com.scwang.smartrefresh.layout.api;

import android.view.View;

import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

public interface RefreshLayout {
    void setRefreshHeader(View header, int width, int height);

    void setOnRefreshListener(OnRefreshListener listener);

    void setOnLoadMoreListener(OnLoadMoreListener listener);

    void setEnableLoadMore(boolean enabled);

    void setEnableScrollContentWhenLoaded(boolean enabled);

    void setReboundDuration(int duration);

    void setNoMoreData(boolean noMoreData);

    /** Starts a refresh on the main thread, as if pulled: the refresh listener runs. */
    void autoRefresh();

    void finishRefresh();

    void finishRefresh(int delayed, boolean success);

    void finishLoadMore();

    void finishLoadMore(boolean success);

    void finishLoadMore(int delayed, boolean success, boolean noMoreData);

    void finishLoadMoreWithNoMoreData();
}
