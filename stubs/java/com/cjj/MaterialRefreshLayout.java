/*
 * Stand-in for com.cjj:materialrefeshlayout (not served by any registry): MaterialRefreshLayout, a
 * FrameLayout around a list (its first child) that adds pull-to-refresh and load-more.
 * - Pull down while the list is at its top: the list follows the finger (at half speed); releasing
 *   after a pull of at least 64dp shows a progress indicator at the top and calls onRefresh once,
 *   until finishRefresh().
 * - Load-more (on unless setLoadMore(false)): when the list is at its end and the finger moves up,
 *   or a RecyclerView child scrolls down to its end, a progress indicator shows at the bottom and
 *   onRefreshLoadMore is called once, until finishRefreshLoadMore().
 */
package com.cjj;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

public class MaterialRefreshLayout extends FrameLayout {

    private final int touchSlop;
    private final float refreshDistance;
    private final ProgressBar headerProgress;
    private final ProgressBar footerProgress;
    private MaterialRefreshListener refreshListener;
    private boolean isLoadMore = true;
    private boolean isRefreshing;
    private boolean isLoadingMore;
    private float downY;

    public MaterialRefreshLayout(Context context) {
        this(context, null);
    }

    public MaterialRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        refreshDistance = 64 * context.getResources().getDisplayMetrics().density;
        headerProgress = new ProgressBar(context);
        headerProgress.setVisibility(GONE);
        footerProgress = new ProgressBar(context);
        footerProgress.setVisibility(GONE);
    }

    public void setLoadMore(boolean isLoadMore) {
        this.isLoadMore = isLoadMore;
    }

    public void setMaterialRefreshListener(MaterialRefreshListener refreshListener) {
        this.refreshListener = refreshListener;
    }

    public void finishRefresh() {
        isRefreshing = false;
        headerProgress.setVisibility(GONE);
    }

    public void finishRefreshLoadMore() {
        isLoadingMore = false;
        footerProgress.setVisibility(GONE);
    }

    /** The list: the first child from the layout (the indicators are added after it). */
    private View getTarget() {
        return getChildAt(0);
    }

    private boolean canChildScrollUp() {
        return getTarget().canScrollVertically(-1);
    }

    private boolean canChildScrollDown() {
        return getTarget().canScrollVertically(1);
    }

    private void showIndicator(ProgressBar progress, int gravity) {
        if (progress.getParent() == null) {
            addView(progress, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                    gravity | Gravity.CENTER_HORIZONTAL));
        }
        progress.setVisibility(VISIBLE);
    }

    private void startRefresh() {
        isRefreshing = true;
        showIndicator(headerProgress, Gravity.TOP);
        refreshListener.onRefresh(this);
    }

    private void startLoadMore() {
        isLoadingMore = true;
        showIndicator(footerProgress, Gravity.BOTTOM);
        refreshListener.onRefreshLoadMore(this);
    }

    private boolean canLoadMore() {
        return isLoadMore && !isLoadingMore && !isRefreshing;
    }

    @Override
    public void onViewAdded(View child) {
        super.onViewAdded(child);
        // A list scrolled (or flung) down to its last item asks for more.
        if (child instanceof RecyclerView) {
            ((RecyclerView) child).addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    if (dy > 0 && !recyclerView.canScrollVertically(1) && canLoadMore()) {
                        startLoadMore();
                    }
                }
            });
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getY() - downY;
                if (dy > touchSlop && !isRefreshing && !canChildScrollUp()) {
                    // Pull down at the top: take the gesture over.
                    return true;
                }
                if (dy < -touchSlop && !canChildScrollDown() && canLoadMore()) {
                    // Finger moves up at the end of the list: the list keeps the gesture.
                    startLoadMore();
                }
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        View target = getTarget();
        float pullDistance = Math.max(0, ev.getY() - downY);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Reached only when the list did not take the touch; keep the gesture for a pull.
                downY = ev.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!isRefreshing && !canChildScrollUp()) {
                    target.setTranslationY(pullDistance / 2);
                }
                return true;
            case MotionEvent.ACTION_UP:
                target.setTranslationY(0);
                if (pullDistance >= refreshDistance && !isRefreshing && !canChildScrollUp()) {
                    startRefresh();
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                target.setTranslationY(0);
                return true;
        }
        return super.onTouchEvent(ev);
    }
}
