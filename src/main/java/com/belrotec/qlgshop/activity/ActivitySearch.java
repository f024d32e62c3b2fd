/*
 * Runs a keyword product search with a per-user search history. The search field's dropdown
 * suggests past keywords that are stored in a local database. search() records the keyword, starts
 * a page-1 request and reloads the history. Pull-to-refresh and load-more reuse the same request
 * path. doInBackground fetches a page using the shared pageIndex and the field's text, and
 * onSuccess passes the reply to initProduct, which fills mData and decides whether load-more stays
 * available.
 */
package com.belrotec.qlgshop.activity;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.TextView;

import com.cjj.MaterialRefreshLayout;
import com.cjj.MaterialRefreshListener;
import com.belrotec.qlgshop.R;
import com.belrotec.qlgshop.adapter.AutoTextAdapater;
import com.belrotec.qlgshop.adapter.SearchAdapter;
import com.belrotec.qlgshop.app.BaseActivity;
import com.belrotec.qlgshop.bean.ProductListBean;
import com.belrotec.qlgshop.dao.DBManager;
import com.belrotec.qlgshop.dao.SearchBean;
import com.belrotec.qlgshop.dao.SearchBeanDao;
import com.belrotec.qlgshop.services.HomeAction;
import com.belrotec.qlgshop.utils.ResultUtils;
import com.belrotec.qlgshop.widget.RecycleViewDivider;
import com.sd.core.network.http.HttpException;

import java.util.ArrayList;
import java.util.List;

public class ActivitySearch extends BaseActivity implements View.OnClickListener {
    /**
     * Each request code tells onSuccess which flow finished: a new search, a pull refresh or a
     * load-more. Each caller sets pageIndex before calling request.
     */
    private final int REQUEST_SEACHER = 101;
    private final int REQUEST_REFRESH = 102;
    private final int REQUEST_LOADMORE = 103;
    private AutoCompleteTextView act_search;
    private HomeAction action;
    private MaterialRefreshLayout srl_refresh;
    private RecyclerView rv_result;
    private SearchAdapter mSearchAdapter;
    /**
     * Backs mSearchAdapter. A search or refresh clears it first, and a load-more appends to it.
     */
    private List<ProductListBean.ProductBean> mData = new ArrayList<>();
    private SearchBeanDao searchBeanDao;
    private AutoTextAdapater autoCompleteAdapter;
    /**
     * Past keywords for the current user, newest first, shown by the dropdown. It is rebuilt from
     * the database after every change.
     */
    private List<String> actData = new ArrayList<String>();
    private String str[] = new String[10];
    /**
     * pageIndex is the 1-based page to fetch next. pageCount is the total page count reported by
     * the last reply that had items.
     */
    private int pageIndex = 1;
    private int pageSize = 20;
    private int pageCount = 0;

    @Override
    protected int getContentLayout() {
        return R.layout.activity_search;
    }

    @Override
    protected void initView() {
        action = new HomeAction(this);
        searchBeanDao = DBManager.getInstance(mContext).getDaoSession().getSearchBeanDao();
        act_search = (AutoCompleteTextView) findViewById(R.id.act_search);
        findViewById(R.id.tvSearch).setOnClickListener(this);
        findViewById(R.id.iv_back).setOnClickListener(this);
        srl_refresh = (MaterialRefreshLayout) findViewById(R.id.srl_refresh);

        rv_result = (RecyclerView) findViewById(R.id.rv_result);
        rv_result.setLayoutManager(new LinearLayoutManager(mContext));
        rv_result.addItemDecoration(new RecycleViewDivider(mContext, LinearLayoutManager.VERTICAL, 15, getResources().getColor(R.color.body_gray)));
        mSearchAdapter = new SearchAdapter(mContext, mData);
        rv_result.setAdapter(mSearchAdapter);
        srl_refresh.setMaterialRefreshListener(new MaterialRefreshListener() {
            @Override
            public void onRefresh(MaterialRefreshLayout materialRefreshLayout) {
                // Load-more is off while a refresh runs; initProduct turns it back on from
                // pageCount once the reply arrives.
                srl_refresh.setLoadMore(false);
                pageIndex = 1;
                request(REQUEST_REFRESH);
            }

            @Override
            public void onRefreshLoadMore(MaterialRefreshLayout materialRefreshLayout) {
                pageIndex++;
                request(REQUEST_LOADMORE);
            }
        });
        // Loads only the current user's keywords, ordered by descending id so the most recently
        // stored keyword comes first.
        final List<SearchBean> searchBeanList = searchBeanDao.queryBuilder().where(SearchBeanDao.Properties.UserId.eq(ResultUtils.GetUserInfo(mContext).getId())).orderDesc(SearchBeanDao.Properties.Id).list();
        for (SearchBean bean : searchBeanList) {
            actData.add(bean.getKeywords());
        }
        autoCompleteAdapter = new AutoTextAdapater(actData, mContext);
        act_search.setAdapter(autoCompleteAdapter);
        act_search.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A position equal to the list size, one past the last keyword, is the clear
                // entry. It deletes all of this user's history rows in one transaction and
                // attaches a new adapter over the now empty list.
                if (actData.size() == position) {//点击了清除按钮
                    actData.clear();
                    searchBeanDao.deleteInTx(searchBeanDao.queryBuilder().where(SearchBeanDao.Properties.UserId.eq(ResultUtils.GetUserInfo(mContext).getId())).list());
                    autoCompleteAdapter = new AutoTextAdapater(actData, mContext);
                    act_search.setAdapter(autoCompleteAdapter);
                } else {//点击的是搜索栏的文字
                    // A keyword was picked and the field now holds it, so the search restarts at
                    // page 1 with that text.
                    pageIndex = 1;
                    request(REQUEST_SEACHER);
                }
            }
        });
        act_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    search();
                }
                // Returning false also lets the field run its default handling of the action.
                return false;
            }
        });
        act_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap opens the history dropdown even before anything is typed.
                if (!act_search.isPopupShowing()) {
                    act_search.showDropDown();
                }
            }
        });


    }

    /**
     * Handles a search from the keyboard action or the search button: hides the keyboard, saves
     * the keyword, requests page 1, then refreshes the history shown in the dropdown.
     */
    private void search() {

        ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
        SearchBean bean = new SearchBean();
        bean.setKeywords(act_search.getText().toString());
        String userid = ResultUtils.GetUserInfo(mContext).getId();
        bean.setUserId(userid);
        // Looks for a stored row with the same user and keyword, so that the same text is never
        // stored twice for one user.
        SearchBean searchBean = searchBeanDao.queryBuilder().where(SearchBeanDao.Properties.UserId.eq(bean.getUserId()), SearchBeanDao.Properties.Keywords.eq(bean.getKeywords())).build().unique();

        // Stores the keyword only when it is new and not empty. An empty field is still searched,
        // but it never enters the history.
        if (searchBean == null && !TextUtils.isEmpty(act_search.getText())) {
            searchBeanDao.insert(bean);
        }
        pageIndex = 1;
        request(REQUEST_SEACHER);

        act_search.dismissDropDown();
        // The history is read again after the possible insert, so a new keyword shows up at the
        // top of the dropdown.
        List<SearchBean> searchBeanList = searchBeanDao.queryBuilder().where(SearchBeanDao.Properties.UserId.eq(ResultUtils.GetUserInfo(mContext).getId())).orderDesc(SearchBeanDao.Properties.Id).list();
        actData.clear();
        for (SearchBean searchbean : searchBeanList) {
            actData.add(searchbean.getKeywords());

        }
        autoCompleteAdapter = new AutoTextAdapater(actData, mContext);

        act_search.setAdapter(autoCompleteAdapter);
        act_search.dismissDropDown();
    }


    @Override
    protected boolean isBack() {
        return false;
    }

    @Override
    protected void onInitStatusBar() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                finish();
                break;
            case R.id.tvSearch:
                search();
                break;
        }
    }

    @Override
    public Object doInBackground(int requestCode) throws HttpException {
        // Every request code fetches the same list call. The keyword is whatever the field holds
        // when the background call runs, and the page is the shared pageIndex.
        return action.getProductList("0", pageIndex, pageSize, act_search.getText().toString());
    }

    @Override
    public void onSuccess(int requestCode, Object result) {
        // No reply (a network error) or a refused one is handled as a failure.
        if (!ResultUtils.CheckResult(mContext, (ProductListBean) result)) {
            onFailure(requestCode, REQUEST_ERROR, result);
            return;
        }
        // A search or refresh replaces the list, while a load-more adds the new page after the
        // rows already shown.
        switch (requestCode) {
            case REQUEST_REFRESH:
                mData.clear();
                initProduct(result, false);
                srl_refresh.finishRefresh();
                break;
            case REQUEST_LOADMORE:
                initProduct(result, true);
                srl_refresh.finishRefreshLoadMore();
                break;
            case REQUEST_SEACHER:
                mData.clear();
                initProduct(result, false);
                act_search.dismissDropDown();
                break;
            default:
                break;
        }
    }

    /**
     * Appends the reply's products to mData, updates pageCount, tells the adapter what changed and
     * sets load-more.
     */
    private void initProduct(Object result, boolean isLoadMore) {
        int oldPosition;
        ProductListBean beans = (ProductListBean) result;
        // Either branch gives the index where new rows start. For example, with 20 rows shown and
        // 20 more loaded, the rows are inserted at 20 with a count of 20.
        if (mData.size() == 0) {
            oldPosition = 0;
        } else {
            oldPosition = mData.size();
        }
        for (int i = 0; i < beans.getResult().size(); i++) {
            mData.add(beans.getResult().get(i));
            // pageCount is overwritten per item, so the last item's value wins. An empty reply
            // leaves the previous value in place.
            pageCount = beans.getResult().get(i).getPagecount();
        }
        // A replacement, or a load-more that returned nothing, redraws the whole list instead of
        // announcing an insert.
        if (isLoadMore && beans.getResult().size() > 0) {
            mSearchAdapter.notifyItemRangeInserted(oldPosition, beans.getResult().size());
        } else {
            mSearchAdapter.notifyDataSetChanged();
        }
        // Load-more stays on while the page just loaded is below pageCount. For example, with
        // pageCount 3, loading page 3 turns it off and page 2 leaves it on.
        if (pageCount <= pageIndex) {
            srl_refresh.setLoadMore(false);
        } else {
            srl_refresh.setLoadMore(true);
        }
    }

    @Override
    public void onFailure(int requestCode, int state, Object result) {
        super.onFailure(requestCode, state, result);
        srl_refresh.finishRefresh();
        srl_refresh.finishRefreshLoadMore();
        // A failed load-more asks for the same page again next time.
        if (requestCode == REQUEST_LOADMORE) pageIndex--;
    }
}
