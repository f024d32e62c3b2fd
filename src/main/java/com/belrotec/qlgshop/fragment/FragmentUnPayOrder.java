/*
 * Shows one page at a time of the orders that `getOrderList("1", ...)` returns, in a
 * pull-to-refresh list, and deletes an order when its delete icon is tapped. `mData` is the one
 * list that both the adapter and the request handlers use. Each request code picks the server call
 * in `doInBackground` and the branch in `onSuccess` and `onFailure`. `pageIndex` follows the last
 * page loaded, and `delPosition` ties a delete tap to its server reply. An `Integer` event equal
 * to `REQUEST_DEL_ORDER` on the `EventBus` reloads the list from page 1.
 */
package com.belrotec.qlgshop.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cjj.MaterialRefreshLayout;
import com.cjj.MaterialRefreshListener;
import com.belrotec.qlgshop.R;
import com.belrotec.qlgshop.adapter.OnItemClickListener;
import com.belrotec.qlgshop.adapter.UnPayAdapter;
import com.belrotec.qlgshop.app.BaseFragment;
import com.belrotec.qlgshop.bean.BaseModel;
import com.belrotec.qlgshop.bean.OrderBean;
import com.belrotec.qlgshop.services.HomeAction;
import com.belrotec.qlgshop.utils.DialogGenerate;
import com.belrotec.qlgshop.utils.ResultUtils;
import com.belrotec.qlgshop.widget.RecycleViewDivider;
import com.sd.core.network.http.HttpException;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class FragmentUnPayOrder extends BaseFragment implements View.OnClickListener {
    private RecyclerView rvOrder;
    private HomeAction action;
    private UnPayAdapter mUnPayAdapter;
    /**
     * These codes pick both the server call and the handling of its reply. `REQUEST_DEL_ORDER` is
     * also the `EventBus` value that triggers a reload.
     */
    private final int REQUEST_REFRESH = 100;
    private final int REQUEST_LOADMORE = 101;
    private final int REQUEST_DEL_ORDER = 102;
    /**
     * The adapter is built on this same list, so each change to it is followed by a `notify` call
     * on `mUnPayAdapter`.
     */
    private List<OrderBean.ResultBean> mData = new ArrayList<>();
    private MaterialRefreshLayout mrl;
    /**
     * Pages are counted from 1. Refresh resets this to 1, and load-more increments it before the
     * request is sent and steps it back when that page is not loaded.
     */
    private int pageIndex = 1;
    /**
     * A reply with fewer rows than this is taken as the last page and turns load-more off.
     */
    private int pageSize = 10;
    /**
     * A value of -1 means no delete is pending. A tap sets it, and the delete reply or any failure
     * resets it to -1.
     */
    private int delPosition = -1;

    @Override
    protected void initView(View rootView) {
        // Registration lets `onEventMainThread` receive events, and `onDestroy` undoes it.
        EventBus.getDefault().register(this);
        action = new HomeAction(mContext);
        rvOrder = (RecyclerView) findViewById(R.id.rvOrder);
        rvOrder.setLayoutManager(new LinearLayoutManager(mContext));
        RecycleViewDivider divider = new RecycleViewDivider(mContext, LinearLayoutManager.VERTICAL, 15, mContext.getResources().getColor
                (R.color.body_red));
        rvOrder.addItemDecoration(divider);
        mUnPayAdapter = new UnPayAdapter(mContext, mData);
        rvOrder.setAdapter(mUnPayAdapter);

        mrl = (MaterialRefreshLayout) findViewById(R.id.mrl);
        mrl.setMaterialRefreshListener(new MaterialRefreshListener() {
            @Override
            public void onRefresh(MaterialRefreshLayout materialRefreshLayout) {
                pageIndex = 1;
                request(REQUEST_REFRESH);
            }

            @Override
            public void onRefreshLoadMore(MaterialRefreshLayout materialRefreshLayout) {
                // For example, with pages 1 and 2 shown, `pageIndex` becomes 3 before the request
                // reads it.
                pageIndex += 1;
                request(REQUEST_LOADMORE);
            }
        });
        mUnPayAdapter.setOnItemClickListener(new OnItemClickListener<View>() {
            @Override
            public void onItemClick(View object, int position) {
                // Of the views the adapter reports, only `iv_del` is acted on. Its loading dialog
                // is dismissed in the `REQUEST_DEL_ORDER` branch of `onSuccess`.
                switch (object.getId()) {
                    case R.id.iv_del:
                        DialogGenerate.showLoading(mContext);
                        delPosition = position;
                        request(REQUEST_DEL_ORDER);
                        break;
                }
            }
        });
        request(REQUEST_REFRESH);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The list is fetched again here only when no rows are held yet.
        if (mData.size() == 0) {
            request(REQUEST_REFRESH);
        }
    }

    @Override
    public View onCreateFragmentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_unpay_order, container, false);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            default:
                break;
        }
    }

    @Override
    public Object doInBackground(int requestCode) throws HttpException {
        switch (requestCode) {
            case REQUEST_REFRESH:
                return action.getOrderList("1", pageIndex, pageSize);
            case REQUEST_LOADMORE:
                return action.getOrderList("1", pageIndex, pageSize);
            case REQUEST_DEL_ORDER:
                // With no stored position there is nothing to delete, so null is returned.
                // Otherwise the ID of the row at that position is sent as a string.
                return delPosition == -1 ? null : action.delOrders(String.valueOf(mData.get(delPosition).getId()));
        }
        return super.doInBackground(requestCode);
    }

    @Override
    public void onSuccess(int requestCode, Object result) {
        switch (requestCode) {
            case REQUEST_REFRESH:
                OrderBean orderBean = (OrderBean) result;
                // When `CheckResult` rejects the reply, the rows stay as they were and only the
                // refresh indicator is stopped.
                if (ResultUtils.CheckResult(mContext, orderBean)) {
                    mrl.finishRefresh();
                    mData.clear();
                    for (OrderBean.ResultBean resultBean : orderBean.getResult()) {
                        mData.add(resultBean);
                    }
                    // For example, 7 rows against a page size of 10 turns load-more off. Exactly
                    // 10 keeps it on, even if the next page turns out to be empty.
                    if (orderBean.getResult().size() < pageSize) {
                        mrl.setLoadMore(false);
                    } else {
                        mrl.setLoadMore(true);
                    }
                    mUnPayAdapter.notifyDataSetChanged();
                } else {
                    mrl.finishRefresh();
                }
                break;
            case REQUEST_LOADMORE:
                OrderBean loadOrderBean = (OrderBean) result;
                if (ResultUtils.CheckResult(mContext, loadOrderBean)) {
                    // The old size is where the new rows begin. For example, 10 rows plus 4 new
                    // ones gives `notifyItemRangeInserted(10, 4)`.
                    int old = mData.size();
                    for (OrderBean.ResultBean resultBean : loadOrderBean.getResult()) {
                        mData.add(resultBean);
                    }
                    if (loadOrderBean.getResult().size() < pageSize) {
                        mrl.setLoadMore(false);
                    } else {
                        mrl.setLoadMore(true);
                    }
                    mUnPayAdapter.notifyItemRangeInserted(old, loadOrderBean.getResult().size());
                    mrl.finishRefreshLoadMore();
                } else {
                    // The page was not added, so `pageIndex` steps back and the next load-more
                    // asks for the same page again.
                    pageIndex -= 1;
                    mrl.finishRefreshLoadMore();
                }
                break;
            case REQUEST_DEL_ORDER:
                // Once the server has deleted it, the row is removed at the stored position; the
                // position is cleared so a later delete needs a new click.
                if (ResultUtils.CheckResult(mContext, (BaseModel) result)) {
                    mData.remove(delPosition);
                    mUnPayAdapter.notifyItemRemoved(delPosition);
                }
                delPosition = -1;
                DialogGenerate.hideLoading();
                break;

        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(Integer requestCode) {
        // The subscription runs on the main thread, and values other than `REQUEST_DEL_ORDER` are
        // ignored.
        switch (requestCode) {
            case REQUEST_DEL_ORDER:
                pageIndex = 1;
                request(REQUEST_REFRESH);
                break;
        }
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public void onFailure(int requestCode, int state, Object result) {
        super.onFailure(requestCode, state, result);
        if (requestCode == REQUEST_LOADMORE) {
            // Only load-more advanced `pageIndex` before sending, so only it steps back here. Both
            // indicators are stopped because the failing request may be either kind.
            pageIndex -= 1;
        }
        mrl.finishRefresh();
        mrl.finishRefreshLoadMore();
        delPosition = -1;
    }
}
