/*
 * Shows saved addresses in a RecyclerView, followed by one extra row that starts adding an
 * address. The row count is the data size plus one, and the row whose position equals the data
 * size gets the add type. The holders send taps on the add row, on the edit icon, on the delete
 * icon or on the rest of an address row to the single listener set on the adapter, together with
 * the row position.
 */
package com.belrotec.qlgshop.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belrotec.qlgshop.R;
import com.belrotec.qlgshop.bean.AddressBean;

import java.util.List;

public class AddressAdapter extends BaseRecyclerAdapter {
    /**
     * View type values used only inside this adapter, to tell the trailing add row apart from
     * address rows.
     */
    private static final int ITEM_TYPE_ADD= 100;
    private static final int ITEM_TYPE_NORMAL=101;


    /**
     * May be null; every holder checks it before calling, so taps do nothing until a listener is
     * set.
     */
    private OnItemEditOrDelListener onItemEditOrDelListener;
    public void setOnItemEditOrDelListener(OnItemEditOrDelListener onItemEditOrDelListener) {
        this.onItemEditOrDelListener = onItemEditOrDelListener;
    }


    public AddressAdapter(List<AddressBean.ResultBean> data) {
        super(data);

    }

    @Override
    protected RecyclerView.ViewHolder createHolder(ViewGroup parent, int viewType) {
        if (viewType==ITEM_TYPE_ADD){
            return new AddHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_add_address, parent, false));

        }
        else {
            return new NormalHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_address, parent, false));
        }
    }

    @Override
    protected void bindViewData(RecyclerView.ViewHolder holder, int position) {
        // The add row has no data behind it, so only address rows read from mData.
        if (getItemViewType(position)!=ITEM_TYPE_ADD){
            AddressBean.ResultBean bean= (AddressBean.ResultBean) mData.get(position);
            NormalHolder normalHolder= (NormalHolder) holder;
            normalHolder.tvName.setText(bean.getConsignee());
            // Area and street address share one line, separated by a space.
            normalHolder.tvAddress.setText(bean.getArea()+" "+bean.getAddress());
        }

    }

    @Override
    public int getItemViewType(int position) {
        // With three addresses, positions 0 to 2 are address rows and position 3 is the add row;
        // an empty list yields only the add row, at position 0.
        return position==mData.size()?ITEM_TYPE_ADD:ITEM_TYPE_NORMAL;
    }

    @Override
    public int getItemCount() {
        return mData.size()+1;
    }

    private class AddHolder extends RecyclerView.ViewHolder{
        AddHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onItemEditOrDelListener!=null){
                        onItemEditOrDelListener.onAdd();
                    }
                }
            });
        }
    }


    private class NormalHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
        TextView tvName,tvAddress;
        NormalHolder(View itemView) {
            super(itemView);
            tvName=(TextView) itemView.findViewById(R.id.tv_name);
            tvAddress=(TextView) itemView.findViewById(R.id.tv_address);
            itemView.findViewById(R.id.iv_del).setOnClickListener(this);
            itemView.findViewById(R.id.iv_xiugai).setOnClickListener(this);


            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()){
                case R.id.iv_xiugai:
                    if (onItemEditOrDelListener!=null){
                        // Because the add row is always last, the layout position of an address
                        // row equals its index in the data.
                        onItemEditOrDelListener.onEdit(getLayoutPosition());
                    }
                    break;
                case R.id.iv_del:
                    if (onItemEditOrDelListener!=null){
                        onItemEditOrDelListener.onDel(getLayoutPosition());
                    }
                    break;
                // A tap anywhere on the row outside the edit and delete icons counts as a row
                // click.
                default:
                    if (onItemEditOrDelListener!=null){
                        onItemEditOrDelListener.onItemClick(getLayoutPosition());
                    }
                    break;
            }
        }
    }

    public interface OnItemEditOrDelListener{
        void onAdd();
        void onEdit(int position);
        void onDel(int position);
        void onItemClick(int position);
    }

}
