/*
 * Dropdown adapter for text history: it shows each stored string and, when there is at least one,
 * a last row with a clear-history label.
 */
package com.belrotec.qlgshop.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.belrotec.qlgshop.R;

import java.util.List;

public class AutoCompleteAdapter extends ArrayAdapter{
    private Context mContext;
    private List<String> mData;


    public AutoCompleteAdapter(Context context,List<String> data) {
        super(context,R.layout.item_auto);
        mContext=context;
        mData=data;

    }

    @Override
    public int getCount() {
        // Two entries give three rows, the last being the clear-history row; no entries give no
        // rows, so the label never appears on its own.
        return mData.size()==0?0:mData.size()+1;
    }

    @Override
    public Object getItem(int position) {
        // The clear-history row has no string behind it, so the number 0 is returned for it.
        return mData.size()==position?0:mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ItemHolder itemHolder;
        // Reuses recycled row views and keeps the TextView in the tag, so it is looked up only
        // once per view.
        if(convertView==null){
            convertView= LayoutInflater.from(mContext).inflate(R.layout.item_auto,parent,false);
            itemHolder=new ItemHolder();
            itemHolder.tv=(TextView) convertView.findViewById(R.id.text);
            convertView.setTag(itemHolder);
        }
        else {
            itemHolder= (ItemHolder) convertView.getTag();
        }
        if(mData.size()==position) {
            itemHolder.tv.setText("清除历史记录");
        }
        else {
            itemHolder.tv.setText(mData.get(position));
        }
        return convertView;
    }


    class ItemHolder{
        TextView tv;
    }
}
