/*
 * Lists orders fetched with the status argument "0" in a pull-to-refresh list, ten per page, and
 * opens a detail screen for a tapped order. Refresh resets pageIndex to 1 and load-more advances
 * it before calling request. doInBackground reads pageIndex when the call runs, so it asks for
 * whichever page the listeners last set. onSuccess either replaces the list (refresh) or appends
 * to it (load-more), and turns load-more on or off by comparing the page size. An Integer event of
 * 102 on the event bus, which ActivityOrderConfirm posts after placing an order, reloads the first
 * page.
 */
package com.belrotec.qlgshop.activity;

import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.cjj.MaterialRefreshLayout;
import com.cjj.MaterialRefreshListener;
import com.belrotec.qlgshop.R;
import com.belrotec.qlgshop.adapter.OnItemClickListener;
import com.belrotec.qlgshop.adapter.OrderAllAdapter;
import com.belrotec.qlgshop.app.BaseActivity;
import com.belrotec.qlgshop.bean.OrderBean;
import com.belrotec.qlgshop.services.HomeAction;
import com.belrotec.qlgshop.utils.ResultUtils;
import com.sd.core.network.http.HttpException;
import com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ActivityOrderAll extends BaseActivity {

    private HomeAction action;

    /**
     * These request codes tell onSuccess and onFailure whether to replace or append the list.
     */
    private final int REQUEST_REFRESH = 100;
    private final int REQUEST_LOADMORE = 101;
    private RecyclerView rv;
    private MaterialRefreshLayout mrl;
    private OrderAllAdapter adapter;
    /**
     * Backing list shared with OrderAllAdapter; it is changed in place with clear and addAll and
     * the adapter is notified, so the adapter always sees the same list object.
     */
    private List<OrderBean.ResultBean> mData = new ArrayList<>();
    /**
     * Page numbers start at 1; pageSize is also the last-page test in onSuccess.
     */
    private int pageIndex = 1;
    private int pageSize = 10;

    @Override
    protected int getContentLayout() {
        return R.layout.activity_junior;
    }

    @Override
    protected void initView() {
        EventBus.getDefault().register(this);
        action = new HomeAction(mContext);
        mrl = (MaterialRefreshLayout) findViewById(R.id.mrl_junior);
        rv = (RecyclerView) findViewById(R.id.rv_junior);
        rv.setLayoutManager(new LinearLayoutManager(mContext));
        rv.addItemDecoration(new HorizontalDividerItemDecoration.Builder(mContext)
                .colorResId(R.color.body_gray)
                .size(15)
                .build());
        mrl.setMaterialRefreshListener(new MaterialRefreshListener() {
            @Override
            public void onRefresh(MaterialRefreshLayout materialRefreshLayout) {
                pageIndex = 1;
                // Load-more stays off during a refresh, so pageIndex cannot advance while page 1
                // is loading; onSuccess turns it back on when a full page arrives.
                mrl.setLoadMore(false);
                request(REQUEST_REFRESH);
            }

            @Override
            public void onRefreshLoadMore(MaterialRefreshLayout materialRefreshLayout) {
                pageIndex++;
                request(REQUEST_LOADMORE);
            }
        });
        // Load-more stays off until the first response shows whether a second page may exist.
        mrl.setLoadMore(false);
        adapter = new OrderAllAdapter(mData);
        rv.setAdapter(adapter);
        adapter.setOnItemClickListener(new OnItemClickListener<View>() {
            @Override
            public void onItemClick(View object, int position) {
                OrderBean.ResultBean resultBean = mData.get(position);
                Intent intent;
                // payment_status 1 opens the unpaid-order screen and every other value opens the
                // general detail screen; both get the order id as a string extra.
                if(resultBean.getPayment_status() == 1){
                    intent = new Intent(mContext, ActivityOrderUnpayDetail.class);
                }
                else{
                    intent = new Intent(mContext, ActivityOrderDetail.class);
                }
                intent.putExtra("orderId",String.valueOf(resultBean.getId()));
                startActivity(intent);
            }
        });
        // Initial load of page 1.
        request(REQUEST_REFRESH);
    }

    @Override
    protected boolean isBack() {
        return true;
    }

    @Override
    protected void onInitStatusBar() {
        tvTitle = (TextView) findViewById(R.id.tvTitle);
        tvTitle.setText("全部订单");
    }

    @Override
    public Object doInBackground(int requestCode) throws HttpException {
        // Sends status "0" with the current page; after two load-mores this asks for page 3 with a
        // size of 10.
        return action.getOrderList("0", pageIndex, pageSize);
    }

    @Override
    public void onSuccess(int requestCode, Object result) {
        OrderBean bean = (OrderBean) result;
        if (ResultUtils.CheckResult(mContext, bean)) {
            // A short page means no more pages: 7 results against pageSize 10 turn load-more off.
            // Exactly 10 results leave it on, so one further, possibly empty, page can still be
            // requested.
            if (bean.getResult().size() < pageSize) {
                mrl.setLoadMore(false);
            } else {
                mrl.setLoadMore(true);
            }
            switch (requestCode) {
                case REQUEST_REFRESH:
                    mData.clear();
                    mData.addAll(bean.getResult());
                    adapter.notifyDataSetChanged();
                    mrl.finishRefresh();
                    break;
                case REQUEST_LOADMORE:
                    mrl.finishRefreshLoadMore();
                    // The size before appending is the first inserted position: with 10 rows and
                    // 10 new ones, positions 10 to 19 are reported.
                    int oldPosition = mData.size();
                    mData.addAll(bean.getResult());
                    if (bean.getResult().size() > 0){
                        adapter.notifyItemRangeInserted(oldPosition, bean.getResult().size());
                    }
                    break;
            }
        } else {
            // No reply (a network error) or a refused one is handled as a failure.
            onFailure(requestCode, REQUEST_ERROR, result);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(Integer requestCode) {
        // Only 102 is handled; other integers on the bus, such as the 100 that
        // ActivityOrderConfirm also posts, are ignored here.
        switch (requestCode) {
            case 102:
                pageIndex = 1;
                request(REQUEST_REFRESH);
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // Pairs with the registration in initView so the bus stops delivering events to this
        // activity once it is destroyed.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public void onFailure(int requestCode, int state, Object result) {
        super.onFailure(requestCode, state, result);
        // Both spinners are stopped because the failed request may be either a refresh or a
        // load-more.
        mrl.finishRefresh();
        mrl.finishRefreshLoadMore();
        // A failed load-more asks for the same page again next time.
        if (requestCode == REQUEST_LOADMORE) pageIndex--;
    }
}
