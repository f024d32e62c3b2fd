/*
 * Lists orders awaiting receipt, using one row layout for single-product orders and another that
 * shows all product images in a nested horizontal list. getItemViewType picks the layout,
 * createHolder inflates it and bindViewData casts back by the same test, so all three must agree
 * on the view types. Both layouts show shipping state from express_status: 1 means not shipped and
 * hides the express line, while any other value shows the carrier name and tracking number. Taps
 * go to an optional OnItemClickListener along with the clicked view and the layout position.
 */
package com.belrotec.qlgshop.adapter;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.belrotec.qlgshop.R;
import com.belrotec.qlgshop.bean.OrderBean;
import com.belrotec.qlgshop.bean.OrderProductBean;
import com.belrotec.qlgshop.utils.FrescoUtils;
import com.yqritc.recyclerviewflexibledivider.VerticalDividerItemDecoration;

import java.util.List;

/**
 * 待收货
 */
public class DshAdapter extends BaseRecyclerAdapter<OrderBean.ResultBean> {
    /**
     * Used for inflating single-product rows and for formatting the count string.
     */
    private Context mContext;

    /**
     * Third view type beside the base's 0 (empty) and 1 (normal).
     */
    private final int ITEM_MUILT = 2;
    private OnItemClickListener<View> onItemClickListener;

    public DshAdapter(Context context, List<OrderBean.ResultBean> data) {
        super(data);
        mContext = context;
    }

    public void setOnItemClickListener(OnItemClickListener<View> onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    @Override
    protected RecyclerView.ViewHolder createHolder(ViewGroup parent, int viewType) {
        if (viewType == ITEM_MUILT) {
            return new MuiltHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_dsh_order_multi, parent, false));
        } else {
            // Single rows inflate with the stored context, whereas multi rows inflate with the
            // parent's context.
            return new DshHolder(LayoutInflater.from(mContext).inflate(R.layout.item_order_dsh, parent, false));
        }
    }

    @Override
    public int getItemViewType(int position) {
        // The default of 1 (ITEM_NORMAL) covers product lists of size 1 only. Any other size,
        // including 0, switches to ITEM_MUILT.
        int viewType = ITEM_NORMAL;

        // Keeping the base's empty type makes onCreateViewHolder use the placeholder holder.
        if (super.getItemViewType(position) == ITEM_EMPTY) {
            viewType = ITEM_EMPTY;
        } else {
            OrderBean.ResultBean bean = mData.get(position);
            if (bean.getProductlist().size() != 1) {
                viewType = ITEM_MUILT;
            }
        }
        return viewType;
    }

    @Override
    protected void bindViewData(RecyclerView.ViewHolder holder, int position) {
        OrderBean.ResultBean bean = mData.get(position);
        if (getItemViewType(position) == ITEM_NORMAL) {
            DshHolder myHolder = (DshHolder) holder;
            // Reading index 0 is safe because ITEM_NORMAL is chosen only when the list has exactly
            // one product.
            OrderProductBean proBean = bean.getProductlist().get(0);
            myHolder.tvCount.setText(mContext.getString(R.string.order_count, proBean.getQuantity()));
            myHolder.tvName.setText(proBean.getGoods_title());
            if (bean.getExpress_status() == 1) {
                myHolder.tvStatus.setText("未发货");
                // INVISIBLE keeps the express line's space in the layout, whereas GONE would not.
                myHolder.tvExpress.setVisibility(View.INVISIBLE);
            } else {
                myHolder.tvExpress.setVisibility(View.VISIBLE);
                // The carrier name and tracking number are joined by a single space.
                myHolder.tvExpress.setText(bean.getExpress_name() + " " + bean.getExpress_no());
                myHolder.tvStatus.setText("已发货");
            }
            FrescoUtils.setImageNet(myHolder.sdvImg, proBean.getImg_url());
        } else {
            MuiltHolder myHolder = (MuiltHolder) holder;
            if (bean.getExpress_status() == 1) {
                myHolder.tv_status.setText("未发货");
                myHolder.tv_express.setVisibility(View.INVISIBLE);
            } else {
                myHolder.tv_express.setVisibility(View.VISIBLE);
                myHolder.tv_express.setText(bean.getExpress_name() + " " + bean.getExpress_no());
                myHolder.tv_status.setText("已发货");
            }
            // A fresh ImgAdapter on each bind makes a recycled holder show the current order's
            // products.
            ImgAdapter adapter = new ImgAdapter(bean.getProductlist());
            myHolder.rv.setAdapter(adapter);
        }
    }

    private class MuiltHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        RecyclerView rv;
        TextView tv_status, tv_express;

        MuiltHolder(View itemView) {
            super(itemView);
            tv_status = (TextView) itemView.findViewById(R.id.tv_status);
            tv_express = (TextView) itemView.findViewById(R.id.tv_express);
            rv = (RecyclerView) itemView.findViewById(R.id.rv);
            // Set up once per holder, so rebinding doesn't add more dividers.
            rv.setLayoutManager(new LinearLayoutManager(itemView.getContext(), LinearLayoutManager.HORIZONTAL, false));
            rv.addItemDecoration(new VerticalDividerItemDecoration.Builder(itemView.getContext())
                    .colorResId(R.color.white)
                    .size(15)
                    .build());

            // Multi rows respond only to taps on the v_c view, not to taps on the whole row.
            itemView.findViewById(R.id.v_c).setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            if (onItemClickListener != null) {
                // The position is read when the click happens, so it reflects the holder's current
                // binding.
                onItemClickListener.onItemClick(view, getLayoutPosition());
            }
        }
    }

    private class DshHolder extends RecyclerView.ViewHolder {
        SimpleDraweeView sdvImg;
        TextView tvName, tvStatus, tvCount, tvExpress;

        DshHolder(View itemView) {
            super(itemView);

            sdvImg = (SimpleDraweeView) itemView.findViewById(R.id.sdvImg);
            tvName = (TextView) itemView.findViewById(R.id.tvName);
            tvStatus = (TextView) itemView.findViewById(R.id.tvStatus);
            tvExpress = (TextView) itemView.findViewById(R.id.tvExpress);
            tvCount = (TextView) itemView.findViewById(R.id.tvCount);
            // Single rows respond to a tap anywhere on the row.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (onItemClickListener != null) {
                        onItemClickListener.onItemClick(view, getLayoutPosition());
                    }
                }
            });
        }
    }

}
