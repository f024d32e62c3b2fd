/*
 * Binds a list of assessments to rows that show nickname, date and content, one row per list
 * entry.
 */
package com.belrotec.qlgshop.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belrotec.qlgshop.R;
import com.belrotec.qlgshop.bean.BeanAssessment;

import java.util.List;

public class AssessmentAdapter extends RecyclerView.Adapter<AssessmentAdapter.AssessmentHolder> {
    Context mContext;

    /**
     * Keeps the given list itself rather than a copy, so later changes to that list appear once
     * the adapter is notified.
     */
    public AssessmentAdapter(Context context,List<BeanAssessment> data){
        mContext=context;
        this.mData=data;
    }

    List<BeanAssessment> mData;
    @Override
    public AssessmentHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflates with the stored context and passes the parent only for layout parameters,
        // without attaching the row.
        return new AssessmentHolder(LayoutInflater.from(mContext).inflate(R.layout.item_pj, parent, false));
    }

    @Override
    public void onBindViewHolder(AssessmentHolder holder, int position) {
        final BeanAssessment beanAssessment = mData.get(position);
        holder.tvNick.setText(beanAssessment.getNickName());
        holder.tvDate.setText(beanAssessment.getDate());
        holder.tvContent.setText(beanAssessment.getContent());
    }

    @Override
    public int getItemCount() {
        // The row count follows the list size, so an empty list shows no rows.
        return mData.size();
    }

    class AssessmentHolder extends RecyclerView.ViewHolder{

        TextView tvContent,tvNick,tvDate;

        AssessmentHolder(View itemView) {
            super(itemView);
             tvContent= (TextView) itemView.findViewById(R.id.tvContent);
             tvDate= (TextView) itemView.findViewById(R.id.tvDate);
             tvNick= (TextView) itemView.findViewById(R.id.tvNick);
        }
    }
}
