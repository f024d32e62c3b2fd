/*
 * Plain view holder that only wraps a given view, with no bound data or listeners of its own.
 */
package com.belrotec.qlgshop.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public class EmptyHolder extends RecyclerView.ViewHolder{


    public EmptyHolder(View itemView) {
        super(itemView);
    }

}
