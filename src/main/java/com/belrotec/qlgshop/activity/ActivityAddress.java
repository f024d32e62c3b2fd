/*
 * Lists the user's shipping addresses so one can be picked and handed back to the screen that
 * opened this one. initView wires the RecyclerView and pull-to-refresh, then starts request 100,
 * the only request code used. doInBackground fetches the list, and onSuccess copies it into mData,
 * the list the adapter shows. Tapping a row posts that address on the default EventBus and closes
 * the screen, so subscribers for the address type receive it.
 */
package com.belrotec.qlgshop.activity;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.cjj.MaterialRefreshLayout;
import com.cjj.MaterialRefreshListener;
import com.belrotec.qlgshop.R;
import com.belrotec.qlgshop.adapter.AddressListAdapter;
import com.belrotec.qlgshop.app.BaseActivity;
import com.belrotec.qlgshop.bean.AddressBean;
import com.belrotec.qlgshop.services.HomeAction;
import com.belrotec.qlgshop.utils.ResultUtils;
import com.sd.core.network.http.HttpException;
import com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * 收货地址
 */
public class ActivityAddress extends BaseActivity implements AddressListAdapter.OnAddressItemClickLisener {
    private RecyclerView rv;
    private MaterialRefreshLayout mrl;
    /**
     * The adapter is given this same list object, so it is changed in place (clear and add) and
     * never reassigned; a new list here would not reach the adapter.
     */
    private List<AddressBean.ResultBean> mData = new ArrayList<>();
    private AddressListAdapter adapter;

    private HomeAction action;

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

        rv = (RecyclerView) findViewById(R.id.rv_junior);

        mrl = (MaterialRefreshLayout) findViewById(R.id.mrl_junior);

        // Load-more is turned off, so only the pull-down refresh callback below is overridden.
        mrl.setLoadMore(false);

        mrl.setMaterialRefreshListener(new MaterialRefreshListener() {

            @Override
            public void onRefresh(MaterialRefreshLayout materialRefreshLayout) {
                // A pull-down repeats the same request code as the first load, refilling the whole
                // list.
                request(100);
            }
        });

        rv.setLayoutManager(new LinearLayoutManager(mContext));

        rv.addItemDecoration(new HorizontalDividerItemDecoration.Builder(mContext).colorResId(R.color.item_gray).size(5).build());

        adapter = new AddressListAdapter(mData);
        adapter.setOnAddressItemClickLisener(this);

        rv.setAdapter(adapter);

        request(100);
    }

    @Override
    protected void onInitStatusBar() {
        tvTitle = (TextView) findViewById(R.id.tvTitle);
        tvTitle.setText("收货地址");
    }

    @Override
    public void onItemClick(View v, int position) {
        // The posted object is the ResultBean at the tapped row, so the receiver has to subscribe
        // to that type.
        EventBus.getDefault().post(mData.get(position));
        finish();
    }

    @Override
    public Object doInBackground(int what) throws HttpException {
        return action.getAddressList();
    }

    @Override
    public void onSuccess(int what, Object result) {
        AddressBean bean = (AddressBean) result;
        if (ResultUtils.CheckResult(mContext, bean)) {
            mData.clear();
            // An empty result just leaves mData cleared, and the adapter then shows no rows.
            for (int i = 0; i < bean.getResult().size(); i++) {
                mData.add(bean.getResult().get(i));
            }
            adapter.notifyDataSetChanged();
        }
        // Runs whether or not the check passes, so the refresh spinner also stops after a failed
        // response.
        mrl.finishRefresh();
    }
}
