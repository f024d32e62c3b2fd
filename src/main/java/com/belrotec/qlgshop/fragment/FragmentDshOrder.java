/*
 * Shows a paged, pull-to-refresh list of orders fetched from the server with status argument "2",
 * and opens the order detail screen when a row is tapped. The refresh layout's listener and an
 * EventBus Integer event set pageIndex and call request with a request code. doInBackground turns
 * that code into the same order-list call, and onSuccess or onFailure use the code to decide
 * whether the page replaces mData or is appended to it. mData is the list the adapter renders, so
 * it is only changed here and then the adapter is notified.
 */
package com.belrotec.qlgshop.fragment;

import android.content.Intent;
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
import com.belrotec.qlgshop.activity.ActivityOrderDetail;
import com.belrotec.qlgshop.adapter.DshAdapter;
import com.belrotec.qlgshop.adapter.OnItemClickListener;
import com.belrotec.qlgshop.app.BaseFragment;
import com.belrotec.qlgshop.bean.BaseModel;
import com.belrotec.qlgshop.bean.OrderBean;
import com.belrotec.qlgshop.services.HomeAction;
import com.belrotec.qlgshop.utils.ResultUtils;
import com.belrotec.qlgshop.widget.RecycleViewDivider;
import com.sd.core.network.http.HttpException;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class FragmentDshOrder extends BaseFragment {


    private MaterialRefreshLayout mrl;
    private RecyclerView rvOrder;
    private DshAdapter mDshAdapter;
    /**
     * Both codes fetch the same page in doInBackground; the code only decides whether the result
     * replaces or extends the list.
     */
    private final int REQUEST_REFRESH = 100;
    private final int REQUEST_LOADMORE = 101;
    private List<OrderBean.ResultBean> mData = new ArrayList<>();
    /**
     * 1-based page number for the next fetch; a refresh resets it to 1.
     */
    private int pageIndex = 1;
    private int pageSize = 10;
    private HomeAction action;

    @Override
    protected void initView(View view) {
        // Registered here and unregistered in onDestroy, so Integer events reach onEventMainThread
        // only while the fragment lives.
        EventBus.getDefault().register(this);
        action = new HomeAction(mContext);
        mrl = (MaterialRefreshLayout) findViewById(R.id.mrl);
        rvOrder = (RecyclerView) findViewById(R.id.rvOrder);
        rvOrder.setLayoutManager(new LinearLayoutManager(mContext));
        rvOrder.addItemDecoration(new RecycleViewDivider(mContext, LinearLayoutManager.VERTICAL, 15, getResources().getColor(R.color.body_gray)));
        // The adapter is given mData itself, so each change to mData must be followed by
        // notifyDataSetChanged.
        mDshAdapter = new DshAdapter(mContext, mData);
        rvOrder.setAdapter(mDshAdapter);
        mrl.setMaterialRefreshListener(new MaterialRefreshListener() {
            @Override
            public void onRefresh(MaterialRefreshLayout materialRefreshLayout) {
                pageIndex = 1;
                request(REQUEST_REFRESH);
            }

            @Override
            public void onRefreshLoadMore(MaterialRefreshLayout materialRefreshLayout) {
                // Advanced before the request so that the next page is fetched; a page not loaded
                // steps it back, so the next load-more asks for that page again.
                pageIndex++;
                request(REQUEST_LOADMORE);
            }
        });
        mDshAdapter.setOnItemClickListener(new OnItemClickListener<View>() {
            @Override
            public void onItemClick(View object, int position) {
                Intent intent = new Intent(mContext, ActivityOrderDetail.class);
                // position indexes mData directly, and the numeric id is sent as a String extra
                // under "orderId".
                intent.putExtra("orderId", String.valueOf(mData.get(position).getId()));
                startActivity(intent);
            }
        });
        request(REQUEST_REFRESH);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Requests only while nothing is loaded, so a view created again over an already-filled
        // list does not fetch again.
        if (mData.size() == 0)
            request(REQUEST_REFRESH);
    }

    @Override
    public View onCreateFragmentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_dsh, container, false);
    }

    @Override
    public Object doInBackground(int requestCode) throws HttpException {
        BaseModel object = null;
        switch (requestCode) {
            case REQUEST_REFRESH:
            case REQUEST_LOADMORE:
                // pageIndex has already been set by the caller, e.g. 1 after a refresh or 3 after
                // the second load-more.
                object = action.getOrderList("2", pageIndex, pageSize);
                break;
        }
        return object;
    }

    @Override
    public void onSuccess(int requestCode, Object result) {
        OrderBean bean = (OrderBean) result;
        if (ResultUtils.CheckResult(mContext, bean)) {
            // A full page may have more after it: with pageSize 10, 10 rows keep load-more enabled
            // and 7 rows disable it. If the last page holds exactly 10, the next load-more returns
            // 0 rows and then disables it.
            if (bean.getResult().size() < pageSize) {
                mrl.setLoadMore(false);
            } else
                mrl.setLoadMore(true);
            switch (requestCode) {
                case REQUEST_REFRESH:
                    // A refresh replaces the whole list with page 1.
                    mData.clear();
                    mData.addAll(bean.getResult());
                    mDshAdapter.notifyDataSetChanged();
                    mrl.finishRefresh();
                    break;
                case REQUEST_LOADMORE:
                    mData.addAll(bean.getResult());
                    mDshAdapter.notifyDataSetChanged();
                    mrl.finishRefreshLoadMore();
                    break;
            }
        } else {
            // The page was not accepted, so a load-more steps pageIndex back. Both indicators are
            // stopped because the shared branch does not know which one is spinning.
            if (requestCode == REQUEST_LOADMORE)
                pageIndex--;
            mrl.finishRefresh();
            mrl.finishRefreshLoadMore();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(Integer requestCode) {
        switch (requestCode) {
            // order list refresh event
            case 102:
                // Restart from the first page, as a pull-to-refresh does.
                pageIndex = 1;
                request(REQUEST_REFRESH);
                break;
        }
    }

    @Override
    public void onDestroy() {
        // Unregistered before super.onDestroy so no event arrives once teardown begins.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public void onFailure(int requestCode, int state, Object result) {
        super.onFailure(requestCode, state, result);
        // Same rollback as a rejected result: the failed page is asked for again next time.
        if (requestCode == REQUEST_LOADMORE)
            pageIndex--;
        mrl.finishRefresh();
        mrl.finishRefreshLoadMore();
    }
}
