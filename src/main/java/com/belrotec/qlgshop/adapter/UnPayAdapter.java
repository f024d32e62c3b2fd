/*
 * Lists orders awaiting payment using two row layouts. An order with exactly one product gets a
 * single-product row with its image, title, quantity, struck-out original price and real price.
 * Any other order gets a row with a horizontal strip of product images, a total item count and a
 * total amount whose text is drawn red from the fourth character on. getItemViewType picks the
 * layout, createHolder inflates it and bindViewData sends the holder to the matching bind method.
 * Delete icons go to the optional listener, and any other tap on a row opens the unpaid-order
 * detail screen with the order id.
 */
package com.belrotec.qlgshop.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.belrotec.qlgshop.R;
import com.belrotec.qlgshop.activity.ActivityOrderUnpayDetail;
import com.belrotec.qlgshop.bean.OrderBean;
import com.belrotec.qlgshop.bean.OrderProductBean;
import com.belrotec.qlgshop.utils.FrescoUtils;
import com.yqritc.recyclerviewflexibledivider.VerticalDividerItemDecoration;

import java.util.List;

/**
 * 待付款适配器
 */

public class UnPayAdapter extends BaseRecyclerAdapter {

    /**
     * createHolder tells the layouts apart only by comparing the view type with ITEM_NORMAL from
     * the base class, so this value must differ from ITEM_NORMAL and from ITEM_EMPTY.
     */
    private final int ITEM_MUILT = 2;// 多个商品的布局类型

    /**
     * Receives the tapped delete icon view and the row's layout position, for both row types.
     */
    private OnItemClickListener<View> onItemClickListener;

    public void setOnItemClickListener(OnItemClickListener<View> onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    private float totolMoney;
    private Context mContext;

    public UnPayAdapter(Context context, List<OrderBean.ResultBean> data) {
        super(data);
        mContext = context;
    }

    @Override
    protected void bindViewData(RecyclerView.ViewHolder holder, int position) {
        // Uses the overridden getItemViewType, so the holder cast here matches the layout
        // createHolder built for the same row.
        if (getItemViewType(position) == ITEM_NORMAL) {
            bindSingleData((SinglHolder) holder, position);
        } else {
            bindMuiltData((MuiltHolder) holder, position);
        }

    }

    //    绑定单个商品的布局
    private void bindSingleData(SinglHolder holder, int position) {
        OrderBean.ResultBean bean = (OrderBean.ResultBean) mData.get(position);
        // Safe to read index 0 only because getItemViewType sends a row here just when its product
        // list has exactly one entry.
        OrderProductBean productBean = bean.getProductlist().get(0);
        holder.tv_name.setText(productBean.getGoods_title());
        FrescoUtils.setImageNet(holder.sdvImg, productBean.getImg_url());
        holder.tvCount.setText(mContext.getString(R.string.order_count, productBean.getQuantity()));
        holder.tv_old_price.setText(mContext.getString(R.string.order_old_price, productBean.getGoods_price()));
        holder.tv_old_price.setPaintFlags(holder.tv_old_price.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);// 中划线
        holder.tv_price.setText(mContext.getString(R.string.product_price, productBean.getReal_price()));
    }

    //    绑定多个商品的布局
    private void bindMuiltData(MuiltHolder holder, int position) {
        OrderBean.ResultBean bean = (OrderBean.ResultBean) mData.get(position);
//        从第4个字符起标红
        SpannableString ss = new SpannableString(mContext.getString(R.string.order_total_price, bean.getReal_amount()));
        // The colour range starts at index 3 and runs to the end, so the formatted total string
        // must be at least three characters long, otherwise setSpan rejects the range.
        ss.setSpan(new ForegroundColorSpan(Color.RED), 3, ss.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        holder.tv_price.setText(ss);
        List<OrderProductBean> productBeens = bean.getProductlist();

        // Sums quantities, not products. For example, two products with quantities 2 and 3 give a
        // count of 5, which is then formatted into order_total_count.
        int count = 0;
        for (int i = 0; i < productBeens.size(); i++) {
            count += productBeens.get(i).getQuantity();
        }
        holder.tv_count.setText(mContext.getString(R.string.order_total_count, count));
        // A new inner adapter is made on every bind. The layout manager and divider are set up
        // once in the holder constructor and are not added again here.
        holder.rv.setAdapter(new ImgAdapter(productBeens));
    }

    @Override
    protected RecyclerView.ViewHolder createHolder(ViewGroup parent, int viewType) {
        return viewType == ITEM_NORMAL ? new SinglHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_order_single, parent, false)) : new MuiltHolder(LayoutInflater.from(parent.getContext()).
                inflate(R.layout.item_order_multi, parent, false));
    }

    @Override
    public int getItemViewType(int position) {
        // Empty-state rows from the base class keep its view type. Only rows with data are sorted
        // by product count, and any list size other than 1 counts as multi.
        if (super.getItemViewType(position) == ITEM_EMPTY) {
            return super.getItemViewType(position);
        } else {
            OrderBean.ResultBean bean = (OrderBean.ResultBean) mData.get(position);
            return bean.getProductlist().size() == 1 ? ITEM_NORMAL : ITEM_MUILT;
        }
    }

    //    单个商品
    private class SinglHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        SimpleDraweeView sdvImg;
        TextView tv_name;
        TextView tv_price;
        TextView tv_old_price;
        TextView tvCount;
        TextView btn_fukuan;
        ImageView iv_del;

        SinglHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
            sdvImg = (SimpleDraweeView) itemView.findViewById(R.id.sdvImg);
            tv_name = (TextView) itemView.findViewById(R.id.tv_name);
            tv_price = (TextView) itemView.findViewById(R.id.tv_price);
            tv_old_price = (TextView) itemView.findViewById(R.id.tv_old_price);
            tvCount = (TextView) itemView.findViewById(R.id.tvCount);
            btn_fukuan = (TextView) itemView.findViewById(R.id.btn_fukuan);
            btn_fukuan.setOnClickListener(this);
            iv_del = (ImageView) itemView.findViewById(R.id.iv_del);
            iv_del.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {

                case R.id.iv_del:
                    if (onItemClickListener != null) {
                        onItemClickListener.onItemClick(v, getLayoutPosition());
                    }
                    break;

                default:
                    Intent intent = new Intent(mContext, ActivityOrderUnpayDetail.class);
                    // The order id is read at tap time through getLayoutPosition and passed as a
                    // string under "orderId".
                    intent.putExtra("orderId", String.valueOf(((OrderBean.ResultBean) mData.get(getLayoutPosition())).getId()));
                    v.getContext().startActivity(intent);
                    break;
            }


        }

    }

    //    多个商品
    private class MuiltHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        RecyclerView rv;
        TextView tv_count;// 共2件商品
        TextView tv_price;
        TextView tv_fukuan;
        ImageView iv_del;

        MuiltHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
            // The v_c view, the row and the pay text all share this holder's onClick and open the
            // order detail screen. The delete icon gets its own listener below.
            itemView.findViewById(R.id.v_c).setOnClickListener(this);
            rv = (RecyclerView) itemView.findViewById(R.id.rv);
            tv_count = (TextView) itemView.findViewById(R.id.tv_count);
            tv_price = (TextView) itemView.findViewById(R.id.tv_price);
            tv_fukuan = (TextView) itemView.findViewById(R.id.tv_fukuan);
            iv_del = (ImageView) itemView.findViewById(R.id.iv_del);
            tv_fukuan.setOnClickListener(this);
            iv_del.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onItemClickListener != null) {
                        onItemClickListener.onItemClick(v, getLayoutPosition());
                    }
                }
            });
            // The nested list scrolls horizontally, and the decoration inserts 15-pixel white gaps
            // between product images. Adding it in the constructor means it is added once per
            // holder instead of piling up on every rebind.
            rv.setLayoutManager(new LinearLayoutManager(itemView.getContext(), LinearLayoutManager.HORIZONTAL, false));
            rv.addItemDecoration(new VerticalDividerItemDecoration.Builder(itemView.getContext())
                    .colorResId(R.color.white)
                    .size(15)
                    .build());
        }

        @Override
        public void onClick(View v) {
            Intent intent = new Intent(mContext, ActivityOrderUnpayDetail.class);
            intent.putExtra("orderId", String.valueOf(((OrderBean.ResultBean) mData.get(getLayoutPosition())).getId()));
            v.getContext().startActivity(intent);
        }
    }
}
