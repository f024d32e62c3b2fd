/*
 * Shows favorite products in a list, each row with an image, title, sell price and struck-through
 * market price, read from the inherited mData by position. Rows are inflated from item_favorite in
 * createHolder and filled in bindViewData, and FavoriteHolder wires two clicks when it is built.
 * Tapping the delete icon hands the row's bean and position to the listener set through
 * setOnItemClickListener. Tapping anywhere else on the row opens the product detail screen.
 */
package com.belrotec.qlgshop.adapter;

import android.content.Intent;
import android.graphics.Paint;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.belrotec.qlgshop.R;
import com.belrotec.qlgshop.activity.ActivityProductDetail;
import com.belrotec.qlgshop.bean.CollectBean;
import com.belrotec.qlgshop.utils.FrescoUtils;

import java.util.List;

public class FavoriteAdapter extends BaseRecyclerAdapter<CollectBean.ResultBean>{

    /**
     * Receives delete-icon taps; it may stay null, in which case those taps do nothing.
     */
    private OnItemClickListener<CollectBean.ResultBean> onItemClickListener;

    public FavoriteAdapter(List<CollectBean.ResultBean> data) {
        super(data);
    }

    public void setOnItemClickListener(OnItemClickListener<CollectBean.ResultBean> onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    @Override
    protected RecyclerView.ViewHolder createHolder(ViewGroup parent, int viewType) {
        return new FavoriteHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_favorite,parent,false));
    }

    @Override
    protected void bindViewData(RecyclerView.ViewHolder holder, int position) {
        FavoriteHolder fHolder= (FavoriteHolder) holder;
        CollectBean.ResultBean bean = mData.get(position);
        FrescoUtils.setImageNet(fHolder.sdvImg, bean.getImg_url());
        fHolder.tvName.setText(bean.getTitle());
        // Both prices go through format strings, so product_price and order_old_price decide how
        // each amount is written.
        fHolder.tvPrice.setText(holder.itemView.getContext().getString(R.string.product_price, bean.getSell_price()));
        fHolder.tvOldPrice.setText(holder.itemView.getContext().getString(R.string.order_old_price, bean.getMarket_price()));
        // Strike-through is added to the paint flags the old price already has.
        fHolder.tvOldPrice.setPaintFlags(fHolder.tvOldPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
    }


    private class FavoriteHolder extends RecyclerView.ViewHolder{

        SimpleDraweeView sdvImg;
        TextView tvName;
        TextView tvPrice;
        TextView tvOldPrice;
        ImageView iv_del;

        FavoriteHolder(View itemView) {
            super(itemView);

            sdvImg= (SimpleDraweeView) itemView.findViewById(R.id.sdvImg);
            tvName= (TextView) itemView.findViewById(R.id.tvName);
            tvPrice= (TextView) itemView.findViewById(R.id.tvPrice);
            tvOldPrice= (TextView) itemView.findViewById(R.id.tvOldPrice);
            iv_del=(ImageView) itemView.findViewById(R.id.iv_del);


            // getLayoutPosition is read at click time, so a recycled holder reports the row it
            // currently shows, not the one it was first created for.
            iv_del.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (onItemClickListener!=null) onItemClickListener.onItemClick(mData.get
                            (getLayoutPosition()), getLayoutPosition());
                }
            });
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The detail screen gets the "productId" extra filled from getArticleid() of
                    // the tapped favorite.
                    CollectBean.ResultBean bean = mData.get(getLayoutPosition());
                    Intent intent=new Intent(v.getContext(), ActivityProductDetail.class);
                    intent.putExtra("productId", bean.getArticleid());
                    v.getContext().startActivity(intent);
                }
            });
        }
    }
}
