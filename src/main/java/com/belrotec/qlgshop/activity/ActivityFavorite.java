/*
 * Lists the user's favorites in a RecyclerView with pull-to-refresh and load-more paging, and
 * deletes an entry when it is tapped. pageIndex is shared state: refresh resets it to 1, load-more
 * raises it before the request, and a failed load-more lowers it again. Refresh replaces mData,
 * while load-more appends to it. Delete removes the row at selectPosition once the server
 * confirms. The activity registers on EventBus in initView and unregisters in onDestroy; posting
 * the Integer 101 triggers a reload.
 */
package com.belrotec.qlgshop.activity;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.cjj.MaterialRefreshLayout;
import com.cjj.MaterialRefreshListener;
import com.belrotec.qlgshop.R;
import com.belrotec.qlgshop.adapter.FavoriteAdapter;
import com.belrotec.qlgshop.adapter.OnItemClickListener;
import com.belrotec.qlgshop.app.BaseActivity;
import com.belrotec.qlgshop.bean.BaseModel;
import com.belrotec.qlgshop.bean.CollectBean;
import com.belrotec.qlgshop.services.HomeAction;
import com.belrotec.qlgshop.utils.DialogGenerate;
import com.belrotec.qlgshop.utils.ResultUtils;
import com.sd.core.network.http.HttpException;
import com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ActivityFavorite extends BaseActivity {
    private RecyclerView rv;
    private MaterialRefreshLayout mrl;
    private final int REQUEST_REFRESH = 100;
    private final int REQUEST_LOADMORE = 101;
    private final int REQUEST_DELETE=103;
    private FavoriteAdapter favoriteAdapter;
    private List<CollectBean.ResultBean> mData = new ArrayList<>();
    private HomeAction action;
    /**
     * Pages are numbered from 1. pageIndex always names the last page that is shown or being
     * requested.
     */
    private int pageIndex = 1;
    private int pageSize = 10;
    /**
     * Carries the tapped index from onItemClick to doInBackground and onSuccess. It is set to -1
     * after a removal.
     */
    private int selectPosition;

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
        EventBus.getDefault().register(this);
        action = new HomeAction(mContext);
        rv = (RecyclerView) findViewById(R.id.rv_junior);
        rv.setLayoutManager(new LinearLayoutManager(mContext));
        favoriteAdapter = new FavoriteAdapter(mData);
        rv.setAdapter(favoriteAdapter);
        rv.addItemDecoration(new HorizontalDividerItemDecoration.Builder(mContext)
                .color(getResources().getColor(R.color.body_gray))
                .size(15)
                .build());
        mrl = (MaterialRefreshLayout) findViewById(R.id.mrl_junior);
        mrl.setMaterialRefreshListener(new MaterialRefreshListener() {
            @Override
            public void onRefresh(MaterialRefreshLayout materialRefreshLayout) {
                pageIndex = 1;
                // Load-more is turned off while refreshing; onSuccess turns it back on only if a
                // full page arrives.
                materialRefreshLayout.setLoadMore(false);
                request(REQUEST_REFRESH);
            }

            @Override
            public void onRefreshLoadMore(MaterialRefreshLayout materialRefreshLayout) {
                pageIndex++;
                request(REQUEST_LOADMORE);
            }
        });
        favoriteAdapter.setOnItemClickListener(new OnItemClickListener<CollectBean.ResultBean>() {
            @Override
            public void onItemClick(CollectBean.ResultBean object, int position) {
                // A tap on an item means delete. No confirmation is asked.
                selectPosition=position;
                DialogGenerate.showLoading(mContext);
                request(REQUEST_DELETE);
            }
        });
        DialogGenerate.showLoading(mContext);
        request(REQUEST_REFRESH);
    }


    @Override
    protected void onInitStatusBar() {
        tvTitle = (TextView) findViewById(R.id.tvTitle);
        tvTitle.setText(getString(R.string.person_favorite));
    }

    @Override
    public Object doInBackground(int requestCode) throws HttpException {
        switch (requestCode) {
            case REQUEST_LOADMORE:
            case REQUEST_REFRESH:
                return action.getCollecttionList(pageIndex, pageSize);
            case REQUEST_DELETE:
                // The server is told the article id of the tapped row; mData is only changed after
                // the reply.
                return action.editCollection(mData.get(selectPosition).getArticleid());
        }
        return super.doInBackground(requestCode);
    }

    @Override
    public void onSuccess(int requestCode, Object result) {
        switch (requestCode) {
            case REQUEST_REFRESH:
                CollectBean bean = (CollectBean) result;
                if (ResultUtils.CheckResult(mContext, bean)) {
                    mData.clear();
                    for (int i = 0; i < bean.getResult().size(); i++) {
                        mData.add(bean.getResult().get(i));
                    }
                    favoriteAdapter.notifyDataSetChanged();
                    // A short page means the list is complete. With pageSize 10, 7 items turn
                    // load-more off, while 10 leave it on.
                    if (bean.getResult().size() < pageSize)
                        mrl.setLoadMore(false);
                    else
                        mrl.setLoadMore(true);
                }
                mrl.finishRefresh();
                break;
            case REQUEST_LOADMORE:
                CollectBean bean1 = (CollectBean) result;
                // The size is taken before appending so the insert notice starts at the right row.
                // For example, 10 rows plus 4 new gives an insert at 10 with a count of 4.
                int oldPosition = mData.size();
                if (ResultUtils.CheckResult(mContext, bean1)) {
                    for (int i = 0; i < bean1.getResult().size(); i++) {
                        mData.add(bean1.getResult().get(i));
                    }
                    if (bean1.getResult().size() > 0) {
                        favoriteAdapter.notifyItemRangeInserted(oldPosition, bean1.getResult().size());
                    }
                    if (bean1.getResult().size() < pageSize)
                        mrl.setLoadMore(false);
                    else
                        mrl.setLoadMore(true);
                } else {
                    // The page was not added, so the next load-more asks for it again.
                    pageIndex--;
                }
                mrl.finishRefreshLoadMore();
                break;
            case REQUEST_DELETE:
                BaseModel baseModel=(BaseModel)result;
                if(ResultUtils.CheckResult(mContext,baseModel)){
                    // The row is dropped only when the reply's result is 1; any other value leaves
                    // the list unchanged.
                    if(1==((int)baseModel.getResult())){
                        mData.remove(selectPosition);
                        favoriteAdapter.notifyItemRemoved(selectPosition);
                        selectPosition=-1;
                    }
                }
                break;
        }
        // Runs for every request code, so the dialog shown for the first load and for deletes is
        // closed here.
        DialogGenerate.hideLoading();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(Integer code) {
        // Any other Integer value is ignored. Code 101 reloads the list by the refresh path, which
        // replaces mData, so it restarts at page 1.
        if (code == 101) {
            pageIndex = 1;
            request(REQUEST_REFRESH);
        }
    }

    @Override
    public void onFailure(int requestCode, int state, Object result) {
        super.onFailure(requestCode, state, result);
        // Undoes the increment from onRefreshLoadMore so the same page is asked for next time.
        // Both spinners are stopped because the failed request may have been either kind.
        if (requestCode == REQUEST_LOADMORE)
            pageIndex--;
        mrl.finishRefresh();
        mrl.finishRefreshLoadMore();
    }

    @Override
    protected void onDestroy() {
        // Unregistered here to match the register call in initView, so events stop reaching a
        // destroyed screen.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
