/*
 * Shows the shop's orders as three swipeable pages (unpaid, awaiting receipt and completed) under
 * a radio group of tabs. initView connects the group to onCheckedChanged, which turns each button
 * id into a page index of the ViewPager. It also sets the pager's adapter, which builds a new
 * fragment for whichever index the pager asks for.
 */
package com.belrotec.qlgshop.activity;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.belrotec.qlgshop.R;
import com.belrotec.qlgshop.app.BaseActivity;
import com.belrotec.qlgshop.app.BaseFragment;
import com.belrotec.qlgshop.fragment.FragmentDshOrder;
import com.belrotec.qlgshop.fragment.FragmentUnPayOrder;
import com.belrotec.qlgshop.fragment.FragmentYwcOrder;

/**
 * 订单
 */
public class ActivityOrder extends BaseActivity implements RadioGroup.OnCheckedChangeListener {


    RadioButton rb1;
    RadioButton rb2;
    RadioButton rb3;
    RadioGroup rgs;
    ViewPager vpOrder;
    TextView tvTitle;
    @Override
    protected int getContentLayout() {
        return R.layout.fragment_order;
    }

    @Override
    protected void initView() {
        tvTitle = (TextView) findViewById(R.id.tvTitle);
        tvTitle.setText(R.string.shop_order);
        rgs = (RadioGroup) findViewById(R.id.rgs);
        rgs.setOnCheckedChangeListener(this);
        vpOrder = (ViewPager) findViewById(R.id.vpOrder);
        // The adapter is created by a field initializer, so it already exists when initView runs.
        vpOrder.setAdapter(mFragmentPagerAdapter);
        vpOrder.setCurrentItem(0);
    }

    /**
     * A state pager adapter can destroy off-screen pages and later rebuild them through getItem,
     * so each call returns a fresh instance.
     */
    private FragmentStatePagerAdapter mFragmentPagerAdapter = new FragmentStatePagerAdapter(getSupportFragmentManager()) {

        @Override
        public Fragment getItem(int position) {
            BaseFragment fragment = null;
            switch (position) {
                case 0: // 未付款
                    fragment = new FragmentUnPayOrder();
                    break;
                case 1: // 待收货
                    fragment = new FragmentDshOrder();
                    break;
                case 2: // 已完成
                    fragment = new FragmentYwcOrder();
                    break;
                // getCount limits positions to 0..2, so this branch falls back to the unpaid page
                // only for an index outside that range.
                default:
                    fragment = new FragmentUnPayOrder();
                    break;
            }
            return fragment;
        }

        @Override
        public int getCount() {
            return 3;
        }

    };




    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Any other id leaves the current page unchanged.
        switch (checkedId) {
            case R.id.rg1:
                vpOrder.setCurrentItem(0);
                break;
            case R.id.rg2:
                vpOrder.setCurrentItem(1);
                break;
            case R.id.rg3:
                vpOrder.setCurrentItem(2);
                break;
        }
    }


    @Override
    protected boolean isBack() {
        return false;
    }

    @Override
    protected void onInitStatusBar() {
        // Colors the base class's toolbar red for this screen.
        mToolbar.setBackgroundResource(R.color.body_red);
    }
}
