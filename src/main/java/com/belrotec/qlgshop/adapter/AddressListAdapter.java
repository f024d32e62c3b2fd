/*
 * Lists addresses, showing the consignee name and then the area plus street address on each row.
 * Tapping a row reports the tapped view and its position to the listener set through
 * setOnAddressItemClickLisener.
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

public class AddressListAdapter extends BaseRecyclerAdapter {
    private OnAddressItemClickLisener onAddressItemClickLisener;
    public void setOnAddressItemClickLisener(OnAddressItemClickLisener onAddressItemClickLisener) {
        this.onAddressItemClickLisener = onAddressItemClickLisener;
    }

    public AddressListAdapter(List<AddressBean.ResultBean> data) {
        super(data);
    }

    @Override
    protected RecyclerView.ViewHolder createHolder(ViewGroup parent, int viewType) {
        return new AddressHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_address_name, parent, false));
    }

    @Override
    protected void bindViewData(RecyclerView.ViewHolder holder, int position) {
        AddressHolder addressHolder= (AddressHolder) holder;
        // Each position maps directly to one data entry; unlike the address editor list, this
        // adapter adds no extra row.
        AddressBean.ResultBean bean= (AddressBean.ResultBean) mData.get(position);
        addressHolder.tv_name.setText(bean.getConsignee());
        addressHolder.tv_address.setText(bean.getArea()+" "+bean.getAddress());
    }

    private class AddressHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView tv_name,tv_address;
        AddressHolder(View itemView) {
            super(itemView);
            tv_name=(TextView) itemView.findViewById(R.id.tv_name);
            tv_address=(TextView) itemView.findViewById(R.id.tv_address);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // The listener is called without a null check, so it has to be set before any row can
            // be tapped.
            onAddressItemClickLisener.onItemClick(v,getLayoutPosition());
        }
    }

    public interface OnAddressItemClickLisener{
        void onItemClick(View v, int position);
    }

}
