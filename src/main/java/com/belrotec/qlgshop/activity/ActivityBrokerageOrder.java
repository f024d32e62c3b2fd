/*
 * Lists the user's point orders in pages of pageSize: pull-to-refresh reloads from page 1 and
 * load-more appends the next page. Both gestures use the same fetch in doInBackground, which reads
 * the current pageIndex, so the index is set before each request and stepped back when a load-more
 * fails. onSuccess decides whether more pages may exist by comparing the number of rows returned
 * with pageSize.
 */
package com.belrotec.qlgshop.activity;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.cjj.MaterialRefreshLayout;
import com.cjj.MaterialRefreshListener;
import com.belrotec.qlgshop.R;
import com.belrotec.qlgshop.adapter.BrokerageOrderAdapter;
import com.belrotec.qlgshop.app.BaseActivity;
import com.belrotec.qlgshop.bean.PointOrderBean;
import com.belrotec.qlgshop.services.HomeAction;
import com.belrotec.qlgshop.utils.DialogGenerate;
import com.belrotec.qlgshop.utils.ResultUtils;
import com.sd.core.network.http.HttpException;
import com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration;

import java.util.ArrayList;
import java.util.List;

public class ActivityBrokerageOrder extends BaseActivity {
    private final int REQUEST_REFRESH=100;
    private final int REQUEST_LOADMORE=101;
    private HomeAction action;
    MaterialRefreshLayout mrl;
    RecyclerView rv;
    /**
     * Shared with the adapter, so it is changed in place and the adapter notified; it is never
     * replaced.
     */
    List<PointOrderBean.ResultBean> mData=new ArrayList<>();
    BrokerageOrderAdapter adapter;
    /**
     * 1-based page number; refresh sets it to 1 and load-more increments it before requesting.
     */
    private int pageIndex=1;
    private int pageSize=10;
    @Override
    protected int getContentLayout() {
        return R.layout.activity_junior;
    }

    @Override
    protected boolean isBack() {
        return true;
    }

    @Override
    protected void initView() {
        action = new HomeAction(mContext);
        mrl=(MaterialRefreshLayout)findViewById(R.id.mrl_junior);
        rv=(RecyclerView)findViewById(R.id.rv_junior);
        adapter=new BrokerageOrderAdapter(mData);
        rv.setAdapter(adapter);
        rv.setLayoutManager(new LinearLayoutManager(mContext));
        rv.addItemDecoration(new HorizontalDividerItemDecoration.Builder(mContext).colorResId(R.color.body_gray).size(15).build());
        mrl.setMaterialRefreshListener(new MaterialRefreshListener() {
            @Override
            public void onRefresh(MaterialRefreshLayout materialRefreshLayout) {
                pageIndex=1;
                request(REQUEST_REFRESH);
            }
            @Override
            public void onRefreshLoadMore(MaterialRefreshLayout materialRefreshLayout) {
                pageIndex++;
                request(REQUEST_LOADMORE);
            }
        });
        DialogGenerate.showLoading(mContext);
        request(REQUEST_REFRESH);
    }

    @Override
    protected void onInitStatusBar() {
        tvTitle=(TextView)findViewById(R.id.tvTitle);
        tvTitle.setText("积分订单");
    }

    @Override
    public Object doInBackground(int requestCode) throws HttpException {
        // The request code is ignored here; which page comes back depends only on pageIndex at the
        // time of the call.
        return action.getPointOrdersList(pageIndex,pageSize);
    }

    @Override
    public void onSuccess(int requestCode, Object result) {
        PointOrderBean bean=(PointOrderBean)result;
        if(ResultUtils.CheckResult(mContext,bean)){
            // A page shorter than pageSize is taken as the last one: with pageSize 10, 7 rows turn
            // load-more off, while 10 rows leave it on.
            if(bean.getResult().size()<pageSize){
                mrl.setLoadMore(false);
            }else{
                mrl.setLoadMore(true);
            }
            switch (requestCode) {
                case REQUEST_REFRESH:
                    mData.clear();
                    mData.addAll(bean.getResult());
                    adapter.notifyDataSetChanged();
                    break;
                case REQUEST_LOADMORE:
                    // New rows are announced from the old end of the list: with 10 rows shown and
                    // 10 returned, the inserted range starts at 10 with a count of 10.
                    int oldPosition=mData.size();
                    mData.addAll(bean.getResult());
                    if(bean.getResult().size()>0)
                        adapter.notifyItemRangeInserted(oldPosition,bean.getResult().size());
                    break;
            }
        }else if(requestCode==REQUEST_LOADMORE){
            // The page was not added, so the next load-more asks for it again.
            pageIndex--;
        }
        // Both indicators are finished because either gesture may have started this request.
        mrl.finishRefresh();
        mrl.finishRefreshLoadMore();
        DialogGenerate.hideLoading();
    }

    @Override
    public void onFailure(int requestCode, int state, Object result) {
        super.onFailure(requestCode,state,result);
        // As in onSuccess, a failed load-more steps the page index back.
        if(requestCode==REQUEST_LOADMORE)
            pageIndex--;
        mrl.finishRefresh();
        mrl.finishRefreshLoadMore();
    }

}
