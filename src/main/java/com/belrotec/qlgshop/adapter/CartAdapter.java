/*
 * Shows shopping-cart entries stored in a local database and keeps each entry's selection and
 * count in step with the screen. The DAO is obtained at construction, and every count edit in a
 * holder writes the bean back through cartBeanDao.update before notifying the optional
 * OnCartItemListener. A count can change through the plus and minus buttons, through typing
 * (clamped to 1..stock as the text changes) or when the field loses focus. Selection toggles
 * through the checkbox or a tap anywhere on the row. Out-of-stock items are disabled and forced
 * unselected at bind time.
 */
package com.belrotec.qlgshop.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.belrotec.qlgshop.R;
import com.belrotec.qlgshop.dao.CartBean;
import com.belrotec.qlgshop.dao.CartBeanDao;
import com.belrotec.qlgshop.dao.DBManager;
import com.belrotec.qlgshop.utils.FrescoUtils;
import com.sd.core.utils.NToast;

import java.util.List;

/**
 * 购物车
 */

public class CartAdapter extends BaseRecyclerAdapter<CartBean> {
    /**
     * Used for inflating rows, formatting price strings and showing toasts.
     */
    private Context mContext;
    /**
     * Optional; every callback site checks for null, so the adapter works without a listener.
     */
    private OnCartItemListener mOnItemClickListener;
    private CartBeanDao cartBeanDao;

    public CartAdapter(Context context, List<CartBean> data) {
        super(data);
        mContext = context;
        cartBeanDao = DBManager.getInstance(mContext).getDaoSession().getCartBeanDao();
    }

    public void setOnItemClickListener(OnCartItemListener onItemClickListener) {
        this.mOnItemClickListener = onItemClickListener;
    }

    @Override
    protected RecyclerView.ViewHolder createHolder(ViewGroup parent, int viewType) {
        return new CartHolder(LayoutInflater.from(mContext).inflate(R.layout.item_shopping_cart, parent, false));
    }

    @Override
    protected void bindViewData(RecyclerView.ViewHolder holder, int position) {
        final CartHolder cartHolder = (CartHolder) holder;
        final CartBean bean = mData.get(position);
        FrescoUtils.setImageNet(cartHolder.sdvImg, bean.getImg_url());
        cartHolder.tvName.setText(bean.getTitle());
        cartHolder.tvPrice.setText(mContext.getString(R.string.product_price, bean.getSell_price()));
        cartHolder.tvOldPrice.setText(mContext.getString(R.string.order_old_price, bean.getMarket_price()));
        // Strike-through is added to the paint flags the old price already has.
        cartHolder.tvOldPrice.setPaintFlags(cartHolder.tvOldPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);

        // Zero stock shows the tv_quantity notice and disables the row, the checkbox and the count
        // controls. It also clears the bean's checked flag, so an out-of-stock item is unselected
        // in the data as well as on screen.
        if (bean.getStock_quantity() == 0) { //判断商品的库存
            cartHolder.tv_quantity.setVisibility(View.VISIBLE);
            cartHolder.itemView.setEnabled(false);
            cartHolder.checkBox.setEnabled(false);
            cartHolder.checkBox.setChecked(false);
            cartHolder.ivSub.setEnabled(false);
            cartHolder.ivPlus.setEnabled(false);
            cartHolder.tvCount.setEnabled(false);
            bean.setChecked(false);
        } else {
            // Every control is re-enabled here because holders are recycled; a holder last bound
            // to an out-of-stock item would otherwise stay disabled.
            cartHolder.tv_quantity.setVisibility(View.GONE);
            cartHolder.itemView.setEnabled(true);
            cartHolder.checkBox.setEnabled(true);
            cartHolder.checkBox.setChecked(bean.isChecked());
            cartHolder.ivSub.setEnabled(true);
            cartHolder.ivPlus.setEnabled(true);
            cartHolder.tvCount.setEnabled(true);
        }
        // This setText also runs the holder's afterTextChanged, which re-parses the value, updates
        // the bean through the DAO and calls onCountChange.
        cartHolder.tvCount.setText(String.valueOf(bean.getCount()));

    }

    /**
     * All listeners are wired once in the constructor and look up the bean through
     * getLayoutPosition when an event fires, so the same listeners serve whichever bean the holder
     * is later bound to.
     */
    class CartHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        CheckBox checkBox;
        TextView tvName, tvPrice, tvOldPrice;
        SimpleDraweeView sdvImg;
        ImageView ivSub, ivPlus, iv_del;
        EditText tvCount;
        TextView tv_quantity;

        CartHolder(View itemView) {
            super(itemView);
            iv_del = (ImageView) findViewById(R.id.iv_del);
            checkBox = (CheckBox) findViewById(R.id.cbSelect);
            tvName = (TextView) findViewById(R.id.tvName);
            sdvImg = (SimpleDraweeView) findViewById(R.id.sdvImg);
            tvPrice = (TextView) findViewById(R.id.tvPrice);
            tvOldPrice = (TextView) findViewById(R.id.tvOldPrice);
            ivPlus = (ImageView) findViewById(R.id.ivPlus);
            ivSub = (ImageView) findViewById(R.id.ivSub);
            tvCount = (EditText) findViewById(R.id.tvCount);
            tv_quantity = (TextView) findViewById(R.id.tv_quantity);

            ivPlus.setOnClickListener(this);
            ivSub.setOnClickListener(this);
            iv_del.setOnClickListener(this);
            tvCount.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View view, boolean hasFocus) {
                    // Only losing focus commits the typed value; gaining focus does nothing.
                    if (hasFocus) {
                        return;
                    }
                    // The holder can lose focus after the list has shrunk, and mData.get would
                    // throw for a position past the end.
                    if (getLayoutPosition() >= mData.size()) {
                        return;
                    }

                    CartBean bean = mData.get(getLayoutPosition());
                    // An empty field on blur restores the stored count and reports that unchanged
                    // count.
                    if (TextUtils.isEmpty(tvCount.getText())) {
                        tvCount.setText(String.valueOf(bean.getCount()));
                        if (mOnItemClickListener != null) {
                            mOnItemClickListener.onCountChange(getLayoutPosition(), bean.getCount());
                        }
                    } else {
                        // Stripping leading zeros leaves nothing for an all-zero input
                        String v = tvCount.getText().toString().replaceAll("^[0]*", "");
                        // Example: "007" becomes 7; "000" becomes an empty string, giving 0, which
                        // the check below raises to 1.
                        int c = TextUtils.isEmpty(v) ? 0 : Integer.valueOf(v);

                        // This path enforces only the lower bound of 1; the stock cap is applied
                        // in afterTextChanged.
                        if (c <= 0) {
                            c = 1;
                            bean.setCount(c);
                        } else {
                            bean.setCount(c);
                        }

                        tvCount.setText(String.valueOf(c));
                        cartBeanDao.update(bean);

                        if (mOnItemClickListener != null) {
                            mOnItemClickListener.onCountChange(getLayoutPosition(), bean.getCount());
                        }
                    }
                }
            });
            tvCount.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Returning on empty text lets the user clear the field while typing; the
                    // focus listener fills it in later.
                    if (TextUtils.isEmpty(tvCount.getText()) || getLayoutPosition() >= mData.size()) {
                        return;
                    }

                    CartBean bean = mData.get(getLayoutPosition());
                    String v = tvCount.getText().toString().replaceAll("^[0]*", "");
                    // All-zero input is left as typed here; the focus listener turns it into 1.
                    if (TextUtils.isEmpty(v)) {
                        return;
                    }
                    // Integer.valueOf throws NumberFormatException for a digit string beyond int
                    // range.
                    int c = Integer.valueOf(v);

                    // Clamps into 1..stock: with stock 5, typing 8 stores 5 and typing 3 stores 3.
                    if (c > bean.getStock_quantity()) {
                        c = bean.getStock_quantity();
                        bean.setCount(c);
                    } else if (c <= 0) {
                        c = 1;
                        bean.setCount(c);
                    } else {
                        bean.setCount(c);
                    }

                    cartBeanDao.update(bean);
                    if (mOnItemClickListener != null) {
                        mOnItemClickListener.onCountChange(getLayoutPosition(), bean.getCount());
                    }

                    // The field is rewritten only when the clamped value differs. That setText
                    // re-enters this watcher, which then finds the text equal to c and does not
                    // rewrite again.
                    if (!tvCount.getText().toString().equals(String.valueOf(c))) {
                        tvCount.setText(String.valueOf(c));
                    }
                }
            });
            itemView.setOnClickListener(new View.OnClickListener() { //使checkBox可以整个条目去点击
                @Override
                public void onClick(View view) {
                    // setChecked called from code doesn't fire the checkbox's click listener, so
                    // the bean is updated and the listener notified here instead.
                    checkBox.setChecked(!checkBox.isChecked());
                    CartBean bean = mData.get(getLayoutPosition());
                    bean.setChecked(checkBox.isChecked());

                    if (mOnItemClickListener != null) {
                        mOnItemClickListener.onItemClick();
                    }
                }
            });
            // Shares onClick below; by the time it runs, a click has already toggled the box, so
            // isChecked gives the new state.
            checkBox.setOnClickListener(this);
        }

        /**
         * Shorthand lookup within this row's itemView.
         */
        private View findViewById(int id) {
            return itemView.findViewById(id);
        }

        @Override
        public void onClick(View v) {
            CartBean bean = mData.get(getLayoutPosition());
            switch (v.getId()) {
                case R.id.ivPlus:
                    // Plus stops at stock_quantity. With count 4 and stock 5, one tap gives 5, and
                    // the next shows a toast saying no more can be bought.
                    if (bean.getCount() < bean.getStock_quantity()) {
                        bean.setCount(bean.getCount() + 1);
                        cartBeanDao.update(bean);
                        tvCount.setText(String.valueOf(bean.getCount()));

                        // onItemClick fires only for checked rows; onCountChange still fires
                        // through the TextWatcher when tvCount's text changes.
                        if (checkBox.isChecked()) {
                            if (mOnItemClickListener != null) {
                                mOnItemClickListener.onItemClick();
                            }
                        }
                    } else {
                        NToast.shortToast(mContext, "亲，该宝贝不能购买更多了");
                    }
                    break;
                case R.id.ivSub:
                    // Minus never goes below 1; at a count of 1 a tap does nothing and shows no
                    // toast.
                    if (bean.getCount() > 1) {
                        bean.setCount(bean.getCount() - 1);
                        cartBeanDao.update(bean);
                        tvCount.setText(String.valueOf(bean.getCount()));

                        if (checkBox.isChecked()) {
                            if (mOnItemClickListener != null) {
                                mOnItemClickListener.onItemClick();
                            }
                        }
                    }
                    break;
                // Removal is left to the listener; this code neither removes the bean from mData
                // nor deletes it through the DAO.
                case R.id.iv_del:
                    if (mOnItemClickListener != null) {
                        mOnItemClickListener.onDelClick(getLayoutPosition());
                    }
                    break;
                case R.id.cbSelect:
                    bean.setChecked(checkBox.isChecked());
                    if (mOnItemClickListener != null) {
                        mOnItemClickListener.onItemClick();
                    }
                    break;
            }
        }
    }

    /**
     * onItemClick reports selection changes and count changes on checked rows; onCountChange
     * passes a position and the stored count; onDelClick asks the owner to remove the row at a
     * position.
     */
    public interface OnCartItemListener {
        void onItemClick();

        void onCountChange(int itemPos, int count);

        void onDelClick(int itemPos);
    }

}
