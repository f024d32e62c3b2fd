/*
 * Lists the products of one existing order, each row with image, goods title, quantity and real
 * price taken from an OrderProductBean. It uses the same item_order_product layout and the same
 * opt-in click rule as the cart confirmation list: rows open product detail only if
 * setItemClick(true) was called before the holders were built.
 */
package com.belrotec.qlgshop.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.belrotec.qlgshop.R;
import com.belrotec.qlgshop.activity.ActivityProductDetail;
import com.belrotec.qlgshop.bean.OrderProductBean;
import com.belrotec.qlgshop.utils.FrescoUtils;

import java.util.List;

public class OrderProductAdapter extends BaseRecyclerAdapter<OrderProductBean>{

    /**
     * Off by default and read only when a Holder is constructed.
     */
    private boolean isItemClick=false;

    public OrderProductAdapter(List<OrderProductBean> data) {
        super(data);
    }

    @Override
    protected RecyclerView.ViewHolder createHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_order_product,parent,false));
    }

    @Override
    protected void bindViewData(RecyclerView.ViewHolder holder, int position) {
       Context context = holder.itemView.getContext();

        Holder holder1= (Holder) holder;
        OrderProductBean beanProduct =mData.get(position);
        FrescoUtils.setImageNet(holder1.sdvImg, beanProduct.getImg_url());
        holder1.tv_name.setText(beanProduct.getGoods_title());
        holder1.tv_count.setText(context.getString(R.string.order_count, beanProduct.getQuantity()));
        // The real price of each product line is formatted with product_price.
        holder1.tv_price.setText(context.getString(R.string.product_price, beanProduct.getReal_price()));
    }

    /**
     * Changing the flag after rows exist does not add or remove listeners on holders already
     * built.
     */
    public void setItemClick(boolean isItemClick) {
        this.isItemClick = isItemClick;
    }


    private class Holder extends RecyclerView.ViewHolder{

        SimpleDraweeView sdvImg;
        TextView tv_name;
        TextView tv_price;
        TextView tv_count;

        Holder(View itemView) {
            super(itemView);
            sdvImg= (SimpleDraweeView) itemView.findViewById(R.id.sdvImg);
            tv_name= (TextView) itemView.findViewById(R.id.tv_name);
            tv_price= (TextView) itemView.findViewById(R.id.tv_price);
            tv_count= (TextView) itemView.findViewById(R.id.tv_count);

            if (isItemClick) {
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(view.getContext(), ActivityProductDetail.class);
                        // Here the "productId" extra is the value returned by getArticle_id() for
                        // the tapped row.
                        intent.putExtra("productId", mData.get(getLayoutPosition()).getArticle_id());
                        view.getContext().startActivity(intent);
                    }
                });
            }
        }
    }
}
