/*
 * Stand-in for com.yqritc:recyclerview-flexibledivider (not served by any registry):
 * VerticalDividerItemDecoration, a vertical line to the right of each item (see FlexibleDividerDecoration).
 */
package com.yqritc.recyclerviewflexibledivider;

import android.content.Context;
import android.support.v7.widget.RecyclerView;

public class VerticalDividerItemDecoration extends FlexibleDividerDecoration {

    private VerticalDividerItemDecoration(Builder builder) {
        super(builder, false);
    }

    public static class Builder extends FlexibleDividerDecoration.Builder {

        public Builder(Context context) {
            super(context);
        }

        @Override
        public RecyclerView.ItemDecoration build() {
            return new VerticalDividerItemDecoration(this);
        }
    }
}
