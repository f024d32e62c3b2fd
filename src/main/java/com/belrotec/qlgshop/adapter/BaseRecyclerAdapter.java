/*
 * Provides a base RecyclerView adapter in which an empty data list still shows one placeholder
 * row, inflated from item_empty, while subclasses build and bind every other row. getItemCount and
 * getItemViewType both switch on the list size, so the placeholder appears exactly when the list
 * has zero items. onBindViewHolder skips the placeholder, hands other rows to bindViewData, and
 * logs and swallows any exception thrown there.
 */
package com.belrotec.qlgshop.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.belrotec.qlgshop.R;
import com.sd.core.utils.NLog;

import java.util.List;

public abstract class BaseRecyclerAdapter<T> extends RecyclerView.Adapter{
    protected List<T> mData;
    protected final int ITEM_EMPTY = 0;
    protected final int ITEM_NORMAL = 1;

    public BaseRecyclerAdapter(List<T> data) {
        this.mData = data;
    }

    @Override
    public int getItemViewType(int position) {
        if (mData.size() == 0) {
            return ITEM_EMPTY;
        } else {
            return ITEM_NORMAL;
        }
    }

    @Override
    public int getItemCount() {
        // An empty list reports 1 so the placeholder gets a slot; a list of 3 reports 3.
        return mData.size() == 0 ? 1 : mData.size();
    }

    protected abstract RecyclerView.ViewHolder createHolder(ViewGroup parent, int viewType);

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == ITEM_EMPTY)
            return new EmptyHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_empty, parent, false));
        return createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder _holder, int position) {
        // This call dispatches to a subclass override, so subclasses that add view types still
        // have the placeholder skipped here.
        if (getItemViewType(position) != ITEM_EMPTY) {
            try {
                bindViewData(_holder, position);
            } catch (Exception e) {
                NLog.e(e);
            }
        }
    }

    protected abstract void bindViewData(RecyclerView.ViewHolder _holder,int position);
}
