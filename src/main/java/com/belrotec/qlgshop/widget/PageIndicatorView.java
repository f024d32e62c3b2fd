/*
 * Draws a horizontal row of page dots. initIndicator rebuilds one ImageView per page,
 * setSelectedPage swaps the drawables, and onPageChanged also passes the page on to the listener.
 * mSelected keeps the chosen page across rebuilds, so redrawing after more data loads keeps the
 * same dot lit.
 */
package com.belrotec.qlgshop.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.belrotec.qlgshop.R;

/**
 * PageRecyclerView 的页码圆点：每页一个圆点，当前页为 dot_foused，其余为 dot_unfoused。
 */
public class PageIndicatorView extends LinearLayout {
    /**
     * Plain pixels, not dp. Each dot gets half on each side, so neighbouring dots sit 8 px apart.
     */
    private final int dotMargin = 8;
    private int dotSize;
    private int mSelected = 0;
    private OnPageListener mListener;

    public PageIndicatorView(Context context) {
        this(context, null);
    }

    public PageIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        dotSize = getResources().getDimensionPixelSize(R.dimen.dot);
    }

    /**
     * 按页数重建圆点，仍选中当前页
     */
    public void initIndicator(int pageCount) {
        removeAllViews();
        for (int i = 0; i < pageCount; i++) {
            ImageView imageView = new ImageView(getContext());
            LayoutParams params = new LayoutParams(dotSize, dotSize);
            params.leftMargin = dotMargin / 2;
            params.rightMargin = dotMargin / 2;
            addView(imageView, params);
        }
        // If the remembered page is now past the last dot, no dot is lit.
        setSelectedPage(mSelected);
    }

    /**
     * 选中第 index 页（从0开始）的圆点
     */
    public void setSelectedPage(int index) {
        mSelected = index;
        // Loops over the existing children only. With zero pages it just stores the index.
        for (int i = 0; i < getChildCount(); i++) {
            ((ImageView) getChildAt(i)).setImageResource(i == index ? R.drawable.dot_foused : R.drawable.dot_unfoused);
        }
    }

    /**
     * 翻到了第 index 页：更新圆点并通知监听
     */
    public void onPageChanged(int index, int totalPage) {
        setSelectedPage(index);
        if (mListener != null) {
            mListener.onPageSelected(index, totalPage);
        }
    }

    public void setOnPageListener(OnPageListener listener) {
        mListener = listener;
    }

    public interface OnPageListener {
        /**
         * @param index     当前页，从0开始
         * @param totalPage 总页数（PageRecyclerView.update 给出的页数）
         */
        void onPageSelected(int index, int totalPage);
    }
}
