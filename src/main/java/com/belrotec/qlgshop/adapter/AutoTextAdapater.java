/*
 * Filterable list adapter for an autocomplete field: rows come from data, plus a trailing
 * clear-history row when data is not empty. getFilter returns one MyFilter, which searches a copy
 * of data taken when it is created. When results arrive, it replaces data with at most ten matches
 * and records the typed text in tempKeyString.
 */
package com.belrotec.qlgshop.adapter;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.belrotec.qlgshop.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class AutoTextAdapater  implements ListAdapter,Filterable{
	/**
	 * Holds the last text that produced filter results.
	 */
	String tempKeyString;
    List<String> data;
    Context conx;

    public AutoTextAdapater(List<String> data,Context conx){
        this.data=data;
        this.conx=conx;
    }
    //这个方法是关建   下拉列表的内容是通过这个方法筛选出来的
    MyFilter myFilter;
    /**
     * Creates the filter once and returns the same instance afterwards, so its copy of data is the
     * one taken on the first call.
     */
    public Filter getFilter() {
        if(myFilter==null){
            myFilter = new MyFilter();
        }
        return myFilter;
    }

    @Override
    public boolean areAllItemsEnabled() {
        return true;
    }

    @Override
    public boolean isEnabled(int position) {
        return true;
    }

    @Override
    public boolean isEmpty() {
        return getCount()==0;
    }

    @Override
    public void registerDataSetObserver(DataSetObserver dataSetObserver) {

    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver dataSetObserver) {

    }

    @Override
    public int getCount() {
        // Follows the same row rule as getView: n entries give n + 1 rows, and an empty list gives
        // 0.
        return data.size()==0?0:data.size()+1;
    }

    @Override
    public Object getItem(int position) {
        // The trailing clear-history row returns an empty string instead of an entry.
        return data.size()==position?"":data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ItemHolder itemHolder;
        if(convertView==null){
            convertView=LayoutInflater.from(conx).inflate(R.layout.item_auto,parent,false);
            itemHolder=new ItemHolder();
            itemHolder.tv=(TextView) convertView.findViewById(R.id.text);
            convertView.setTag(itemHolder);
        }
        else {
            itemHolder= (ItemHolder) convertView.getTag();
        }
        if(data.size()==position) {
            itemHolder.tv.setText("清除历史记录");
        }
        else {
            itemHolder.tv.setText(data.get(position));
        }
        return convertView;
    }

    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    class ItemHolder{
        TextView tv;
    }
    class MyFilter extends Filter{


        /**
         * A snapshot of data taken when the filter is built. Later filtering searches this
         * snapshot, not the narrowed list, so deleting typed characters can bring earlier matches
         * back.
         */
        String[] strsContains=data.toArray(new String[data.size()]);
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            Log.i(" constraint ", "constraint == " + constraint);
            FilterResults result = new FilterResults();
            ArrayList strsTemp = new ArrayList();
            if(constraint != null && constraint.length() > 0){
                for (int i = 0; i < strsContains.length; i++) {
                    String tempstr = strsContains[i];
                    if (tempstr.toLowerCase().contains(constraint.toString().toLowerCase())) {
                        strsTemp.add(tempstr);
                    }
                }
                result.values = strsTemp;
                result.count = strsTemp.size();
            }
            return result;
        }

        @SuppressWarnings("unchecked")
        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            ArrayList tempList = (ArrayList) results.values;
            if(tempList != null){
                // Caps the list at ten entries: 14 matches keep the first 10, and 3 matches keep
                // all 3.
                String[] strsTemps = new String[tempList.size()<=10 ? tempList.size() : 10];
                for(int i = 0; i < strsTemps.length; i++){
                    strsTemps[i] = (String)tempList.get(i);
                }
                // Arrays.asList returns a fixed-size list backed by this array, so later getView
                // calls read these matches.
                data = Arrays.asList(strsTemps);
                tempKeyString = constraint.toString();
            }
        }

    }


}
