package com.belrotec.qlgshop.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.belrotec.qlgshop.R;
import com.belrotec.qlgshop.bean.JuniorBean;
import com.belrotec.qlgshop.utils.FrescoUtils;

import java.util.List;

/**
 * Lists junior entries, each with an avatar image, a nickname and a money line. Rows come from
 * item_junior and are filled by position from the inherited mData, and no click listeners are set.
 */
public class JuniorAdapter extends BaseRecyclerAdapter<JuniorBean.ResultBean>{

    /**
     * Used both to inflate rows and to format the money text.
     */
    private Context mContext;

    public JuniorAdapter(Context context,List<JuniorBean.ResultBean> data) {
        super(data);
        mContext=context;
    }

    @Override
    protected RecyclerView.ViewHolder createHolder(ViewGroup parent, int viewType) {
        return new JuniorHolder(LayoutInflater.from(mContext).inflate(R.layout.item_junior,parent,false));
    }

    @Override
    protected void bindViewData(RecyclerView.ViewHolder holder, int position) {
        JuniorBean.ResultBean bean = mData.get(position);
        JuniorHolder jHolder= (JuniorHolder) holder;
        FrescoUtils.setImageNet(jHolder.sdvUserPhoto, bean.getAvatar());
        // The money line is the junior_money format string filled with the value of
        // getConsignee().
        jHolder.tvMoney.setText(mContext.getString(R.string.junior_money, bean.getConsignee()));
        jHolder.tvNick.setText(bean.getNick_name());
    }

    class JuniorHolder extends RecyclerView.ViewHolder {

        SimpleDraweeView sdvUserPhoto;
        TextView tvNick;
        TextView tvMoney;
        public JuniorHolder(View itemView) {
            super(itemView);
            sdvUserPhoto= (SimpleDraweeView) itemView.findViewById(R.id.sdvUserPhoto);
            tvNick= (TextView) itemView.findViewById(R.id.tvNick);
            // The money view is found under the tv_money id, unlike the camel-case ids of the
            // other two views.
            tvMoney= (TextView) itemView.findViewById(R.id.tv_money);
        }

    }
}
