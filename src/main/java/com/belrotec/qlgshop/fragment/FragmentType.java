/*
 * Shows a product catalogue as a category list beside a two-column product grid, with
 * pull-to-refresh and paged load-more. The flow starts with REQUEST_TYPE: its reply fills the
 * category list, takes the first category's id as typeId and then asks for products. Tapping a
 * category resets to page 1 and asks again. doInBackground and onSuccess switch on the code given
 * to request(); both product codes fetch the same page of typeId, and onSuccess differs only in
 * replacing or appending rows. pageIndex is shared by the refresh listener, the click handler and
 * the failure paths, which together keep it at the last page actually shown.
 */
package com.belrotec.qlgshop.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cjj.MaterialRefreshLayout;
import com.cjj.MaterialRefreshListener;
import com.belrotec.qlgshop.R;
import com.belrotec.qlgshop.activity.ActivityMainShop;
import com.belrotec.qlgshop.activity.ActivitySearch;
import com.belrotec.qlgshop.adapter.HomeAdapter;
import com.belrotec.qlgshop.adapter.OnItemClickListener;
import com.belrotec.qlgshop.adapter.TypeAdapter;
import com.belrotec.qlgshop.app.BaseFragment;
import com.belrotec.qlgshop.bean.ProductListBean;
import com.belrotec.qlgshop.bean.ProductTypeBean;
import com.belrotec.qlgshop.services.HomeAction;
import com.belrotec.qlgshop.utils.ResultUtils;
import com.sd.core.network.http.HttpException;
import com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration;
import com.yqritc.recyclerviewflexibledivider.VerticalDividerItemDecoration;

import java.util.ArrayList;
import java.util.List;

public class FragmentType extends BaseFragment implements View.OnClickListener, OnItemClickListener {

    private ActivityMainShop mActivity;
    private Toolbar mToolBar;
    private RecyclerView rv_product, rvType;
    private MaterialRefreshLayout materialRefreshLayout;
    /**
     * These are the request codes the background and success callbacks switch on. The two product
     * codes share one fetch and differ only in how rows are merged.
     */
    private final int REQUEST_TYPE = 100, REQUEST_PRODUCT = 101,REQUEST_PRODUCT_MORE=102;
    private List<ProductListBean.ProductBean> mData = new ArrayList<>();
    private HomeAdapter mHomeAdapter;
    private List<ProductTypeBean.ResultBean> mDataType = new ArrayList<>();
    private TypeAdapter typeAdapter;
    private HomeAction action;
    private String typeId;
    /**
     * pageSize is also the threshold in initProduct: a page shorter than 20 rows means there is
     * nothing more to load.
     */
    private int pageSize = 20, pageIndex = 1;
    private int pageCount = 0;   //共有多少页

    @Override
    public View onCreateFragmentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return LayoutInflater.from(getContext()).inflate(R.layout.fragment_type, container, false);
    }

    @Override
    protected void initView(View rootView) {
        action = new HomeAction(mContext);
        materialRefreshLayout = (MaterialRefreshLayout) findViewById(R.id.mrl_product);
        materialRefreshLayout.setMaterialRefreshListener(new MaterialRefreshListener() {
            @Override
            public void onRefresh(MaterialRefreshLayout materialRefreshLayout) {
                // Load-more is switched off during a refresh; initProduct turns it back on if the
                // first page comes back full.
                materialRefreshLayout.setLoadMore(false);
                // A refresh restarts at page 1, and REQUEST_PRODUCT makes onSuccess clear the old
                // rows before adding the new ones.
                pageIndex = 1;
                request(REQUEST_PRODUCT);
            }

            @Override
            public void onRefreshLoadMore(MaterialRefreshLayout materialRefreshLayout) {
                // The page number goes up before the request is sent, so doInBackground reads the
                // next page; a page not loaded steps it back.
                pageIndex++;
                request(REQUEST_PRODUCT_MORE);
            }
        });
        mActivity = (ActivityMainShop) getActivity();
        mToolBar = (Toolbar) findViewById(R.id.toolbar);
        findViewById(R.id.etSearch).setOnClickListener(this);
        mActivity.initToolBar(mToolBar);
        mToolBar.setBackgroundResource(R.color.body_red);

        rvType = (RecyclerView) findViewById(R.id.rv_type);
        rvType.setLayoutManager(new LinearLayoutManager(mContext));
        typeAdapter = new TypeAdapter(mContext, mDataType);
        rvType.setAdapter(typeAdapter);
        typeAdapter.setOnItemClickListener(this);
        RecyclerView.ItemDecoration dividerHor = new HorizontalDividerItemDecoration.Builder(mContext)
                .color(getResources().getColor(R.color.item_gray))
                .size(2)
                .build();
        rvType.addItemDecoration(dividerHor);
        mHomeAdapter = new HomeAdapter(mContext, R.layout.item_type_product, mData);
        rv_product = (RecyclerView) findViewById(R.id.rv_product);
        // The grid has two columns; the horizontal and vertical dividers below draw the lines
        // between rows and between columns.
        rv_product.setLayoutManager(new GridLayoutManager(mContext, 2));
        rv_product.setAdapter(mHomeAdapter);
        RecyclerView.ItemDecoration dividerR = new HorizontalDividerItemDecoration.Builder(mContext)
                .color(getResources().getColor(R.color.body_gray))
                .size(4).build();
        RecyclerView.ItemDecoration dividerC = new VerticalDividerItemDecoration.Builder(mContext)
                .color(getResources().getColor(R.color.body_gray))
                .size(4).build();
        rv_product.addItemDecoration(dividerR);
        rv_product.addItemDecoration(dividerC);
        request(REQUEST_TYPE);
    }


    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The list lives in the fragment, so it can still hold categories when only the view is
        // rebuilt. The request is sent only if the list is empty.
        if (mDataType.size() == 0) {
            request(REQUEST_TYPE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.etSearch:
                startActivity(new Intent(mContext, ActivitySearch.class));
                break;
        }
    }

    @Override
    public void onPause() {
        // Ends any running refresh or load-more indicator so none is left spinning while the
        // fragment is paused.
        materialRefreshLayout.finishRefresh();
        materialRefreshLayout.finishRefreshLoadMore();
        super.onPause();
    }

    @Override
    public void onItemClick(Object object, int position) {
        ProductTypeBean.ResultBean be = (ProductTypeBean.ResultBean) object;
        // Old rows are cleared and redrawn at once, so the previous category's products don't stay
        // visible while the new page loads.
        mData.clear();
        mHomeAdapter.notifyDataSetChanged();
        typeId = String.valueOf(be.getId());
        pageIndex=1;
        request(REQUEST_PRODUCT);
    }

    @Override
    public Object doInBackground(int requestCode) throws HttpException {
        switch (requestCode) {
            case REQUEST_TYPE:
                return action.getProductType();
            case REQUEST_PRODUCT:
            case REQUEST_PRODUCT_MORE:
                return action.getProductList(typeId,pageIndex,pageSize,"");
        }
        return super.doInBackground(requestCode);
    }

    @Override
    public void onSuccess(int requestCode, Object result) {
        switch (requestCode) {
            case REQUEST_TYPE:
                ProductTypeBean typeBean = (ProductTypeBean) result;
                // The list is cleared before the check, so a refused reply leaves the category
                // list empty and no product request is sent.
                mDataType.clear();
                if (ResultUtils.CheckResult(mContext, typeBean)) {
                    for (int i = 0; i < typeBean.getResult().size(); i++) {
                        mDataType.add(typeBean.getResult().get(i));
                        if (i == 0) {     //默认初始化第一个listview及显示
                            typeId = String.valueOf(mDataType.get(i).getId());
                        }
                    }
                    typeAdapter.notifyDataSetChanged();
                    // Chained here because the product request needs the typeId just taken from
                    // the first category.
                    request(REQUEST_PRODUCT);
                }
                break;
            case REQUEST_PRODUCT:
                // A first-page reply replaces every row instead of appending.
                mData.clear();
                initProduct(result,false);
                materialRefreshLayout.finishRefresh();
                break;
            case REQUEST_PRODUCT_MORE:
                initProduct(result,true);
                materialRefreshLayout.finishRefreshLoadMore();
                break;

        }
    }

    @Override
    public void onFailure(int requestCode, int state, Object result) {
        super.onFailure(requestCode, state, result);
        // Undoes the increment made in onRefreshLoadMore, so the next load-more asks for the same
        // page again. For example, a failed page 3 returns pageIndex to 2, and the next pull
        // requests 3. Both indicators are stopped because either kind of request may have failed.
        if (requestCode == REQUEST_PRODUCT_MORE) pageIndex--;
        materialRefreshLayout.finishRefresh();
        materialRefreshLayout.finishRefreshLoadMore();
    }

    /**
     * Appends one page of results to mData and decides from the page size whether more pages can
     * be loaded. A page the result check refuses adds nothing.
     */
    private void initProduct(Object result,boolean isLoadMore) {
        ProductListBean productListBean = (ProductListBean) result;
        if (!ResultUtils.CheckResult(mContext, productListBean)) {
            // This is the same rollback as in onFailure. The adapter is still told to redraw
            // because a refresh has already cleared mData before this call.
            if (isLoadMore) pageIndex--;
            mHomeAdapter.notifyDataSetChanged();
            return;
        }
        int oldPosition;
        // Both branches give the current size, which is the index where the new rows start. For
        // example, 20 rows already shown plus 20 new ones are inserted at positions 20 to 39.
        if(mData.size()==0){
            oldPosition=0;
        }else {
            oldPosition=mData.size();
        }
        mData.addAll(productListBean.getResult());
        // For example, 20 rows keeps load-more on, while 7 rows turns it off, as do 0 rows after a
        // last page of exactly 20.
        if (productListBean.getResult().size() < pageSize) {
            materialRefreshLayout.setLoadMore(false);
        }else {
            materialRefreshLayout.setLoadMore(true);
        }
        // A load-more with new rows gets a range insert starting at oldPosition, so existing cells
        // are not rebound. A first page or an empty append redraws the whole list.
        if(isLoadMore&&productListBean.getResult().size()>0){
            mHomeAdapter.notifyItemRangeInserted(oldPosition,productListBean.getResult().size());
        }else {
            mHomeAdapter.notifyDataSetChanged();
        }
    }
}
