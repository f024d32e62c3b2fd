/*
 * Shows orders in one list with two row layouts: an order with exactly one product gets a detailed
 * row, any other order gets a strip of product thumbnails plus totals. getItemViewType decides the
 * type from the product count, createHolder inflates the matching layout, and bindViewData
 * branches on the same type, so the three must agree or the holder casts fail. Both row kinds set
 * status text, colour and pay controls from status, payment_status and express_status. Taps are
 * forwarded to the listener with the clicked view and its position.
 */
package com.belrotec.qlgshop.adapter;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.belrotec.qlgshop.R;
import com.belrotec.qlgshop.bean.OrderBean;
import com.belrotec.qlgshop.bean.OrderProductBean;
import com.belrotec.qlgshop.utils.FrescoUtils;
import com.sd.core.utils.NLog;
import com.yqritc.recyclerviewflexibledivider.VerticalDividerItemDecoration;

import java.util.List;

public class OrderAllAdapter extends BaseRecyclerAdapter<OrderBean.ResultBean>{

    /**
     * View type for orders with zero or several products; single-product rows use the inherited
     * ITEM_NORMAL.
     */
    private final int ITEM_MUILTI=2;

    /**
     * Receives the clicked view rather than a bean, so the caller looks up the order by position
     * itself.
     */
    private OnItemClickListener<View> onItemClickListener;


    public OrderAllAdapter(List<OrderBean.ResultBean> data) {
        super(data);
    }

    public void setOnItemClickListener(OnItemClickListener<View> onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    @Override
    protected RecyclerView.ViewHolder createHolder(ViewGroup parent, int viewType) {

        LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        // Any view type other than 2 gets the single-product layout.
        return viewType==ITEM_MUILTI?new MuiltHolder(inflater.inflate(R.layout
                .item_order_all_multi,parent,false)):new SingleHolder(inflater.inflate(R.layout.item_order_all_single,parent,
                false));
    }

    @Override
    protected void bindViewData(RecyclerView.ViewHolder holder, int position) {
        Context context = holder.itemView.getContext();
        OrderBean.ResultBean bean=mData.get(position);

        // view type 1: order with a single product
        if (getItemViewType(position)==ITEM_NORMAL){
            // On any failure the error is logged and the row is left partly bound.
            try{
                SingleHolder sHolder= (SingleHolder) holder;
                // get(0) is valid here because getItemViewType returns ITEM_NORMAL only when the
                // list has exactly one product.
                OrderProductBean productBean = bean.getProductlist().get(0);
                sHolder.tv_name.setText(productBean.getGoods_title());
                sHolder.tv_count.setText(holder.itemView.getContext().getString(R.string.order_count, productBean.getQuantity()));
                sHolder.tv_price.setText(holder.itemView.getContext().getString(R.string.product_price, productBean.getReal_price()));
                FrescoUtils.setImageNet(sHolder.sdv, productBean.getImg_url());
                // Status 3 is checked first and wins over payment status: the row shows
                // order_success in red and hides the pay button.
                if (bean.getStatus()==3){
                    sHolder.tv_fukuan.setVisibility(View.GONE);
                    sHolder.tv_status.setText(holder.itemView.getContext().getString(R.string.order_success));
                    sHolder.tv_status.setTextColor(context.getResources().getColor(R.color.red));
                }else if (bean.getPayment_status()==2) {
                    sHolder.tv_fukuan.setVisibility(View.GONE);
                    if (bean.getExpress_status()==1) {
                        sHolder.tv_status.setText("未发货");
                    }else{
                        sHolder.tv_status.setText("已发货");
                    }
                    sHolder.tv_status.setTextColor(context.getResources().getColor(R.color.body_red));
                }else{
                    // Every other combination shows 待付款 and makes the pay button visible again;
                    // each branch sets visibility explicitly because holders are reused between
                    // rows.
                    sHolder.tv_status.setText("待付款");
                    sHolder.tv_status.setTextColor(context.getResources().getColor(R.color.body_red));
                    sHolder.tv_fukuan.setVisibility(View.VISIBLE);
                }

            }catch (Exception e){
                NLog.e(e);
            }
        }else{
            MuiltHolder muiltiHolder= (MuiltHolder) holder;
            // A new ImgAdapter is attached on every bind, so the thumbnail strip always reflects
            // this order's own product list.
            muiltiHolder.rv.setAdapter(new ImgAdapter(bean.getProductlist()));
            // Example: two products with quantities 2 and 3 give a total count of 5; an empty list
            // gives 0.
            int count = 0;
            for (OrderProductBean productBean :bean.getProductlist()) {
                count += productBean.getQuantity();
            }
            muiltiHolder.tv_count.setText(holder.itemView.getContext().getString(R
                    .string.order_total_count, count));
            // The total price uses the order's real amount rather than a sum of product prices.
            muiltiHolder.tv_price.setText(holder.itemView.getContext().getString(R.string.order_total_price, bean
                    .getReal_amount()));
            // Same status rules as the single row, but here the unpaid case hides tvStatus and
            // shows the ll_unpay group instead.
            if (bean.getStatus()==3){
                muiltiHolder.tvStatus.setVisibility(View.VISIBLE);
                muiltiHolder.ll_unpay.setVisibility(View.GONE);
                muiltiHolder.tvStatus.setText(holder.itemView.getContext().getString(R.string.order_success));
                muiltiHolder.tvStatus.setTextColor(context.getResources().getColor(R.color.red));
            }else if (bean.getPayment_status()==2){
                muiltiHolder.tvStatus.setVisibility(View.VISIBLE);
                muiltiHolder.ll_unpay.setVisibility(View.GONE);
                if (bean.getExpress_status()==1) {
                    muiltiHolder.tvStatus.setText("未发货");
                }else{
                    muiltiHolder.tvStatus.setText("已发货");
                }
                muiltiHolder.tvStatus.setTextColor(context.getResources().getColor(R.color.body_red));
            }else{
                muiltiHolder.tvStatus.setVisibility(View.GONE);
                muiltiHolder.ll_unpay.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public int getItemViewType(int position) {
        int type = super.getItemViewType(position);
        // 0 is the empty view type; other rows are single (1) or multi-product (2)
        if (type!=ITEM_EMPTY) {
            // Reaching this line means the base type was not the empty one, so position is taken
            // to index a real order.
            OrderBean.ResultBean bean = mData.get(position);
            // Exactly one product maps to 1. Several products or an empty list select the multi
            // layout.
            if (bean.getProductlist().size()!=1) {
                type=ITEM_MUILTI;
            }else{
                type= ITEM_NORMAL;
            }
        }
        return type;
    }

    /**
     * Single-product row: image, name, count, price, status text and a pay button.
     */
    private class SingleHolder extends RecyclerView.ViewHolder {

        SimpleDraweeView sdv;
        TextView tv_name;
        TextView tv_status;
        TextView tv_price;
        TextView tv_count;
        TextView tv_fukuan;
        TextView tv_old_price;

        SingleHolder(View itemView) {
            super(itemView);

            sdv= (SimpleDraweeView) itemView.findViewById(R.id.sdvImg);
            tv_name= (TextView) itemView.findViewById(R.id.tv_name);
            tv_status= (TextView) itemView.findViewById(R.id.tvStatus);
            tv_price= (TextView) itemView.findViewById(R.id.tv_price);
            tv_count= (TextView) itemView.findViewById(R.id.tvCount);
            tv_fukuan= (TextView) itemView.findViewById(R.id.btn_fukuan);
            tv_old_price=(TextView)itemView.findViewById(R.id.tv_old_price);

            // In single rows the whole item view is clickable.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onItemClickListener!=null) onItemClickListener.onItemClick(v, getLayoutPosition());
                }
            });

        }
    }
    /**
     * Multi-product row: a horizontal thumbnail list and totals, with status shown either as text
     * or as the unpaid group.
     */
    private class MuiltHolder extends RecyclerView.ViewHolder{

        RecyclerView rv;
        TextView tv_status;
        TextView tv_count;
        TextView tv_price;
        TextView tv_fukuan;
        TextView tvStatus;
        LinearLayout ll_unpay;

        MuiltHolder(View itemView) {
            super(itemView);

            rv= (RecyclerView) itemView.findViewById(R.id.rv);
            tv_status= (TextView) itemView.findViewById(R.id.tv_order_stauts);
            tv_count= (TextView) itemView.findViewById(R.id.tv_count);
            tv_price= (TextView) itemView.findViewById(R.id.tv_price);
            tv_fukuan= (TextView) itemView.findViewById(R.id.tv_fukuan);
            tvStatus= (TextView) itemView.findViewById(R.id.tv_status);
            ll_unpay= (LinearLayout) itemView.findViewById(R.id.ll_unpay);

            // The layout manager and divider are installed once per holder, so binding only swaps
            // the adapter and never stacks decorations.
            LinearLayoutManager manager=new LinearLayoutManager(itemView.getContext());
            manager.setOrientation(LinearLayoutManager.HORIZONTAL);
            rv.setLayoutManager(manager);
            // White vertical dividers of size 15 separate the thumbnails.
            rv.addItemDecoration(new VerticalDividerItemDecoration.Builder(itemView.getContext()).colorResId(R
                    .color.white).size(15).build());

            // In multi rows only the v_c view forwards taps to the listener.
            itemView.findViewById(R.id.v_c).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onItemClickListener!=null) onItemClickListener.onItemClick(v, getLayoutPosition());
                }
            });
        }
    }
}
