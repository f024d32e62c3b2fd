/*
 * Builds the shop's home screen: a toolbar with a search field that opens the search screen, a
 * looping banner carousel, and a paged product list. The banner comes from one banner request and
 * is built once into a ViewPager with an extra copy at each end, so onPageSelected can jump from a
 * copy to the matching real page without animation. A Handler runnable advances the banner every
 * delay ms between onResume and onPause. Products are fetched page by page into the one shared
 * mData list, which both HomeAdapter and the PageRecyclerView adapter render. Every onResume
 * clears that list and reloads page 1, and further pages are requested when the user swipes to the
 * last loaded page of the indicator.
 */
package com.belrotec.qlgshop.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.belrotec.qlgshop.R;
import com.belrotec.qlgshop.activity.ActivityMainShop;
import com.belrotec.qlgshop.activity.ActivityProductDetail;
import com.belrotec.qlgshop.activity.ActivitySearch;
import com.belrotec.qlgshop.adapter.BannerAdapter;
import com.belrotec.qlgshop.adapter.HomeAdapter;
import com.belrotec.qlgshop.app.BaseFragment;
import com.belrotec.qlgshop.bean.BannerBean;
import com.belrotec.qlgshop.bean.ProductListBean;
import com.belrotec.qlgshop.services.HomeAction;
import com.belrotec.qlgshop.utils.FrescoUtils;
import com.belrotec.qlgshop.utils.ResultUtils;
import com.belrotec.qlgshop.widget.FixedSpeedScroller;
import com.belrotec.qlgshop.widget.PageIndicatorView;
import com.belrotec.qlgshop.widget.PageRecyclerView;
import com.sd.core.network.http.HttpException;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class FragmentHome extends BaseFragment implements ViewPager.OnPageChangeListener, View.OnClickListener {
    private View mHeader;
    private ViewPager mViewPage;
    private LinearLayout llDot;
    private ImageView[] mTips;
    private ImageView[] mImageViews;
    private ActivityMainShop mActivity;
    private RecyclerView rvHome;
    private HomeAdapter mHomeAdapter;
    /**
     * Bound to the looper of the thread that constructs the fragment; it runs the banner autoplay
     * runnable.
     */
    private Handler mHander = new Handler(Looper.myLooper());
    /**
     * Shared by mHomeAdapter and mAdapter, so both must be refreshed after it changes.
     */
    private List<ProductListBean.ProductBean> mData = new ArrayList<>();
    private HomeAction action;
    private BannerAdapter bannerAdapter;
    private final int REQUEST_BANNER = 1;
    private final int REQUEST_PRODUCT_LIST = 2;
    private EditText etSeacher;
    private int[] mImgs;
    private int pageIndex = 1;
    /**
     * Becomes false once a page shorter than pageSize arrives, stopping swipe-triggered loads
     * until onResume resets it.
     */
    private boolean isMore = true;
    private int pageSize = 10;
    /**
     * Replaced by the server list on the first accepted banner result; a non-empty list blocks any
     * later rebuild.
     */
    private List<BannerBean.ResultBean> banners = new ArrayList<>();
    private  int dotSize;
    /**
     * Raw pixel value used as each dot's right margin.
     */
    private   final  int dotMargin=8;
    private Toolbar mToolBar;
    TextView tvTitle;


    @Override
    public View onCreateFragmentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return LayoutInflater.from(getContext()).inflate(R.layout.fragment_home, container, false);
    }

    @Override
    protected void initView(View view) {
        dotSize= getResources().getDimensionPixelSize(R.dimen.dot);
        action = new HomeAction(getContext());
        mHeader = findViewById(R.id.banner);
        mActivity = (ActivityMainShop) getActivity();
        mToolBar = (Toolbar) findViewById(R.id.toolbar);
        // Below API 19 the toolbar is hidden but still set up.
        if (Build.VERSION.SDK_INT < 19) {
            mToolBar.setVisibility(View.GONE);
        }
        mToolBar.setBackgroundColor(Color.BLACK);
        mActivity.initToolBar(mToolBar);
        etSeacher = (EditText) findViewById(R.id.etSearch);
        etSeacher.setOnClickListener(this);
        // Not focusable, so a tap goes to onClick and opens the search screen instead of raising
        // the keyboard here.
        etSeacher.setFocusable(false);
        etSeacher.setFocusableInTouchMode(false);
         // Must run in initView because onResume calls notifyDataSetChanged on the mHomeAdapter
         // created here.
         initGridView();
         pageRecyclerView();
        request(REQUEST_BANNER);
    }
 private  PageRecyclerView cusom_swipe_view;
    private PageIndicatorView indicator;
    private  PageRecyclerView.PageAdapter mAdapter;
  private  void pageRecyclerView(){
      cusom_swipe_view = (PageRecyclerView) findViewById(R.id.cusom_swipe_view);
      indicator = (PageIndicatorView) findViewById(R.id.indicator);
      cusom_swipe_view.setIndicator(indicator);
      cusom_swipe_view.setPageSize(2, 2);
      cusom_swipe_view.setPageMargin(30);
      // Inner-class adapter created through the view instance; it reads mData, and the callback
      // supplies holders, binding and clicks.
      mAdapter = cusom_swipe_view.new PageAdapter(mData, new PageRecyclerView.CallBack() {

          @Override
          public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
              return new NormalHolder(LayoutInflater.from(mContext).inflate(R.layout.grid_home_item, parent,
                      false));
          }

          @Override
          public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
              ProductListBean.ProductBean beanProduct = mData.get(position);
              NormalHolder normalHolder = (NormalHolder) holder;
              FrescoUtils.setImageNet(normalHolder.sdv, beanProduct.getImg_url());
              normalHolder.tvName.setText(beanProduct.getTitle());
              normalHolder.tvPrice.setText(mContext.getString(R.string.product_price, beanProduct.getSell_price()));
              // The item layout may lack an old-price view; when present, the strike-through flag
              // is OR'ed into its existing paint flags.
              if (normalHolder.tvOldPrice != null) {
                  normalHolder.tvOldPrice.setText(holder.itemView.getContext().getString(R.string.order_old_price, beanProduct.getMarket_price()));
                  normalHolder.tvOldPrice.setPaintFlags(normalHolder.tvOldPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG); //中划线
              }
          }

          @Override
          public void onItemClickListener(View view, int position) {
              // Ignores positions beyond the loaded items, which the paged grid can report for
              // empty cells.
              if(position <= mData.size()-1){

                  Intent intent = new Intent(mContext, ActivityProductDetail.class);
                  intent.putExtra("productId", String.valueOf(mData.get(position).getId()));
                  mContext.startActivity(intent);
              }

          }

          @Override
          public void onItemLongClickListener(View view, int position) {

          }
      });
      cusom_swipe_view.setAdapter(mAdapter);
      indicator.setOnPageListener(new PageIndicatorView.OnPageListener() {
          @Override
          public void onPageSelected(int index, int totalPage) {

              //加载更多
              if (pageIndex < totalPage && isMore) {


                  // Example: if the loaded items span 3 pages and the user lands on index 2,
                  // pageIndex advances and the next page is requested.
                  int temp = cusom_swipe_view.getCurrentTotalPage(mData.size()); //从0开始
                  if (index == temp - 1) {

                      pageIndex++;
                      request(REQUEST_PRODUCT_LIST);
                  }
              }
          }
      });
  }


    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if(banners.size()==0)
        request(REQUEST_BANNER);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The list is rebuilt from page 1 on every resume, including the first one.
        pageIndex = 1;
        isMore = true;
        mData.clear();
        mHomeAdapter.notifyDataSetChanged();
        request(REQUEST_PRODUCT_LIST);
        // The banner autoplay stopped in onPause goes on once the banners are shown.
        if (mViewPage != null)
            mHander.postDelayed(runnable, delay);
    }

    @Override
    public void onPause() {
        // Stops autoplay while paused; onResume posts it again.
        mHander.removeCallbacks(runnable);
        super.onPause();
    }

    /**
     * 初始化轮播图
     */
    private void initImgs() {
        mViewPage = (ViewPager) mHeader.findViewById(R.id.vpBanner);
        llDot = (LinearLayout) mHeader.findViewById(R.id.llDot);
        initViewPage();
        // Added after initViewPage has already called setCurrentItem(1), so that first selection
        // does not reach onPageSelected; dot 0 is focused at creation instead.
        mViewPage.addOnPageChangeListener(this);
        // The first automatic slide happens after delay (5000 ms); while paused, onResume starts it.
        if (isResumed())
            mHander.postDelayed(runnable, delay);
    }

    private void initViewPage() {
        //载入小圆点
        mTips = new ImageView[banners.size()];
        for (int i = 0; i < mTips.length; i++) {
            ImageView imageView = new ImageView(getContext());
            imageView.setLayoutParams(new ViewGroup.LayoutParams(dotSize, dotSize));
            mTips[i] = imageView;
            if (i == 0) {
                mTips[i].setImageResource(R.drawable.dot_foused);
            } else {
                mTips[i].setImageResource(R.drawable.dot_unfoused);
            }
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(dotSize, dotSize);
            params.rightMargin=dotMargin;
            llDot.addView(imageView, params);
        }
        // Two extra slots hold end copies. With banners A, B and C the pages are [C, A, B, C, A],
        // where index 0 copies the last banner and index 4 copies the first. The copies get no
        // click listener and no CENTER_CROP.
        mImageViews = new ImageView[banners.size() > 0 ? (banners.size() + 2) : banners.size()];

        if (banners.size() > 0) {
            ImageView imageView = new ImageView(getContext());
            mImageViews[0] = imageView;
            ImageLoader.getInstance().displayImage(banners.get(banners.size() - 1).getBanpath(), imageView);

            imageView = new ImageView(getContext());
            mImageViews[mImageViews.length - 1] = imageView;
            ImageLoader.getInstance().displayImage(banners.get(0).getBanpath(), imageView);

        }

        for (int i = 0; i < banners.size(); i++) {
            ImageView imageView = new ImageView(getContext());
            mImageViews[i + 1] = imageView;
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // The banner's banurl is passed as the productId extra when the banner is tapped.
            final String id = banners.get(i).getBanurl();
            ImageLoader.getInstance().displayImage(banners.get(i).getBanpath(), imageView);
            imageView.setOnClickListener(v -> {
                Intent intent = new Intent(mContext, ActivityProductDetail.class);
                intent.putExtra("productId", id);
                startActivity(intent);

            });
        }

        if (banners.size() > 0) {
            mViewPage.setAdapter(new BannerAdapter(mContext, mImageViews));
            // Starts on the first real banner, not the copy at index 0.
            mViewPage.setCurrentItem(1, false);
            try {
                // Uses reflection to put a FixedSpeedScroller in place of ViewPager's private
                // mScroller to control slide speed. On any exception the trace is printed and the
                // default scroller stays.
                Field mField = ViewPager.class.getDeclaredField("mScroller");
                mField.setAccessible(true);
                mScroller = new FixedSpeedScroller(mViewPage.getContext(), new AccelerateInterpolator());
                mField.set(mViewPage, mScroller);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private final int delay = 5000;
    private FixedSpeedScroller mScroller;
    /**
     * Advances one page every delay ms and reposts itself while the screen is resumed.
     * onPageSelected wraps the edge copies back to real pages.
     */
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            // From the last real page, e.g. index 3 of 5, this moves to the copy at index 4, which
            // onPageSelected turns into index 1.
            mViewPage.setCurrentItem(mViewPage.getCurrentItem() + 1);
            mHander.postDelayed(this, delay);
        }
    };

    private void initGridView() {
        mHomeAdapter = new HomeAdapter(mContext, mData);
        rvHome = (RecyclerView) findViewById(R.id.rvHome);
        // Two rows that scroll horizontally.
        StaggeredGridLayoutManager manager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.HORIZONTAL);
        rvHome.setLayoutManager(manager);
        rvHome.setAdapter(mHomeAdapter);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // With 5 pages, index 0 jumps to 3 and index 4 jumps to 1, each without animation. The dot
        // index is then position - 1, e.g. 3 gives dot 2. With no banners the array is empty, and
        // setImageBackground changes nothing.
        if (mImageViews.length > 1) {
            if (position < 1) {
                position = mImageViews.length - 2;
                mViewPage.setCurrentItem(position, false);
            } else if (position > mImageViews.length - 2) {
                position = 1;
                mViewPage.setCurrentItem(position, false);
            }
        }
        setImageBackground(position - 1);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /**
     * 设置选中的tip的背景
     */
    private void setImageBackground(int selectItems) {
        // Exactly one dot is focused when selectItems is in range; otherwise all are unfocused.
        for (int i = 0; i < mTips.length; i++) {
            if (i == selectItems) {
                mTips[i].setImageResource(R.drawable.dot_foused);
            } else {
                mTips[i].setImageResource(R.drawable.dot_unfoused);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.etSearch:
                startActivity(new Intent(mContext, ActivitySearch.class));
                etSeacher.clearFocus();
                break;
        }
    }

    @Override
    public Object doInBackground(int requestCode) throws HttpException {
        Object object = null;
        switch (requestCode) {
            case REQUEST_BANNER:
                object = action.getBanner();
                break;
            case REQUEST_PRODUCT_LIST:
                // Requests page pageIndex of pageSize items, with "0" and "" passed as they are.
                object = action.getProductList("0", pageIndex, pageSize, "");
                break;
            default:
                // Any other code is handled by the base fragment.
                object = super.doInBackground(requestCode);
                break;
        }
        return object;
    }

    @Override
    public void onSuccess(int requestCode, Object result) {
        switch (requestCode) {
            case REQUEST_BANNER:
                BannerBean bannerBean = (BannerBean) result;
                // The emptiness check ensures the carousel is built at most once, even though both
                // initView and onViewCreated can request banners.
                if (ResultUtils.CheckResult(mContext, bannerBean) && banners.size() <= 0) {
                    banners = bannerBean.getResult();
                    initImgs();
                }
                break;

            case REQUEST_PRODUCT_LIST:
                ProductListBean productListBean = (ProductListBean) result;
                if (ResultUtils.CheckResult(mContext, productListBean)) {
                    mData.addAll(productListBean.getResult());
                    // A short page means this was the last one.
                    if(productListBean.getResult().size() <pageSize){
                        isMore = false;
                    }
                    if(mData.size()>0){
                        // The indicator's page count comes from the first item's getPagecount
                        // value, or 0 when nothing is loaded.
                        cusom_swipe_view.update(mData.get(0).getPagecount());
                    }else{
                        cusom_swipe_view.update(0);
                    }

                     // Both adapters render mData, so both are refreshed.
                     mAdapter.refresh();
                     mHomeAdapter.notifyDataSetChanged();
                } else if (pageIndex > 1) {
                    // A further page not loaded is asked for again on the next swipe to the end.
                    pageIndex--;
                }
                break;

        }
    }

    private class NormalHolder extends RecyclerView.ViewHolder {

        SimpleDraweeView sdv;
        TextView tvName;
        TextView tvPrice;
        TextView tvOldPrice;

        public NormalHolder(View itemView) {
            super(itemView);
            sdv = (SimpleDraweeView) itemView.findViewById(R.id.sdvProductImg);
            tvName = (TextView) itemView.findViewById(R.id.tvProductName);
            tvPrice = (TextView) itemView.findViewById(R.id.tvPrice);
            tvOldPrice = (TextView) itemView.findViewById(R.id.tvOldPrice);
        }
    }
}
