/*
 * Stand-in for SmartRefreshLayout 1.0.5, not the real library: a FrameLayout around one content
 * view. Pulling down at the content's top starts a refresh, pulling up at its end a load-more;
 * a line of text shows while either runs, until the caller finishes it.
 */
package com.scwang.smartrefresh.layout;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

public class SmartRefreshLayout extends FrameLayout implements RefreshLayout {
    private OnRefreshListener refreshListener;
    private OnLoadMoreListener loadMoreListener;
    private boolean refreshing, loading;
    private float downY;
    private final int slop;
    private final TextView indicator;

    public SmartRefreshLayout(Context context) {
        this(context, null);
    }

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        slop = ViewConfiguration.get(context).getScaledTouchSlop();
        indicator = new TextView(context);
        indicator.setGravity(Gravity.CENTER);
        indicator.setPadding(0, 16, 0, 16);
        indicator.setBackgroundColor(0xFFEEEEEE);
        indicator.setTextColor(0xFF333333);
        indicator.setVisibility(GONE);
        addView(indicator, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    private View content() {
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i) != indicator) return getChildAt(i);
        }
        return null;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downY = ev.getY();
            return false;
        }
        if (ev.getActionMasked() != MotionEvent.ACTION_MOVE || refreshing || loading) return false;
        View c = content();
        float dy = ev.getY() - downY;
        return c != null && (dy > slop && !c.canScrollVertically(-1) || dy < -slop && !c.canScrollVertically(1));
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            downY = ev.getY();
            return true;
        }
        if (action == MotionEvent.ACTION_UP && !refreshing && !loading) {
            float dy = ev.getY() - downY;
            // Only the release point counts: the finger must travel more than an eighth of this
            // layout's height (over 100 px when it is 800 px tall). Unlike the library, the
            // content never follows the finger.
            int distance = getHeight() / 8;
            if (dy > distance) {
                autoRefresh();
            } else if (dy < -distance && loadMoreListener != null) {
                loading = true;
                show("正在加载...", Gravity.BOTTOM);
                loadMoreListener.onLoadMore(this);
            }
        }
        return action != MotionEvent.ACTION_CANCEL;
    }

    private void show(String text, int gravity) {
        indicator.setText(text);
        ((LayoutParams) indicator.getLayoutParams()).gravity = gravity;
        indicator.setVisibility(VISIBLE);
        indicator.bringToFront();
        indicator.requestLayout();
    }

    @Override
    public RefreshLayout setOnRefreshListener(OnRefreshListener listener) {
        refreshListener = listener;
        return this;
    }

    @Override
    public RefreshLayout setOnLoadMoreListener(OnLoadMoreListener listener) {
        loadMoreListener = listener;
        return this;
    }

    /** Starts a refresh as if pulled (the listener is called on the next loop turn). */
    @Override
    public boolean autoRefresh() {
        if (refreshing || loading) return false;
        refreshing = true;
        show("正在刷新...", Gravity.TOP);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (refreshing && refreshListener != null) refreshListener.onRefresh(SmartRefreshLayout.this);
            }
        });
        return true;
    }

    @Override
    public RefreshLayout finishRefresh() {
        // Hides the text at once, where the library first animates its header closed.
        refreshing = false;
        if (!loading) indicator.setVisibility(GONE);
        return this;
    }

    @Override
    public RefreshLayout finishLoadmore() {
        loading = false;
        if (!refreshing) indicator.setVisibility(GONE);
        return this;
    }

    @Override
    public boolean isRefreshing() {
        return refreshing;
    }

    @Override
    public boolean isLoading() {
        return loading;
    }
}
