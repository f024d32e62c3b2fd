/*
 * Lists the current user's shares with pull-to-refresh and paged load-more, ten per page. Tapping
 * an item deletes that share. The row is removed at once and its id is kept in shareid for the
 * background delete call. doInBackground picks the list or delete call by request code. onSuccess
 * replaces or appends rows, or reloads the list after a refused delete. onFailure steps pageIndex
 * back for a failed load-more and stops both refresh indicators.
 */
package com.belrotec.qlgshop.activity;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.cjj.MaterialRefreshLayout;
import com.cjj.MaterialRefreshListener;
import com.belrotec.qlgshop.R;
import com.belrotec.qlgshop.adapter.OnItemClickListener;
import com.belrotec.qlgshop.adapter.ShareAdapter;
import com.belrotec.qlgshop.app.BaseActivity;
import com.belrotec.qlgshop.bean.BaseModel;
import com.belrotec.qlgshop.bean.ShareBean;
import com.belrotec.qlgshop.services.HomeAction;
import com.belrotec.qlgshop.utils.DialogGenerate;
import com.belrotec.qlgshop.utils.ResultUtils;
import com.sd.core.network.http.HttpException;
import com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration;

import java.util.ArrayList;
import java.util.List;

/**
 * 分享
 */
public class ActivityShare extends BaseActivity implements OnItemClickListener {
    private MaterialRefreshLayout mrl;
    private HomeAction action;
    private ShareAdapter shareAdapter;
    private RecyclerView rv;
    private final int REQUEST_REFRESH = 100;
    private final int REQUEST_LOADMORE = 101;
    private final int REQUEST_DELETE = 102;
    private List<ShareBean.ResultBean> mData = new ArrayList<>();
    /**
     * pageIndex is the 1-based page to fetch next. pageSize is also the test for whether more
     * pages may exist.
     */
    private int pageIndex = 1;
    private int pageSize = 10;
    /**
     * Holds the id of the share being deleted between onItemClick and doInBackground.
     */
    private String shareid = "-1";

    @Override
    protected int getContentLayout() {
        return R.layout.activity_junior;
    }

    @Override
    protected void initView() {
        action = new HomeAction(mContext);
        rv = (RecyclerView) findViewById(R.id.rv_junior);
        rv.setLayoutManager(new LinearLayoutManager(mContext));
        shareAdapter = new ShareAdapter(mData);
        rv.setAdapter(shareAdapter);
        rv.addItemDecoration(new HorizontalDividerItemDecoration.Builder(mContext).color
                (getResources().getColor(R.color.body_gray)).size(15).build());
        mrl = (MaterialRefreshLayout) findViewById(R.id.mrl_junior);
        mrl.setMaterialRefreshListener(new MaterialRefreshListener() {
            @Override
            public void onRefresh(MaterialRefreshLayout materialRefreshLayout) {
                pageIndex = 1;
                request(REQUEST_REFRESH);
            }

            @Override
            public void onRefreshLoadMore(MaterialRefreshLayout materialRefreshLayout) {
                pageIndex++;
                request(REQUEST_LOADMORE);
            }
        });
        shareAdapter.setOnItemClickListener(this);
        // Loads the first page as soon as the view is set up.
        request(REQUEST_REFRESH);
    }

    @Override
    protected boolean isBack() {
        return true;
    }


    @Override
    protected void onInitStatusBar() {
        tvTitle = (TextView) findViewById(R.id.tvTitle);
        tvTitle.setText(R.string.person_share);
    }

    @Override
    public void onItemClick(Object object, int position) {
        shareAdapter.notifyItemRemoved(position);
        // The row is dropped from the list before the server answers. remove returns the item,
        // whose id is stored for the delete request.
        shareid = mData.remove(position).getId();
        request(REQUEST_DELETE);

    }

    @Override
    public Object doInBackground(int requestCode) throws HttpException {
        BaseModel bean;
        switch (requestCode) {
            case REQUEST_REFRESH:
            case REQUEST_LOADMORE:
                bean = action.getShareList(pageIndex, pageSize);
                break;
            case REQUEST_DELETE:
                bean = action.delShare(shareid);
                break;

            default:
                // Any unknown request code is treated as a list fetch.
                bean = action.getShareList(pageIndex, pageSize);
                break;
        }
        return bean;
    }

    @Override
    public void onSuccess(int requestCode, Object result) {
        ShareBean bean;
        int oldPosition;
        switch (requestCode) {
            case REQUEST_REFRESH:
                bean = (ShareBean) result;
                if (ResultUtils.CheckResult(mContext, bean)) {
                    // A short page means there is nothing more to fetch. For example, 7 items with
                    // a page size of 10 turn load-more off, while exactly 10 items leave it on.
                    if (bean.getResult().size() < pageSize) {
                        mrl.setLoadMore(false);
                    } else {
                        mrl.setLoadMore(true);
                    }
                    mData.clear();
                    mData.addAll(bean.getResult());
                    shareAdapter.notifyDataSetChanged();
                }
                // The refresh indicator stops whether or not the reply was accepted.
                mrl.finishRefresh();
                break;
            case REQUEST_LOADMORE:
                bean = (ShareBean) result;
                if (ResultUtils.CheckResult(mContext, bean)) {
                    if (bean.getResult().size() < pageSize) {
                        mrl.setLoadMore(false);
                    } else {
                        mrl.setLoadMore(true);
                    }
                    // New rows start at the old size. For example, 10 rows plus a page of 10 are
                    // announced as 10 rows inserted at 10.
                    oldPosition = mData.size();
                    if (bean.getResult().size() > 0) {
                        mData.addAll(bean.getResult());
                        shareAdapter.notifyItemRangeInserted(oldPosition, bean.getResult().size());
                    }
                } else {
                    // The page was not added, so the next load-more asks for it again.
                    pageIndex--;
                }
                mrl.finishRefreshLoadMore();
                break;
            case REQUEST_DELETE:
                // The row is already gone from the list; a refused delete shows its message and
                // reloads the list, so the row comes back.
                if (!ResultUtils.CheckResult(mContext, (BaseModel) result)) {
                    pageIndex = 1;
                    request(REQUEST_REFRESH);
                }
                break;
        }
        DialogGenerate.hideLoading();
    }

    @Override
    public void onFailure(int requestCode, int state, Object result) {
        super.onFailure(requestCode, state, result);
        // A failed page fetch steps pageIndex back, so a later load-more asks for the same page
        // again.
        if (requestCode == REQUEST_LOADMORE)
            pageIndex--;
        mrl.finishRefreshLoadMore();
        mrl.finishRefresh();
    }
}
