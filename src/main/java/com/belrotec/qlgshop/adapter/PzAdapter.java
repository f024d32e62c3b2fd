/*
 * Shows an order's voucher images in a RecyclerView, one image per entry of the voucher list
 * passed in. Each row reuses the item_hdfk layout with its delete view hidden. Images load
 * asynchronously through the shared ImageLoader, with placeholders for loading and for failure.
 * Taps on an image go to the optional listener together with the row's layout position.
 */
package com.belrotec.qlgshop.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.belrotec.qlgshop.R;
import com.belrotec.qlgshop.bean.OrderBean;

import java.util.List;

/**
 * 凭证适配器
 */

public class PzAdapter extends RecyclerView.Adapter {
    /**
     * This is the list passed to the constructor, kept by reference, so the row count follows
     * whatever the caller puts in it.
     */
    private List<OrderBean.ResultBean.VoucherlistBean> mData;
    private OnItemClickListener<View> onItemClickListener;

    public void setOnItemClickListener(OnItemClickListener<View> onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public PzAdapter(List<OrderBean.ResultBean.VoucherlistBean> data) {
        mData = data;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ImgHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_hdfk, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ImgHolder imgHolder = (ImgHolder) holder;
        // The display options are rebuilt on every bind. The loading and failure drawables fill
        // the view until the voucher image arrives or cannot be loaded.
        DisplayImageOptions options = new DisplayImageOptions.Builder().showImageOnLoading(R.mipmap.loading)
                .showImageOnFail(R.mipmap.fail)
                .build();
        ImageLoader.getInstance().displayImage(mData.get(position).getVoucherimg(), imgHolder.iv_img, options);
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    class ImgHolder extends RecyclerView.ViewHolder {
        private ImageView iv_img;

        ImgHolder(View itemView) {
            super(itemView);
            iv_img = itemView.findViewById(R.id.iv_img);
            // The listener is set once per holder and reads the position at click time, so a
            // recycled holder reports its current row rather than the row it was first bound to.
            iv_img.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onItemClickListener != null) {
                        onItemClickListener.onItemClick(v, getLayoutPosition());
                    }
                }
            });
            // The layout includes a delete control that this list does not use, so it is hidden
            // when the holder is created.
            itemView.findViewById(R.id.tv_del).setVisibility(View.GONE);
        }
    }
}
