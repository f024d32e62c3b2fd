/*
 * Manages the user's addresses: it lists them, opens an edit screen to add or change one, and
 * deletes one on request. When started with the boolean extra "address" set to true, it also acts
 * as a picker that posts the tapped address on the EventBus and closes. Request code 100 loads the
 * list and 101 deletes the entry at delPosition; onDel stores that index before starting 101, so
 * doInBackground and onSuccess read the same row. The list is requested again in onResume, so
 * changes made in the edit screen show up on return.
 */
package com.belrotec.qlgshop.activity;

import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.cjj.MaterialRefreshLayout;
import com.cjj.MaterialRefreshListener;
import com.belrotec.qlgshop.R;
import com.belrotec.qlgshop.adapter.AddressAdapter;
import com.belrotec.qlgshop.app.BaseActivity;
import com.belrotec.qlgshop.bean.AddressBean;
import com.belrotec.qlgshop.bean.BaseModel;
import com.belrotec.qlgshop.services.HomeAction;
import com.belrotec.qlgshop.utils.DialogGenerate;
import com.belrotec.qlgshop.utils.ResultUtils;
import com.sd.core.network.http.HttpException;
import com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * 收货地址管理
 */
public class ActivityAddressManager extends BaseActivity implements AddressAdapter.OnItemEditOrDelListener {

    private RecyclerView rv;
    /**
     * Handed to the adapter by reference, so it is only cleared, filled or trimmed in place.
     */
    private List<AddressBean.ResultBean> mData = new ArrayList<>();
    private AddressAdapter addressAdapter;
    /**
     * Stays -1 until onDel sets it; it must not change between request 101 starting and its
     * onSuccess, or a different row would be removed locally.
     */
    private int delPosition = -1;
    private MaterialRefreshLayout mrl;
    private HomeAction action;
    /**
     * False unless the launching intent asks for picker mode; in that case item clicks do nothing.
     */
    private boolean back = false;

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
        back = getIntent().getBooleanExtra("address", false);

        action = new HomeAction(mContext);
        rv = (RecyclerView) findViewById(R.id.rv_junior);

        rv.setLayoutManager(new LinearLayoutManager(mContext));

        addressAdapter = new AddressAdapter(mData);
        addressAdapter.setOnItemEditOrDelListener(this);
        rv.setAdapter(addressAdapter);

        rv.addItemDecoration(new HorizontalDividerItemDecoration.Builder(mContext).colorResId(R.color.body_gray).size(5).build());

        mrl = (MaterialRefreshLayout) findViewById(R.id.mrl_junior);
        mrl.setMaterialRefreshListener(new MaterialRefreshListener() {
            @Override
            public void onRefresh(MaterialRefreshLayout materialRefreshLayout) {
                // Both gestures only stop their spinners without fetching; the list is loaded only
                // in initView and onResume.
                materialRefreshLayout.finishRefresh();
            }

            @Override
            public void onRefreshLoadMore(MaterialRefreshLayout materialRefreshLayout) {
                materialRefreshLayout.finishRefreshLoadMore();
            }
        });

        request(100);

        // The loading dialog opened here is hidden at the end of onSuccess.
        DialogGenerate.showLoading(mContext);
    }

    @Override
    protected void onInitStatusBar() {
        tvTitle = (TextView) findViewById(R.id.tvTitle);
        tvTitle.setText("我的地址");
    }

    @Override
    public void onEdit(int position) {
        AddressBean.ResultBean bean = mData.get(position);
        Intent intent = new Intent(mContext, ActivityEditAddress.class);
        // Sending the bean as an extra needs ResultBean to be Serializable or Parcelable.
        intent.putExtra("address", bean);
        startActivity(intent);
    }

    @Override
    public void onDel(int position) {
        this.delPosition = position;
        DialogGenerate.showLoading(mContext);
        request(101);
    }

    @Override
    public void onAdd() {
        // No extra is sent, so the edit screen opens without an existing address to fill in.
        startActivity(new Intent(mContext, ActivityEditAddress.class));
    }

    @Override
    public void onItemClick(int position) {
        if (back){
            EventBus.getDefault().post(mData.get(position));
            finish();
        }
    }

    @Override
    public Object doInBackground(int what) throws HttpException {
        switch (what) {
            case 100:
                return action.getAddressList();
            case 101:
                // Uses the index saved by onDel; for example, deleting the third row sends the id
                // of mData.get(2).
                return action.delAddress(mData.get(delPosition).getId());
            default:
                return null;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads on every resume, so an address added or edited in ActivityEditAddress appears
        // when the user comes back.
        request(100);
    }

    @Override
    public void onSuccess(int what, Object result) {
        switch (what) {
            case 100:
                AddressBean bean = (AddressBean) result;
                if (ResultUtils.CheckResult(mContext, bean)) {
                    mData.clear();
                    for (int i = 0; i < bean.getResult().size(); i++) {
                        mData.add(bean.getResult().get(i));
                    }
                    addressAdapter.notifyDataSetChanged();
                }
                break;
            case 101:
                BaseModel delResultBean = (BaseModel)result;
                if (ResultUtils.CheckResult(mContext,delResultBean)) {
                    // Removes the row locally instead of reloading, and notifyItemRemoved updates
                    // only that position; if the check fails, the list is left unchanged.
                    mData.remove(delPosition);
                    addressAdapter.notifyItemRemoved(delPosition);
                }
                break;
        }
        // Runs after either request code, matching the showLoading calls in initView and onDel.
        DialogGenerate.hideLoading();
    }
}
