/*
 * Shows the first-level product categories as a selectable list in which one row at a time has the
 * focused background. The selected index lives in currentPosition, is read while binding and is
 * changed either by a row tap or by the caller through setCurrentPosition. A tap on a different
 * row moves the highlight, rebinds the old and the new rows, and passes the tapped category to the
 * optional listener.
 */
package com.belrotec.qlgshop.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belrotec.qlgshop.R;
import com.belrotec.qlgshop.bean.ProductTypeBean;

import java.util.List;

/**
 * 一级分类的适配器
 */

public class TypeAdapter extends RecyclerView.Adapter<TypeAdapter.TypeHolder> {
    List<ProductTypeBean.ResultBean> mData;
    Context mContext;
    /**
     * Starts at 0, so the first category is highlighted before any tap. The value is not checked
     * against the list size.
     */
    private int currentPosition = 0;//当前选中的角标
    private OnItemClickListener<ProductTypeBean.ResultBean> onItemClickListener;

    public TypeAdapter(Context context, List<ProductTypeBean.ResultBean> data) {
        mData = data;
        this.mContext = context;
    }

    public void setOnItemClickListener(OnItemClickListener<ProductTypeBean.ResultBean> onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    @Override
    public TypeHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new TypeHolder(LayoutInflater.from(mContext).inflate(R.layout.item_type, parent, false));
    }

    @Override
    public void onBindViewHolder(TypeHolder holder, int position) {
        ProductTypeBean.ResultBean beanType = mData.get(position);
        holder.tvName.setText(beanType.getTitle());
        // Every row sets its background in both branches, so a recycled holder that was
        // highlighted before goes back to white.
        if (currentPosition == position) {
            holder.tvName.setBackgroundResource(R.drawable.type_foused);
        } else {
            holder.tvName.setBackgroundResource(R.color.white);
        }
    }

    /**
     * Only stores the index and does not notify the adapter. The highlight therefore changes on
     * screen only once the affected rows are bound again.
     */
    public void setCurrentPosition(int currentPosition) {
        this.currentPosition = currentPosition;
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    class TypeHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView tvName;

        TypeHolder(View itemView) {
            super(itemView);
            tvName = itemView.findViewById(R.id.tvName);
            itemView.setOnClickListener(this);
        }


        @Override
        public void onClick(View v) {
            // A tap on the row that is already selected does nothing, and the listener is not
            // called either.
            if (currentPosition != getLayoutPosition()) {
                int oldCurrentPosiont = currentPosition;
                currentPosition = getAdapterPosition();
                // Both the new and the old rows are rebound so the highlight moves. For example,
                // going from row 0 to row 3 notifies 3 and then 0, and only row 3 draws
                // type_foused after rebinding.
                notifyItemChanged(currentPosition);
                notifyItemChanged(oldCurrentPosiont);
                if (onItemClickListener != null) {
                    onItemClickListener.onItemClick(mData.get(getLayoutPosition()), getLayoutPosition());
                }
            }
        }
    }
}
