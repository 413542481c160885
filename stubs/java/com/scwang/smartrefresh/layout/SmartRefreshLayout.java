// Stand-in for SmartRefreshLayout, which is not served here. Written from the app's callers:
// a vertical layout around one content view, with an optional header shown while refreshing.
// Pulling down while the content is at its top refreshes; pulling up while it is at its end loads
// more (when load-more is on and there is more data). autoRefresh() starts a refresh on the main
// thread. Refresh and load-more stay "running" until the app finishes them.
package com.scwang.smartrefresh.layout;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

public class SmartRefreshLayout extends LinearLayout implements RefreshLayout {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final float pullDistance;
    private View header;
    private OnRefreshListener onRefreshListener;
    private OnLoadMoreListener onLoadMoreListener;
    private boolean enableRefresh = true;
    private boolean enableLoadMore = true;
    private boolean noMoreData;
    private boolean refreshing;
    private boolean loading;
    private float downY;

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        pullDistance = 48 * context.getResources().getDisplayMetrics().density;
    }

    /**
     * This stub takes any View and only shows or hides it; SmartRefreshLayout takes a
     * RefreshHeader and moves it with the drag.
     */
    @Override
    public void setRefreshHeader(View header, int width, int height) {
        if (this.header != null) {
            removeView(this.header);
        }
        this.header = header;
        header.setVisibility(refreshing ? VISIBLE : GONE);
        addView(header, 0, new LayoutParams(width, height));
    }

    @Override
    public void setOnRefreshListener(OnRefreshListener listener) {
        onRefreshListener = listener;
    }

    @Override
    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        onLoadMoreListener = listener;
    }

    public void setEnableRefresh(boolean enabled) {
        enableRefresh = enabled;
    }

    @Override
    public void setEnableLoadMore(boolean enabled) {
        enableLoadMore = enabled;
    }

    /** No load-more footer covers the content here, so there is nothing to scroll into view. */
    @Override
    public void setEnableScrollContentWhenLoaded(boolean enabled) {
    }

    /** No rebound animation here. */
    @Override
    public void setReboundDuration(int duration) {
    }

    /** No over-scroll bounce here. */
    public void setEnableOverScrollDrag(boolean enabled) {
    }

    /** No drag animation here. */
    public void setDragRate(float rate) {
    }

    @Override
    public void setNoMoreData(boolean noMoreData) {
        this.noMoreData = noMoreData;
    }

    /**
     * The refresh starts at once on the next main-loop turn, with no header pull animation as in
     * SmartRefreshLayout.
     */
    @Override
    public void autoRefresh() {
        handler.post(this::startRefresh);
    }

    private void startRefresh() {
        if (refreshing || loading) return;
        refreshing = true;
        noMoreData = false;
        if (header != null) header.setVisibility(VISIBLE);
        if (onRefreshListener != null) onRefreshListener.onRefresh(this);
    }

    private void startLoadMore() {
        if (refreshing || loading || noMoreData || !enableLoadMore) return;
        loading = true;
        if (onLoadMoreListener != null) onLoadMoreListener.onLoadMore(this);
    }

    @Override
    public void finishRefresh() {
        refreshing = false;
        if (header != null) header.setVisibility(GONE);
    }

    @Override
    public void finishRefresh(int delayed, boolean success) {
        // The success flag is ignored, so a failed refresh looks like a successful one;
        // SmartRefreshLayout hands the flag to the header to show.
        handler.postDelayed(this::finishRefresh, delayed);
    }

    @Override
    public void finishLoadMore() {
        loading = false;
    }

    /**
     * The success flag is ignored here, unlike SmartRefreshLayout, which lets the footer show a
     * failed load.
     */
    @Override
    public void finishLoadMore(boolean success) {
        loading = false;
    }

    @Override
    public void finishLoadMore(int delayed, boolean success, final boolean noMoreData) {
        handler.postDelayed(() -> {
            loading = false;
            if (noMoreData) this.noMoreData = true;
        }, delayed);
    }

    @Override
    public void finishLoadMoreWithNoMoreData() {
        loading = false;
        noMoreData = true;
    }

    private View content() {
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i) != header) return getChildAt(i);
        }
        return null;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downY = ev.getY();
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE) {
            float dy = ev.getY() - downY;
            View content = content();
            if (content == null) return false;
            if (dy > pullDistance / 4 && enableRefresh && !content.canScrollVertically(-1)) return true;
            if (dy < -pullDistance / 4 && enableLoadMore && !noMoreData && !content.canScrollVertically(1)) return true;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_UP) {
            float dy = ev.getY() - downY;
            if (dy >= pullDistance && enableRefresh) {
                startRefresh();
            } else if (dy <= -pullDistance) {
                // Load-more starts only when a pull up is released; SmartRefreshLayout by default
                // also starts it as soon as the content scrolls to its end.
                startLoadMore();
            }
        }
        return true;
    }
}
