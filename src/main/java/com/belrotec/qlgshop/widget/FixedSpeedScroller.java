/*
 * Both startScroll overloads pass mDuration, so any duration a caller supplies is ignored and
 * every page turn takes the same time. Calling setDuration changes only scrolls that start
 * afterwards.
 */
package com.belrotec.qlgshop.widget;

import android.content.Context;
import android.view.animation.Interpolator;
import android.widget.Scroller;

/**
 * 固定时长的 Scroller，通过反射替换 ViewPager 的 mScroller，使每次翻页用时相同。
 */
public class FixedSpeedScroller extends Scroller {
    /**
     * 1000 ms until setDuration is called.
     */
    private int mDuration = 1000;

    public FixedSpeedScroller(Context context, Interpolator interpolator) {
        super(context, interpolator);
    }

    /**
     * @param duration 翻页用时（毫秒）
     */
    public void setDuration(int duration) {
        mDuration = duration;
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy) {
        super.startScroll(startX, startY, dx, dy, mDuration);
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy, int duration) {
        super.startScroll(startX, startY, dx, dy, mDuration);
    }
}
