/*
 * Displays products in a grid or list, each row showing image, title, sell price and, when the
 * layout has one, a struck-through market price. The row layout is grid_home_item unless the
 * second constructor is given another resource, and NormalHolder looks up the same ids in either
 * layout. Tapping the ll_product area of a row opens the product detail screen for that row's
 * product.
 */
package com.belrotec.qlgshop.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.belrotec.qlgshop.R;
import com.belrotec.qlgshop.activity.ActivityProductDetail;
import com.belrotec.qlgshop.bean.ProductListBean;
import com.belrotec.qlgshop.utils.FrescoUtils;

import java.util.List;

public class HomeAdapter extends BaseRecyclerAdapter<ProductListBean.ProductBean>{

    /**
     * Layout inflated for every row; it is fixed at construction.
     */
    private int resId;
    /**
     * Used for inflation, price formatting and launching the detail screen.
     */
    Context mContext;

    public HomeAdapter(Context context, List<ProductListBean.ProductBean> data) {
        super(data);
        mContext=context;
        resId=R.layout.grid_home_item;
    }

    public HomeAdapter(Context context,int resId, List<ProductListBean.ProductBean> data) {
        super(data);
        mContext=context;
        this.resId=resId;
    }

    @Override
    protected void bindViewData(RecyclerView.ViewHolder holder, int position) {
        ProductListBean.ProductBean beanProduct = mData.get(position);
        NormalHolder h = (NormalHolder) holder;

        FrescoUtils. setImageNet(h.sdv, beanProduct.getImg_url());
        h.tvName.setText(beanProduct.getTitle());
        h.tvPrice.setText(mContext.getString(R.string.product_price, beanProduct
                .getSell_price()));
        // findViewById gives null when the chosen layout has no tvOldPrice view, so such layouts
        // simply skip the old price.
        if (h.tvOldPrice!=null){
            h.tvOldPrice.setText(holder.itemView.getContext().getString(R.string.order_old_price, beanProduct.getMarket_price()));
            h.tvOldPrice.setPaintFlags(h.tvOldPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        }
    }

    @Override
    protected RecyclerView.ViewHolder createHolder(ViewGroup parent, int viewType) {
        return new NormalHolder(LayoutInflater.from(mContext).inflate(resId,parent,false));
    }


    private class NormalHolder extends RecyclerView.ViewHolder {

        SimpleDraweeView sdv;
        TextView tvName;
        TextView tvPrice;
        TextView tvOldPrice;

        NormalHolder(View itemView) {
            super(itemView);
            sdv = (SimpleDraweeView) itemView.findViewById(R.id.sdvProductImg);
            tvName = (TextView) itemView.findViewById(R.id.tvProductName);
            tvPrice = (TextView) itemView.findViewById(R.id.tvPrice);
            tvOldPrice= (TextView) itemView.findViewById(R.id.tvOldPrice);

            // Any layout given to the adapter must contain ll_product, since the listener is set
            // on it without a null check.
            itemView.findViewById(R.id.ll_product).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent=new Intent(mContext,ActivityProductDetail.class);
                    // The numeric product id is turned into a string for the "productId" extra.
                    intent.putExtra("productId",String.valueOf(mData.get(getLayoutPosition()).getId()));
                    mContext.startActivity(intent);
                }
            });
        }
    }

}
