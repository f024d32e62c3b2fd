/*
 * Stand-in for com.yqritc:recyclerview-flexibledivider (not served by any registry):
 * HorizontalDividerItemDecoration, a horizontal line below each item (see FlexibleDividerDecoration).
 */
package com.yqritc.recyclerviewflexibledivider;

import android.content.Context;
import android.support.v7.widget.RecyclerView;

public class HorizontalDividerItemDecoration extends FlexibleDividerDecoration {

    private HorizontalDividerItemDecoration(Builder builder) {
        super(builder, true);
    }

    public static class Builder extends FlexibleDividerDecoration.Builder {

        public Builder(Context context) {
            super(context);
        }

        @Override
        public RecyclerView.ItemDecoration build() {
            return new HorizontalDividerItemDecoration(this);
        }
    }
}
