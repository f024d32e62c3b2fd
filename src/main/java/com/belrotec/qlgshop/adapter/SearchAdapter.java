/*
 * Lists product search results as rows with an image, a title, a selling price and a crossed-out
 * market price. The base adapter holds the data and delegates holder creation and binding here,
 * and its list is untyped, so each element is cast to ProductBean. Tapping a row starts the
 * product detail screen and passes the product id as a string extra.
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

/**
 * 搜索商品的适配器
 */

public class SearchAdapter extends BaseRecyclerAdapter {
    /**
     * This context is used for inflating rows, formatting the price strings and starting the
     * detail activity, so it must be able to start activities.
     */
    private Context mContext;

    public SearchAdapter(Context context, List<ProductListBean.ProductBean> data) {
        super(data);
        mContext = context;
    }

    @Override
    protected RecyclerView.ViewHolder createHolder(ViewGroup parent, int viewType) {
        return new SearchHolder(LayoutInflater.from(mContext).inflate(R.layout.item_product, parent, false));
    }

    @Override
    protected void bindViewData(RecyclerView.ViewHolder holder, int position) {
        SearchHolder searchHolder = (SearchHolder) holder;
        // mData comes from the raw base adapter, so the element arrives as Object and is cast to
        // the bean type the constructor accepted.
        ProductListBean.ProductBean beanProduct = (ProductListBean.ProductBean) mData.get(position);
        FrescoUtils.setImageNet(searchHolder.sdvImg, beanProduct.getImg_url());
        searchHolder.tvName.setText(beanProduct.getTitle());
        // Both prices are inserted into string resources with format arguments. Any change to a
        // value's type must still match the placeholder in that resource.
        searchHolder.tvPrice.setText(mContext.getString(R.string.product_price, beanProduct.getSell_price()));
        searchHolder.tvOldPrice.setText(mContext.getString(R.string.order_old_price, beanProduct.getMarket_price()));
        // Strike-through is added to the paint flags the old price already has.
        searchHolder.tvOldPrice.setPaintFlags(searchHolder.tvOldPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
    }

    private class SearchHolder extends RecyclerView.ViewHolder {
        /**
         * The field initializers run only after super(itemView) returns, so itemView is already
         * set when this helper looks up the child views.
         */
        SimpleDraweeView sdvImg = (SimpleDraweeView) findViewById(R.id.sdvImg);
        TextView tvName = (TextView) findViewById(R.id.tvName);
        TextView tvPrice = (TextView) findViewById(R.id.tvPrice);
        TextView tvOldPrice = (TextView) findViewById(R.id.tvOldPrice);

        /**
         * Looks views up inside this row's itemView instead of the whole screen, which lets the
         * field initializers above stay one line each.
         */
        public View findViewById(int id) {
            return itemView.findViewById(id);
        }

        SearchHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The extra is read with getLayoutPosition at tap time, and the numeric id is
                    // turned into a string under the key "productId".
                    Intent intent = new Intent(mContext, ActivityProductDetail.class);
                    intent.putExtra("productId", String.valueOf(((ProductListBean.ProductBean) mData.get(getLayoutPosition())).getId()));
                    mContext.startActivity(intent);
                }
            });
        }
    }
}
