/*
 * Lists commission orders, choosing for each order between a single-product row and a
 * multi-product row. getItemViewType picks ITEM_NORMAL when an order has exactly one product and
 * ITEM_MUILT otherwise; createHolder inflates the matching layout, and bindViewData casts the
 * holder back using the same test. Single rows show the first product's image, title and quantity,
 * while multi rows put all products into a nested horizontal ImgAdapter. Both show the date and
 * order number, the buyer nickname, the points, and a receipt label chosen by status 3.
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
import com.belrotec.qlgshop.bean.OrderProductBean;
import com.belrotec.qlgshop.bean.PointOrderBean;
import com.belrotec.qlgshop.utils.FrescoUtils;
import com.yqritc.recyclerviewflexibledivider.VerticalDividerItemDecoration;

import java.util.List;

/**
 * 佣金订单
 */
public class BrokerageOrderAdapter extends BaseRecyclerAdapter<PointOrderBean.ResultBean>{

    /**
     * Third view type beside the base's 0 (empty) and 1 (normal); it must differ from both so
     * createHolder and bindViewData can tell multi-product rows apart.
     */
    private final int ITEM_MUILT = 2;

    public BrokerageOrderAdapter(List<PointOrderBean.ResultBean> data){
        super(data);
    }

    @Override
    protected RecyclerView.ViewHolder createHolder(ViewGroup parent, int viewType) {
        // Any other type falls to SingleHolder; ITEM_EMPTY never gets here because the base
        // inflates the placeholder itself.
        if (ITEM_MUILT == viewType) {
            return new MuiltHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_brokerage_order_multi, parent, false));
        } else {
            return new SingleHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_brokerage_order, parent, false));
        }
    }

    @Override
    protected void bindViewData(RecyclerView.ViewHolder holder, int position) {
        // bindViewData is only reached for non-empty lists, so position indexes a real order.
        PointOrderBean.ResultBean bean = mData.get(position);
        Context context = holder.itemView.getContext();

        if (getItemViewType(position) == ITEM_NORMAL) {
            SingleHolder myHolder = (SingleHolder) holder;
            // Only index 0 is read, because this branch is taken only when the product list has
            // exactly one entry.
            OrderProductBean proBean = bean.getProductlist().get(0);

            FrescoUtils.setImageNet(myHolder.sdv, proBean.getImg_url());
            myHolder.tv_name.setText(proBean.getGoods_title());
            myHolder.tv_count.setText(context.getString(R.string.order_count, proBean.getQuantity()));
            myHolder.tv_date_num.setText(context.getString(R.string.point_date_num, bean.getAdd_time(), bean.getOrder_no()));
            myHolder.tv_from.setText(context.getString(R.string.point_order_from, bean.getNick_name()));
            myHolder.tv_price.setText(context.getString(R.string.product_price, bean.getReal_amount()));
            myHolder.tv_point.setText(context.getString(R.string.point, bean.getPoint()));
            // Status 3 shows the receipt-confirmed text; every other status value shows the
            // not-confirmed text.
            if (bean.getStatus() == 3) {
                myHolder.tv_order_status.setText("已确认收货");
            } else {
                myHolder.tv_order_status.setText("未确认收货");
            }
        } else {
            MuiltHolder myHodler = (MuiltHolder) holder;
            // A fresh ImgAdapter is set on each bind, so a recycled holder shows the current
            // order's products.
            ImgAdapter adapter = new ImgAdapter(bean.getProductlist());
            myHodler.rv.setAdapter(adapter);

            myHodler.tv_date_num.setText(context.getString(R.string.point_date_num, bean.getAdd_time(), bean.getOrder_no()));
            myHodler.tv_from.setText(context.getString(R.string.point_order_from, bean.getNick_name()));
            myHodler.tv_point.setText(context.getString(R.string.point, bean.getPoint()));
            if (bean.getStatus() == 3) {
                myHodler.tv_status.setText("已确认收货");
            } else {
                myHodler.tv_status.setText("未确认收货");
            }
        }
    }

    @Override
    public int getItemViewType(int position) {
        int viewType = ITEM_NORMAL;
        // Checking the base first keeps the empty placeholder and ensures mData.get only runs on a
        // non-empty list. Example: an order with 3 products gives type 2, and an order with 0
        // products also gives 2.
        if (super.getItemViewType(position) == ITEM_EMPTY) {
            viewType = super.getItemViewType(position);
        } else {
            PointOrderBean.ResultBean bean = mData.get(position);
            if (bean.getProductlist().size() == 1) {
                viewType = ITEM_NORMAL;
            } else {
                viewType = ITEM_MUILT;
            }
        }
        return viewType;
    }

    private class MuiltHolder extends RecyclerView.ViewHolder {
        RecyclerView rv;
        TextView tv_point, tv_date_num, tv_from, tv_status;

        MuiltHolder(View itemView) {
            super(itemView);

            rv = (RecyclerView) itemView.findViewById(R.id.rv);
            tv_date_num = (TextView) itemView.findViewById(R.id.tv_date_num);
            tv_status = (TextView) itemView.findViewById(R.id.tv_status);
            tv_from = (TextView) itemView.findViewById(R.id.tv_from);
            tv_point = (TextView) itemView.findViewById(R.id.tv_point);

            // The layout manager and divider are set once per holder in the constructor, so
            // rebinding a recycled holder doesn't stack extra dividers.
            rv.setLayoutManager(new LinearLayoutManager(itemView.getContext(), LinearLayoutManager.HORIZONTAL, false));
            rv.addItemDecoration(new VerticalDividerItemDecoration.Builder(itemView.getContext())
                    .colorResId(R.color.white)
                    .size(15)
                    .build());
        }
    }

    private class SingleHolder extends RecyclerView.ViewHolder {
        SimpleDraweeView sdv;
        TextView tv_name, tv_count, tv_date_num, tv_price, tv_order_status, tv_point, tv_from;

        SingleHolder(View itemView) {
            super(itemView);

            sdv = (SimpleDraweeView) itemView.findViewById(R.id.sdvImg);
            tv_name = (TextView) itemView.findViewById(R.id.tv_name);
            tv_count = (TextView) itemView.findViewById(R.id.tvCount);
            tv_order_status = (TextView) itemView.findViewById(R.id.tv_order_num);
            tv_price = (TextView) itemView.findViewById(R.id.tv_price);
            tv_date_num = (TextView) itemView.findViewById(R.id.tv_date_num);
            tv_from = (TextView) itemView.findViewById(R.id.tv_from);
            tv_point = (TextView) itemView.findViewById(R.id.tv_point);
        }
    }
}
