/*
 * Stand-in for com.yqritc:recyclerview-flexibledivider (not served by any registry): the common part
 * of its two decorations, a line of the given colour and size (px) after each item of a RecyclerView
 * except the last one.
 */
package com.yqritc.recyclerviewflexibledivider;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public abstract class FlexibleDividerDecoration extends RecyclerView.ItemDecoration {

    private final Paint paint = new Paint();
    private final int size;
    /** true: below each item (a horizontal line); false: to its right (a vertical line) */
    private final boolean below;

    FlexibleDividerDecoration(Builder builder, boolean below) {
        paint.setColor(builder.color);
        paint.setStyle(Paint.Style.FILL);
        size = builder.size;
        this.below = below;
    }

    private static boolean isLast(View view, RecyclerView parent, RecyclerView.State state) {
        return parent.getChildAdapterPosition(view) == state.getItemCount() - 1;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        if (isLast(view, parent, state)) {
            outRect.set(0, 0, 0, 0);
        } else if (below) {
            outRect.set(0, 0, 0, size);
        } else {
            outRect.set(0, 0, size, 0);
        }
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if (isLast(child, parent, state)) {
                continue;
            }
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            int dx = Math.round(child.getTranslationX());
            int dy = Math.round(child.getTranslationY());
            if (below) {
                int top = child.getBottom() + params.bottomMargin + dy;
                c.drawRect(child.getLeft() + dx, top, child.getRight() + dx, top + size, paint);
            } else {
                int left = child.getRight() + params.rightMargin + dx;
                c.drawRect(left, child.getTop() + dy, left + size, child.getBottom() + dy, paint);
            }
        }
    }

    public abstract static class Builder {

        private final Context context;
        private int color;
        /**
         * If size() is never called, the width stays 0 here, so getItemOffsets reserves no space
         * and no line shows; the library falls back to a default width of 2 px.
         */
        private int size;

        Builder(Context context) {
            this.context = context;
        }

        public Builder colorResId(int colorId) {
            return color(context.getResources().getColor(colorId));
        }

        public Builder color(int color) {
            this.color = color;
            return this;
        }

        public Builder size(int size) {
            this.size = size;
            return this;
        }

        public abstract RecyclerView.ItemDecoration build();
    }
}
