/*
 * Renders orders row by row, choosing between a single-product layout and a multi-product layout
 * that nests a horizontal list of product images. The view type is derived from each order's
 * product count, and createHolder and bindViewData both branch on it, so the holder built for a
 * row is the one the bind step casts to. Both holders open the order detail screen with the order
 * id, and their delete buttons hand the order and its current position to an optional listener
 * instead of removing anything here.
 */
package com.belrotec.qlgshop.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.belrotec.qlgshop.R;
import com.belrotec.qlgshop.activity.ActivityOrderDetail;
import com.belrotec.qlgshop.bean.OrderBean;
import com.belrotec.qlgshop.bean.OrderProductBean;
import com.belrotec.qlgshop.utils.FrescoUtils;
import com.yqritc.recyclerviewflexibledivider.VerticalDividerItemDecoration;

import java.util.List;

public class YwcAdapter extends BaseRecyclerAdapter<OrderBean.ResultBean> {

    /**
     * Optional; each delete tap checks it for null, so with none set delete taps do nothing.
     */
    private OnItemClickListener<OrderBean.ResultBean> onItemClickListener;
    private final int ITEM_MUILT = 2;
    /**
     * Used to inflate the row layouts in createHolder.
     */
    private Context mContext;
    public YwcAdapter(Context context,List<OrderBean.ResultBean> data) {
        super(data);
        mContext = context;
    }

    public void setOnItemClickListener(OnItemClickListener<OrderBean.ResultBean> onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    @Override
    protected RecyclerView.ViewHolder createHolder(final ViewGroup parent, int viewType) {
        // Only ITEM_MUILT gets the multi-product layout; every other type value gets the
        // single-product layout.
        return viewType == ITEM_MUILT ? new MuiltHolder(
                LayoutInflater.from(mContext)
                        .inflate(R.layout.item_ywc_order_multi, parent, false))
                : new SingleHolder(LayoutInflater.from(mContext)
                .inflate(R.layout.item_order_ywc, parent, false));
    }

    @Override
    protected void bindViewData(RecyclerView.ViewHolder holder, int position) {
        OrderBean.ResultBean bean = mData.get(position);
        if (getItemViewType(position) == ITEM_NORMAL) {
            SingleHolder singleHolder = (SingleHolder) holder;
            // Type 1 covers product lists of exactly one product.
            OrderProductBean productBean = bean.getProductlist().get(0);
            singleHolder.tvName.setText(productBean.getGoods_title());
            // The status text is always the same success string; no field of the order is read for
            // it.
            singleHolder.tvStatus.setText(holder.itemView.getContext().getString(R.string.order_success));
            FrescoUtils.setImageNet(singleHolder.sdvImg,productBean.getImg_url());
        } else {
            MuiltHolder muiltHolder = (MuiltHolder) holder;
            // A new ImgAdapter is set on every bind so a recycled holder shows the current order's
            // products, not the previous order's.
            muiltHolder.rv.setAdapter(new ImgAdapter(bean.getProductlist()));
        }
    }

    @Override
    public int getItemViewType(int position) {
        // A zero from the base type is passed through unchanged. Otherwise the product count
        // decides: exactly one gives 1, and any other count, 0 included, gives ITEM_MUILT (2).
        return super.getItemViewType(position) == ITEM_EMPTY
                ? ITEM_EMPTY : mData.get(position).getProductlist().size() == 1 ? ITEM_NORMAL : ITEM_MUILT;
    }

    private class MuiltHolder extends RecyclerView.ViewHolder{

        RecyclerView rv;

        MuiltHolder(View itemView) {
            super(itemView);
            rv = (RecyclerView) itemView.findViewById(R.id.rv);
            // Layout manager and divider are set once per holder; adding the divider during
            // binding would stack another decoration on each rebind.
            rv.setLayoutManager(new LinearLayoutManager(itemView.getContext(), LinearLayoutManager.HORIZONTAL, false));
            rv.addItemDecoration(new VerticalDividerItemDecoration.Builder(itemView.getContext())
                    .colorResId(R.color.white).size(15).build());
            itemView.findViewById(R.id.iv_del).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                      // The position is read when tapped, so the order passed is the one now at
                      // this row.
                      if(onItemClickListener!=null) onItemClickListener.onItemClick(mData.get(getLayoutPosition()),getLayoutPosition());
                }
            });
            itemView.findViewById(R.id.v_c).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(v.getContext(),ActivityOrderDetail.class);
                    // The id is sent as a string under "orderId"; the single-product row builds
                    // the same intent.
                    intent.putExtra("orderId",String.valueOf(mData.get(getLayoutPosition()).getId()));
                    v.getContext().startActivity(intent);
                }
            });
        }
    }

    private class SingleHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        SimpleDraweeView sdvImg;
        TextView tvName;
        TextView tvStatus;
        ImageView ivDel;

        SingleHolder(View itemView) {
            super(itemView);
            sdvImg = (SimpleDraweeView) itemView.findViewById(R.id.sdvImg);
            tvName = (TextView) itemView.findViewById(R.id.tvName);
            tvStatus = (TextView) itemView.findViewById(R.id.tvStatus);
            ivDel = (ImageView) itemView.findViewById(R.id.ivDel);
            // The delete icon goes through the holder's own onClick, while a tap anywhere else on
            // the row opens the detail screen.
            ivDel.setOnClickListener(this);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(v.getContext(),ActivityOrderDetail.class);
                    intent.putExtra("orderId",String.valueOf(mData.get(getLayoutPosition()).getId()));
                    v.getContext().startActivity(intent);
                }
            });
        }

        @Override
        public void onClick(View v) {
            if(onItemClickListener!=null) onItemClickListener.onItemClick(mData.get(getLayoutPosition()),getLayoutPosition());
        }
    }
}
