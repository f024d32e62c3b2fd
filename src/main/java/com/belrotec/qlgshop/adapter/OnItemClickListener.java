/*
 * Callback receiving a tapped row's item, of any type, and its position.
 */
package com.belrotec.qlgshop.adapter;

public interface OnItemClickListener<T>{

    void onItemClick(T item,int position);
}
