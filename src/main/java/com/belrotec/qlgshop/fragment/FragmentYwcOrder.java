/*
 * Shows one page at a time of the orders that `getOrderList("3", ...)` returns, in a
 * pull-to-refresh list, and deletes the order whose row the adapter reports as clicked. Refresh
 * and load-more work through `pageIndex` and `mData`. Each delete gets a fresh request code from
 * `delCode`, and `delOrders` maps that code to its order. `doInBackground` uses the map to send
 * the delete, and the default branch of `onSuccess` removes the row found again by `indexOf`. An
 * `Integer` event equal to `REQUEST_DELETE` reloads from page 1.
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
import com.belrotec.qlgshop.adapter.YwcAdapter;
import com.belrotec.qlgshop.app.BaseFragment;
import com.belrotec.qlgshop.bean.BaseModel;
import com.belrotec.qlgshop.bean.OrderBean;
import com.belrotec.qlgshop.services.HomeAction;
import com.belrotec.qlgshop.utils.ResultUtils;
import com.belrotec.qlgshop.widget.RecycleViewDivider;
import com.sd.core.network.http.HttpException;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The adapter's click listener is this fragment itself, so each click arrives in `onItemClick` as
 * the row's order bean.
 */
public class FragmentYwcOrder extends BaseFragment implements OnItemClickListener<OrderBean.ResultBean> {
    private MaterialRefreshLayout mrl;
    private HomeAction action;
    private final int REQUEST_REFRESH = 100;
    private final int REQUEST_LOADMORE = 101;
    private final int REQUEST_DELETE = 102;
    private RecyclerView rvOrder;
    private YwcAdapter mYwcAdapter;
    private List<OrderBean.ResultBean> mData = new ArrayList<>();
    private int pageIndex = 1;
    private int pageSize = 10;
    /**
     * The order of each delete, under that delete's own request code (counting up from
     * REQUEST_DELETE, one per tap), so a second tap before the first reply changes neither the
     * order deleted nor the row removed.
     */
    private Map<Integer, OrderBean.ResultBean> delOrders = new ConcurrentHashMap<>();
    /**
     * This holds the last code handed out. Codes are pre-incremented, so the first tap uses 103
     * and none reuse 102.
     */
    private int delCode = REQUEST_DELETE;

    @Override
    protected void initView(View rootView) {
        EventBus.getDefault().register(this);
        action = new HomeAction(mContext);
        mrl = (MaterialRefreshLayout) findViewById(R.id.mrl);
        rvOrder = (RecyclerView) findViewById(R.id.rvOrder);
        rvOrder.setLayoutManager(new LinearLayoutManager(mContext));
        RecycleViewDivider divider = new RecycleViewDivider(mContext, LinearLayoutManager.VERTICAL, 15, getResources().getColor(R.color.body_gray));
        rvOrder.addItemDecoration(divider);
        mYwcAdapter = new YwcAdapter(mContext, mData);
        rvOrder.setAdapter(mYwcAdapter);
        mYwcAdapter.setOnItemClickListener(this);
        mrl.setMaterialRefreshListener(new MaterialRefreshListener() {
            @Override
            public void onRefresh(MaterialRefreshLayout materialRefreshLayout) {
                pageIndex = 1;
                request(REQUEST_REFRESH);
            }

            @Override
            public void onRefreshLoadMore(MaterialRefreshLayout materialRefreshLayout) {
                pageIndex += 1;
                request(REQUEST_LOADMORE);
            }
        });
        request(REQUEST_REFRESH);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (mData.size() == 0) {
            request(REQUEST_REFRESH);
        }
    }

    @Override
    public View onCreateFragmentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_dsh, container, false);
    }

    @Override
    public void onItemClick(OrderBean.ResultBean object, int position) {
        // The entry is stored before `request` is called so that `doInBackground` can find it. For
        // example, two quick taps become codes 103 and 104, each with its own order.
        delOrders.put(++delCode, object);
        request(delCode);
    }

    @Override
    public Object doInBackground(int requestCode) throws HttpException {
        switch (requestCode) {
            case REQUEST_REFRESH:
                return action.getOrderList("3", pageIndex, pageSize);
            case REQUEST_LOADMORE:
                return action.getOrderList("3", pageIndex, pageSize);
        }
        // A code that is neither refresh nor load-more is handled as a delete when the map holds
        // an entry for it.
        if (delOrders.containsKey(requestCode))
            return action.delOrders(String.valueOf(delOrders.get(requestCode).getId()));
        // Any other code falls through to fetching the current page.
        return action.getOrderList("3", pageIndex, pageSize);
    }

    @Override
    public void onSuccess(int requestCode, Object result) {
        switch (requestCode) {
            case REQUEST_REFRESH:
                OrderBean bean = (OrderBean) result;
                if (ResultUtils.CheckResult(mContext, bean)) {
                    // For example, 7 rows against a page size of 10 turns load-more off, while 10
                    // rows keeps it on.
                    if (bean.getResult().size() < pageSize) {
                        mrl.setLoadMore(false);
                    } else {
                        mrl.setLoadMore(true);
                    }
                    mData.clear();
                    mData.addAll(bean.getResult());
                    mYwcAdapter.notifyDataSetChanged();
                    mrl.finishRefresh();
                } else {
                    mrl.finishRefresh();
                }
                break;
            case REQUEST_LOADMORE:
                OrderBean loadBean = (OrderBean) result;
                if (ResultUtils.CheckResult(mContext, loadBean)) {
                    if (loadBean.getResult().size() < pageSize) {
                        mrl.setLoadMore(false);
                    } else {
                        mrl.setLoadMore(true);
                    }
                    int oldPosition = mData.size();
                    mData.addAll(loadBean.getResult());
                    // The insert notice is skipped for an empty page. That page has already turned
                    // load-more off.
                    if (loadBean.getResult().size() > 0) {
                        mYwcAdapter.notifyItemRangeInserted(oldPosition, loadBean.getResult().size());
                    }
                    mrl.finishRefreshLoadMore();
                } else {
                    // The page was not added, so `pageIndex` steps back and the next load-more
                    // asks for the same page again.
                    pageIndex -= 1;
                    mrl.finishRefreshLoadMore();
                }
                break;
            default:
                // A delete: the order's row, wherever it is now, is removed only when the server
                // result passes CheckResult. Otherwise the list is left unchanged.
                BaseModel model = (BaseModel) result;
                // The map entry is removed whether or not the delete passed, so codes do not pile
                // up. `indexOf` gives -1 when no row in `mData` equals the order, and then nothing
                // is removed.
                int delPosition = mData.indexOf(delOrders.remove(requestCode));
                if (ResultUtils.CheckResult(mContext, model) && delPosition >= 0) {
                    mData.remove(delPosition);
                    mYwcAdapter.notifyItemRemoved(delPosition);
                }
                break;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(Integer requestCode) {
        // The subscription runs on the main thread, and values other than `REQUEST_DELETE` are
        // ignored.
        switch (requestCode) {
            case REQUEST_DELETE:
                pageIndex = 1;
                request(REQUEST_REFRESH);
                break;
        }
    }

    @Override
    public void onDestroy() {
        // Unregistering here matches the `register` call in `initView`.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public void onFailure(int requestCode, int state, Object result) {
        super.onFailure(requestCode, state, result);
        if (requestCode == REQUEST_LOADMORE) {
            // Only load-more advanced `pageIndex` before sending, so only it steps back here.
            pageIndex -= 1;
        }
        // This drops a failed delete's order. For refresh and load-more codes the map holds no
        // entry, so nothing changes.
        delOrders.remove(requestCode);
        mrl.finishRefresh();
        mrl.finishRefreshLoadMore();
    }
}
