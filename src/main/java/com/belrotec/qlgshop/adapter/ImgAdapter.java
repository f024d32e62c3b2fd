/*
 * Shows the image of each product of one order as thumbnails, one item per OrderProductBean, and
 * is what OrderAllAdapter puts inside its multi-product rows. It extends RecyclerView.Adapter
 * directly, so it has no empty-view row and no click handling.
 */
package com.belrotec.qlgshop.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.drawee.view.SimpleDraweeView;
import com.belrotec.qlgshop.R;
import com.belrotec.qlgshop.bean.OrderProductBean;
import com.belrotec.qlgshop.utils.FrescoUtils;

import java.util.List;

public class ImgAdapter extends RecyclerView.Adapter {

    private List<OrderProductBean> mData;


    public ImgAdapter(List<OrderProductBean> data) {
        mData = data;
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ImgHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout
                .item_img,parent,false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ImgHolder imgHolder= (ImgHolder) holder;
        FrescoUtils. setImageNet(imgHolder.sdv, mData.get(position).getImg_url());
    }

    @Override
    public int getItemCount() {
        // The count is the list size, so an empty product list shows no items at all.
        return mData.size();
    }

    class ImgHolder extends RecyclerView.ViewHolder {

        SimpleDraweeView sdv;

        public ImgHolder(View itemView) {
            super(itemView);
            sdv= (SimpleDraweeView) itemView.findViewById(R.id.sdvImg);
        }
    }
}
