/*
 * Shows the user's shares, and each row's look depends on the entry's status code. Status 1 is a
 * product share with image, title and both prices. Statuses 2 and 3 show an image from the content
 * field and a fixed title, with the prices hidden. The delete icon sends the entry and its
 * position to an optional listener, and tapping the row opens product details only for status 1.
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
import com.belrotec.qlgshop.bean.ShareBean;
import com.belrotec.qlgshop.utils.FrescoUtils;

import java.util.List;

/**
 * 分享列表的适配器
 */

public class ShareAdapter extends BaseRecyclerAdapter<ShareBean.ResultBean> {
    public ShareAdapter(List<ShareBean.ResultBean> data) {
        super(data);
    }

    /**
     * Receives delete-icon taps with the bound ResultBean and its layout position, so the caller
     * can remove that entry from the list.
     */
    private OnItemClickListener<ShareBean.ResultBean> onItemClickListener;

    public void setOnItemClickListener(OnItemClickListener<ShareBean.ResultBean> onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    @Override
    protected RecyclerView.ViewHolder createHolder(ViewGroup parent, int viewType) {
        return new FavoriteHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_favorite, parent, false));
    }

    @Override
    protected void bindViewData(RecyclerView.ViewHolder holder, int position) {
        FavoriteHolder favoriteHolder = (FavoriteHolder) holder;
        ShareBean.ResultBean bean = mData.get(position);
        // Holders are reused across statuses, so each case sets the price views' visibility
        // itself. A status other than 1, 2 or 3 matches no case, and the recycled views keep
        // whatever they showed for their previous row.
        switch (bean.getStatus()) {
            case 1:
                FrescoUtils.setImageNet(favoriteHolder.sdvImg, bean.getImg_url());
                favoriteHolder.tvName.setText(bean.getTitle());
                favoriteHolder.tvPrice.setText(holder.itemView.getContext()
                        .getString(R.string.product_price, mData.get(position).getSell_price()));
                favoriteHolder.tvOldPrice.setText(holder.itemView.getContext()
                        .getString(R.string.order_old_price, mData.get(position).getMarket_price()));
                // OR-ing in the strike-through flag keeps the TextView's other paint flags, and
                // setting it again on a recycled row has no further effect.
                favoriteHolder.tvOldPrice.setPaintFlags(favoriteHolder.tvOldPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                // A holder last used for a status 2 or 3 row has the price views hidden, so they
                // have to be made visible again here.
                favoriteHolder.tvPrice.setVisibility(View.VISIBLE);
                favoriteHolder.tvOldPrice.setVisibility(View.VISIBLE);
                break;
            case 2:
                // For status 2 and 3 rows the image URL comes from getContent rather than
                // getImg_url, and the title is a fixed label instead of the bean's title.
                FrescoUtils.setImageNet(favoriteHolder.sdvImg, bean.getContent());
                favoriteHolder.tvOldPrice.setVisibility(View.GONE);
                favoriteHolder.tvPrice.setVisibility(View.GONE);
                favoriteHolder.tvName.setText("钱包分享");
                break;
            case 3:
                FrescoUtils.setImageNet(favoriteHolder.sdvImg, bean.getContent());
                favoriteHolder.tvOldPrice.setVisibility(View.GONE);
                favoriteHolder.tvPrice.setVisibility(View.GONE);
                favoriteHolder.tvName.setText("名片分享");
                break;
        }
    }

    private class FavoriteHolder extends RecyclerView.ViewHolder {
        SimpleDraweeView sdvImg;
        TextView tvName;
        TextView tvPrice;
        TextView tvOldPrice;
        ImageView iv_del;

        FavoriteHolder(View itemView) {
            super(itemView);
            sdvImg = (SimpleDraweeView) itemView.findViewById(R.id.sdvImg);
            tvName = (TextView) itemView.findViewById(R.id.tvName);
            tvPrice = (TextView) itemView.findViewById(R.id.tvPrice);
            tvOldPrice = (TextView) itemView.findViewById(R.id.tvOldPrice);
            iv_del = (ImageView) itemView.findViewById(R.id.iv_del);
            iv_del.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onItemClickListener != null) {
                        // The bean and position are both looked up at click time through
                        // getLayoutPosition, so they match the row the holder shows when it is
                        // tapped.
                        onItemClickListener.onItemClick(mData.get(getLayoutPosition()), getLayoutPosition());
                    }
                }
            });
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ShareBean.ResultBean bean = mData.get(getLayoutPosition());
                    // Only product shares (status 1) lead anywhere, and taps on wallet or card
                    // shares do nothing. The article id is passed under "productId" without any
                    // conversion.
                    if (bean.getStatus() == 1) {
                        Intent intent = new Intent(v.getContext(), ActivityProductDetail.class);
                        intent.putExtra("productId", bean.getArticleid());
                        v.getContext().startActivity(intent);
                    }

                }
            });

        }
    }
}
