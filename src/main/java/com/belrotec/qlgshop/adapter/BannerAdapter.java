/*
 * Pages through a fixed array of ImageViews built by the caller, lending each view to the
 * ViewPager while its page exists.
 */
package com.belrotec.qlgshop.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

/**
 * 轮播图适配器：每页就是调用方传入（已设置图片和点击）的 ImageView，页数等于数组长度。
 * 首页的循环由调用方在数组两端放副本并在 onPageSelected 里跳转实现。context 未用到。
 */
public class BannerAdapter extends PagerAdapter {
    private ImageView[] mImageViews;

    public BannerAdapter(Context context, ImageView[] imageViews) {
        mImageViews = imageViews;
    }

    @Override
    public int getCount() {
        return mImageViews.length;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The key returned for each page is the view itself.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ImageView imageView = mImageViews[position];
        // The same view instance is added every time, and a view can have only one parent, so
        // destroyItem must remove it before the page is added again.
        container.addView(imageView);
        return imageView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
