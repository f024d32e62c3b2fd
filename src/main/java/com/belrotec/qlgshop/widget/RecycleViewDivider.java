/*
 * Decorates a RecyclerView with solid dividers. getItemOffsets reserves a strip of mDividerHeight
 * pixels below each item in a vertical list, or to its right otherwise, and onDraw fills that same
 * strip with mPaint's color. Both methods must agree on thickness and side, or the line would
 * overlap items or leave a gap. Every laid-out child gets a divider, the last one included.
 */
package com.belrotec.qlgshop.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.belrotec.qlgshop.R;

/**
 * 列表分割线：竖直列表画在每项下方，水平列表画在每项右侧。
 */
public class RecycleViewDivider extends RecyclerView.ItemDecoration {
    private final Paint mPaint;
    private final int mDividerHeight;
    /**
     * Compared only with LinearLayoutManager.VERTICAL; any other value is handled as a horizontal
     * list.
     */
    private final int mOrientation;

    /**
     * 默认分割线：2px，item_gray 色
     */
    public RecycleViewDivider(Context context, int orientation) {
        this(context, orientation, 2, context.getResources().getColor(R.color.item_gray));
    }

    public RecycleViewDivider(Context context, int orientation, int dividerHeight, int dividerColor) {
        mOrientation = orientation;
        mDividerHeight = dividerHeight;
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setColor(dividerColor);
        mPaint.setStyle(Paint.Style.FILL);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        if (mOrientation == LinearLayoutManager.VERTICAL) {
            // Only the bottom is inset, e.g. 2 px with the default constructor, so items stack
            // with a 2 px gap.
            outRect.set(0, 0, 0, mDividerHeight);
        } else {
            outRect.set(0, 0, mDividerHeight, 0);
        }
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        if (mOrientation == LinearLayoutManager.VERTICAL) {
            drawHorizontal(c, parent);
        } else {
            drawVertical(c, parent);
        }
    }

    /**
     * 竖直列表：每项下方一条横线
     */
    private void drawHorizontal(Canvas canvas, RecyclerView parent) {
        // The line spans the parent's width minus its padding, and its top sits just past the
        // child's bottom margin, which is where the offset from getItemOffsets begins.
        int left = parent.getPaddingLeft();
        int right = parent.getWidth() - parent.getPaddingRight();
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            int top = child.getBottom() + params.bottomMargin;
            canvas.drawRect(left, top, right, top + mDividerHeight, mPaint);
        }
    }

    /**
     * 水平列表：每项右侧一条竖线
     */
    private void drawVertical(Canvas canvas, RecyclerView parent) {
        int top = parent.getPaddingTop();
        int bottom = parent.getHeight() - parent.getPaddingBottom();
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            // The same layout turned sideways: each bar starts past the child's right margin and
            // spans the padded height.
            int left = child.getRight() + params.rightMargin;
            canvas.drawRect(left, top, left + mDividerHeight, bottom, mPaint);
        }
    }
}
