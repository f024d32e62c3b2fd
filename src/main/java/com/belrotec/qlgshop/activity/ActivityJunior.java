/*
 * Shows a paged list of users fetched through HomeAction.getUserList in a RecyclerView inside a
 * pull-to-refresh layout. A pull resets pageIndex to 1 and a load-more raises it, and both go
 * through request, whose doInBackground reads the same pageIndex and pageSize fields. onSuccess
 * replaces or extends mData, the list the adapter was built on, then tells the adapter what
 * changed and closes every spinner.
 */
package com.belrotec.qlgshop.activity;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.cjj.MaterialRefreshLayout;
import com.cjj.MaterialRefreshListener;
import com.belrotec.qlgshop.R;
import com.belrotec.qlgshop.adapter.JuniorAdapter;
import com.belrotec.qlgshop.app.BaseActivity;
import com.belrotec.qlgshop.bean.JuniorBean;
import com.belrotec.qlgshop.services.HomeAction;
import com.belrotec.qlgshop.utils.DialogGenerate;
import com.belrotec.qlgshop.utils.ResultUtils;
import com.sd.core.network.http.HttpException;
import com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration;

import java.util.ArrayList;
import java.util.List;

/**
 * 名称：ActivityJunior
 * 描述：个人中心——下级人员
 */
public class ActivityJunior extends BaseActivity {
    private HomeAction action;
    private JuniorAdapter juniorAdapter;
    private MaterialRefreshLayout mrl;
    private final int REQUEST_REFRESH=100;
    private final int REQUEST_LOADMORE=101;
    /**
     * Shared with JuniorAdapter, so it is changed in place and never reassigned; the adapter is
     * notified after each change.
     */
    private List<JuniorBean.ResultBean> mData=new ArrayList<>();
    /**
     * pageIndex counts from 1 and is the page the next request asks for; pageSize also decides
     * when load-more is switched off.
     */
    private int pageIndex=1,pageSize=10;

    public ActivityJunior() {
    }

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
        action=new HomeAction(mContext);
        RecyclerView rv_junior=(RecyclerView)findViewById(R.id.rv_junior);
        mrl=(MaterialRefreshLayout)findViewById(R.id.mrl_junior);
        if (rv_junior!=null){
            rv_junior.setLayoutManager(new LinearLayoutManager(mContext));
        }
        if (rv_junior!=null){
            rv_junior.addItemDecoration(new HorizontalDividerItemDecoration.Builder(mContext).color(getResources()
                    .getColor(R.color.body_gray)).size(2).build());
        }
        juniorAdapter=new JuniorAdapter(mContext,mData);

        if (rv_junior!=null){
            rv_junior.setAdapter(juniorAdapter);
        }

        if (mrl!=null){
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
        }
        // The first load counts as a refresh, so it fills the list from page 1; the loading dialog
        // shown here is closed in onSuccess.
        DialogGenerate.showLoading(mContext);
        request(REQUEST_REFRESH);
    }

    @Override
    protected void onInitStatusBar() {
        tvTitle=(TextView)findViewById(R.id.tvTitle);
        if (tvTitle!=null){
            tvTitle.setText(R.string.person_junior);
        }
    }

    @Override
    public Object doInBackground(int requestCode) throws HttpException {
        return action.getUserList(pageIndex,pageSize);
    }

    @Override
    public void onSuccess(int requestCode, Object result) {
        JuniorBean bean= (JuniorBean) result;
        if (ResultUtils.CheckResult(mContext,bean)){
            // A short page means no more data: with pageSize 10, a page of 7 turns load-more off,
            // while a full page of 10 keeps it on even if it was the last one, and the next empty
            // page then turns it off.
            if (bean.getResult().size()<pageSize){
                mrl.setLoadMore(false);
            }else {
                mrl.setLoadMore(true);
            }
            switch (requestCode){
                case REQUEST_REFRESH:
                    // A refresh replaces the whole list, so items from earlier pages do not stay
                    // behind.
                    mData.clear();

                    mData.addAll(bean.getResult());
                    juniorAdapter.notifyDataSetChanged();
                    break;
                case REQUEST_LOADMORE:
                    // The size before appending is the first new adapter position, e.g. 20 rows
                    // plus 10 new ones inserts positions 20 to 29.
                    int oldPosition=mData.size();
                    if (bean.getResult().size()>0) {
                        mData.addAll(bean.getResult());
                        juniorAdapter.notifyItemRangeInserted(oldPosition, bean.getResult().size());
                    }
                    break;
            }
        }else if (requestCode==REQUEST_LOADMORE){
            // The page was not added, so the next load-more asks for it again.
            pageIndex--;
        }
        // Both indicators and the dialog are closed on every result, whichever request it was and
        // even if the check failed.
        mrl.finishRefresh();
        mrl.finishRefreshLoadMore();
        DialogGenerate.hideLoading();
    }

}
