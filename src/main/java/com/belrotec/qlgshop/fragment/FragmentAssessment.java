/*
 * Shows a vertical RecyclerView of assessments built from twenty identical entries created in
 * memory. initView fills the list first, then wires a LinearLayoutManager, an AssessmentAdapter
 * over that list and a divider; onCreateFragmentView supplies the fragment_assessment layout that
 * initView searches.
 */
package com.belrotec.qlgshop.fragment;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belrotec.qlgshop.R;
import com.belrotec.qlgshop.adapter.AssessmentAdapter;
import com.belrotec.qlgshop.app.BaseFragment;
import com.belrotec.qlgshop.bean.BeanAssessment;
import com.belrotec.qlgshop.widget.RecycleViewDivider;

import java.util.LinkedList;
import java.util.List;

public class FragmentAssessment extends BaseFragment {

    AssessmentAdapter mAdapter;

    RecyclerView rvPj;

    /**
     * initData appends to this list without clearing it.
     */
    List<BeanAssessment> mData = new LinkedList<>();


    @Override
    protected void initView(View rootView) {
        // Runs before the adapter is built, so the adapter's first binding already sees all twenty
        // entries.
        initData();
        rvPj = (RecyclerView) findViewById(R.id.rvPj);
        rvPj.setLayoutManager(new LinearLayoutManager(mContext));
        mAdapter = new AssessmentAdapter(mContext, mData);
        rvPj.setAdapter(mAdapter);
        rvPj.addItemDecoration(new RecycleViewDivider(mContext, LinearLayoutManager.VERTICAL));
    }

    public void initData() {
        // Each entry gets the same fixed content, date and nickname strings; no network or
        // database is read.
        for (int i = 0; i < 20; i++) {
            BeanAssessment beanAssessment = new BeanAssessment();
            beanAssessment.setContent("非常不错的产品，值得信赖");
            beanAssessment.setDate("2015.01.06");
            beanAssessment.setNickName("习大大");
            mData.add(beanAssessment);
        }
    }

    @Override
    public View onCreateFragmentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_assessment, container, false);
    }
}
