/*
 * Shows the order screen as three swipeable pages tied to a three-button radio group, keeping the
 * checked button and the visible page on the same index. A tap goes through onCheckedChanged,
 * which recolors the buttons and moves the pager. A swipe goes through onPageSelected, which
 * checks the matching button, and the group's callback then does the recoloring. The pages are
 * three child fragments created with this fragment and handed out by the inner pager adapter at
 * positions 0, 1 and 2.
 */
package com.belrotec.qlgshop.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.belrotec.qlgshop.R;
import com.belrotec.qlgshop.activity.ActivityMainShop;
import com.belrotec.qlgshop.app.BaseFragment;

public class FragmentOrder extends BaseFragment implements View.OnClickListener,RadioGroup.OnCheckedChangeListener,ViewPager.OnPageChangeListener{
    ActivityMainShop mActivity;
    Toolbar mToolBar;
    TextView tvTitle,tvCommit;
    RadioButton rb1,rb2,rb3;
    RadioGroup rgs;
    ViewPager vpOrder;
    MyAdapter myAdapter;
    Fragment[] fragments;
    /**
     * Created once with this fragment; getItem hands out these same instances for rg1, rg2 and
     * rg3, in that order.
     */
    FragmentUnPayOrder mFragmentUnPayOrder=new FragmentUnPayOrder();
    FragmentDshOrder mFragmentDshOrder=new FragmentDshOrder();
    FragmentYwcOrder mFragmentYwcOrder=new FragmentYwcOrder();

    @Override
    public View onCreateFragmentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return  LayoutInflater.from(getContext()).inflate(R.layout.fragment_order, container, false);
    }

    @Override
    protected void initView(View rootView) {
        mActivity = (ActivityMainShop) getActivity();
        mToolBar = (Toolbar) findViewById(R.id.toolbar);
        mActivity.initToolBar(mToolBar);
        mToolBar.setBackgroundResource(R.color.body_red);
        tvTitle = (TextView) findViewById(R.id.tvTitle);
        tvTitle.setText(R.string.shop_order);
        rb1 = (RadioButton) findViewById(R.id.rg1);
        rb2 = (RadioButton) findViewById(R.id.rg2);
        rb3 = (RadioButton) findViewById(R.id.rg3);
        vpOrder=(ViewPager)findViewById(R.id.vpOrder);
        // The child fragment manager is used because the pages are nested inside this fragment, so
        // they follow its lifecycle rather than the activity's.
        myAdapter=new MyAdapter(getChildFragmentManager());
        vpOrder.setAdapter(myAdapter);
        vpOrder.setCurrentItem(0);
        // Both listeners are needed for the two-way sync: this one reacts to swipes, the group
        // listener below reacts to taps.
        vpOrder.addOnPageChangeListener(this);
        rgs=(RadioGroup)findViewById(R.id.rgs);
        rgs.setOnCheckedChangeListener(this);
    }

    @Override
    public void onClick(View v) {
    }

    private void initRb(){
        rb1.setTextColor(getResources().getColor(R.color.listitem_gray));
        rb2.setTextColor(getResources().getColor(R.color.listitem_gray));
        rb3.setTextColor(getResources().getColor(R.color.listitem_gray));
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // The pager listener is detached while the page changes, so setCurrentItem does not call
        // onPageSelected and check a button again from inside this callback. It is reattached at
        // the end.
        vpOrder.removeOnPageChangeListener(this);
        // All three labels go grey first, then only the checked one is turned red.
        initRb();
        switch (checkedId){
            case R.id.rg1:
                vpOrder.setCurrentItem(0);
                rb1.setTextColor(getResources().getColor(R.color.body_red));
                break;
            case R.id.rg2:
                vpOrder.setCurrentItem(1);
                rb2.setTextColor(getResources().getColor(R.color.body_red));
                break;
            case R.id.rg3:
                vpOrder.setCurrentItem(2);
                rb3.setTextColor(getResources().getColor(R.color.body_red));
                break;
            default:
                break;
        }
        vpOrder.addOnPageChangeListener(this);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Checking a button fires onCheckedChanged, which recolors the labels and sets the pager
        // to this same position.
        switch (position){
            case 0:
                rb1.setChecked(true);
                break;
            case 1:
                rb2.setChecked(true);
                break;
            case 2:
                rb3.setChecked(true);
                break;
            default:
                rb1.setChecked(true);
                break;
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    public class MyAdapter extends FragmentPagerAdapter {

        public MyAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            // Fixed at three to match the three radio buttons and the three cases in getItem.
            return 3;
        }

        @Override
        public Fragment getItem(int position) {

            // FragmentPagerAdapter calls getItem only when it has no fragment stored for a
            // position. Each call returns the same field instance for that position, and an
            // unknown position falls back to the first page.
            BaseFragment fragment = null;
            switch (position) {
                case 0:
                    fragment = mFragmentUnPayOrder;
                    break;
                case 1:
                    fragment = mFragmentDshOrder;
                    break;
                case 2:
                    fragment = mFragmentYwcOrder;
                    break;
                default:
                    fragment = mFragmentUnPayOrder;
            }

            return fragment;
        }

    }
}
