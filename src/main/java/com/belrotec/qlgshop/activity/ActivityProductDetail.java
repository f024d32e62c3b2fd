/*
 * Shows one product's detail screen and lets the user add it to the local cart, mark it as a
 * favorite or share it. initView reads the product id from the launching intent and starts two
 * numbered requests: the product itself and its favorite status. doInBackground maps each request
 * code to a HomeAction call, and onSuccess handles the result for the same code. Once the product
 * arrives, initViewData fills the text, the image pager with its dot indicators and the detail
 * fragment. The chosen quantity lives in `count`, which the plus and minus buttons and the text
 * watcher all keep within the stock. A share is first registered on the server, then sent, and the
 * server record is deleted again if the share fails or is cancelled.
 */
package com.belrotec.qlgshop.activity;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.belrotec.qlgshop.R;
import com.belrotec.qlgshop.adapter.BannerAdapter;
import com.belrotec.qlgshop.app.BaseActivity;
import com.belrotec.qlgshop.app.QlgShopApplication;
import com.belrotec.qlgshop.bean.BaseModel;
import com.belrotec.qlgshop.bean.ProductDetailBean;
import com.belrotec.qlgshop.bean.ProductListBean;
import com.belrotec.qlgshop.bean.ShareResult;
import com.belrotec.qlgshop.dao.CartBean;
import com.belrotec.qlgshop.dao.CartBeanDao;
import com.belrotec.qlgshop.dao.DBManager;
import com.belrotec.qlgshop.fragment.FragmentProductDetail;
import com.belrotec.qlgshop.services.HomeAction;
import com.belrotec.qlgshop.utils.DialogGenerate;
import com.belrotec.qlgshop.utils.ResultUtils;
import com.belrotec.qlgshop.widget.FixedSpeedScroller;
import com.belrotec.qlgshop.widget.PopShareWindow;
import com.sd.core.network.http.HttpException;
import com.sd.core.utils.NLog;
import com.sd.core.utils.NToast;
import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.WeiboMessage;
import com.sina.weibo.sdk.api.share.SendMessageToWeiboRequest;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.lang.reflect.Field;

import org.greenrobot.eventbus.EventBus;

/**
 * One instance handles every click on the screen and every page change of the image pager.
 */
public class ActivityProductDetail extends BaseActivity implements View.OnClickListener, ViewPager.OnPageChangeListener {

    /**
     * Holds the single detail fragment that initViewData creates and commits into R.id.f_detail.
     */
    private Fragment[] fragments;
    private LinearLayout llDot;
    private ViewPager vp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected int getContentLayout() {
        return R.layout.activity_product_detail;
    }

    private TextView tvProductName;
    private TextView tvPrice;
    private TextView tvOldPrice;
    private EditText tvProductCount;
    private TextView tvProductSyCount;
    private TextView tvFreight;
    private TextView tvDetail;
    private CheckBox cb_collect;
    private Button btn_add_cart;
    private CartBeanDao cartBeanDao;
    private HomeAction action;
    /**
     * Comes from the intent extra "productId" and is used by the product, favorite status and
     * favorite edit calls; the share and cart paths use productBean.getId() instead.
     */
    private String productId;
    /**
     * Stays null until REQUEST_PRODUCT succeeds, which is why the plus and add-to-cart clicks
     * check it first.
     */
    private ProductListBean.ProductBean productBean;
    private ScrollView scrollView;
    private ImageView iv_img;
    private ImageView ivLessen;
    private ImageView ivPlus;
    /**
     * The request codes below are passed to request() and come back as the requestCode in
     * doInBackground and onSuccess.
     */
    private final int REQUEST_PRODUCT = 100;
    private final int REQUEST_SHARE = 101;
    private final int REQUEST_COLLECT = 102;
    private final int REQUEST_COLLECT_EDIT = 103;
    private final int REQUEST_DEL_SHARE = 104;
    /**
     * The quantity to add to the cart; it starts at 1 and is forced to 0 when the product is out
     * of stock.
     */
    private int count = 1;

    /**
     * Only binds views, listeners and the cart DAO here; the product fields are filled later, from
     * onSuccess, once REQUEST_PRODUCT returns.
     */
    @Override
    protected void initView() {
        dotSize = getResources().getDimensionPixelSize(R.dimen.dot);
        action = new HomeAction(mContext);
        scrollView = findViewById(R.id.sv);
        productId = getIntent().getStringExtra("productId");

        tvTitle = findViewById(R.id.tvTitle);
        llDot = findViewById(R.id.llDot);
        tvProductName = findViewById(R.id.tvProductName);
        tvPrice = findViewById(R.id.tvPrice);
        tvOldPrice = findViewById(R.id.tvOldPrice);
        tvProductCount = findViewById(R.id.tvProductCount);
        tvProductSyCount = findViewById(R.id.tvProductSyCount);
        tvFreight = findViewById(R.id.tvFreight);
        tvDetail = findViewById(R.id.tvDetail);
        ivLessen = findViewById(R.id.ivLessen);
        ivPlus = findViewById(R.id.ivPlus);
        cb_collect = findViewById(R.id.cb_collect);
        vp = findViewById(R.id.vp);
        iv_img = findViewById(R.id.iv_img);
        tvFreight = findViewById(R.id.tvFreight);

        cb_collect.setOnClickListener(this);
        ivPlus.setOnClickListener(this);
        ivLessen.setOnClickListener(this);
        findViewById(R.id.btnShare).setOnClickListener(this);
        btn_add_cart = findViewById(R.id.btn_add_cart);
        btn_add_cart.setOnClickListener(this);

        cartBeanDao = DBManager.getInstance(mContext).getDaoSession().getCartBeanDao();
        // onSuccess hides this loading dialog again.
        DialogGenerate.showLoading(mContext);
        request(REQUEST_PRODUCT);
        request(REQUEST_COLLECT);

        tvProductCount.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // An empty field is skipped, so `count` keeps its last value while the user clears
                // the box to retype; the Done handler below fills in "1".
                if (!TextUtils.isEmpty(tvProductCount.getText())) {
                    try {
                        // parseInt accepts leading zeros, so "007" becomes 7 and "000" becomes 0.
                        int c = Integer.parseInt(tvProductCount.getText().toString());
                        // This clamps the typed amount to [1, stock]. For example, with stock 5,
                        // typing 9 gives 5 and typing 0 gives 1. The stock bound is applied last,
                        // so with stock 0 any entry becomes 0.
                        if (c <= 0) {
                            c = 1;
                        }
                        if (c > productBean.getStock_quantity()) {
                            c = productBean.getStock_quantity();
                        }
                        count = c;
                        // setText fires this watcher again, and the equality check ends that
                        // second pass. For example, "007" parses to 7, the text is rewritten to
                        // "7", and the next pass finds "7" equal and stops.
                        if (!tvProductCount.getText().toString().equals(String.valueOf(c))) {
                            tvProductCount.setText(String.valueOf(c));
                        }
                    } catch (NumberFormatException e) {
                        NLog.e(tag, e);
                    }

                }
            }
        });

        scrollView.fullScroll(ScrollView.FOCUS_UP);
        tvProductCount.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // On Done, an empty box becomes "1", which the watcher then parses and clamps;
                // focus moves to the scroll view. Returning false leaves the default Done handling
                // in place.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    if (TextUtils.isEmpty(tvProductCount.getText())) {
                        tvProductCount.setText("1");
                    }
                    tvProductCount.clearFocus();
                    scrollView.requestFocus();
                }
                return false;
            }
        });

    }

    @Override
    protected void onStart() {
        super.onStart();
        String[] mPermissionList = new String[]{
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.CALL_PHONE,
                Manifest.permission.READ_LOGS,
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.SET_DEBUG_APP, Manifest.permission.SYSTEM_ALERT_WINDOW,
                Manifest.permission.GET_ACCOUNTS};
        // Asks for this permission list each time the activity starts, using request code 100.
        ActivityCompat.requestPermissions(this, mPermissionList, 100);
    }

    /**
     * Fills the header texts, builds one indicator dot per product image, sets up either the image
     * pager or a single fallback image, and attaches the detail fragment with the loaded product.
     */
    private void initViewData(ProductListBean.ProductBean bean) {
        tvTitle.setText(bean.getTitle());
        tvProductName.setText(bean.getTitle());
        tvPrice.setText(getString(R.string.product_price, bean.getSell_price()));
        tvOldPrice.setText(getString(R.string.order_old_price, bean.getMarket_price()));
        // OR-ing the flag adds the strike-through line while keeping the paint flags already set.
        tvOldPrice.setPaintFlags(tvOldPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        tvProductSyCount.setText(getString(R.string.product_sy, bean.getStock_quantity()));
        // Replaces each full-width yen sign in the freight text with the regular yen sign.
        tvFreight.setText(bean.getExpress().replaceAll("￥", "¥"));
        mTips = new ImageView[bean.getImglist().size()];

        int i;
        for (i = 0; i < mTips.length; i++) {
            ImageView imageView = new ImageView(mContext);
            imageView.setLayoutParams(new android.view.ViewGroup.LayoutParams(dotSize, dotSize));
            mTips[i] = imageView;

            // The first dot starts focused because the pager is set to item 0 below.
            if (i == 0) {
                mTips[i].setImageResource(R.drawable.dot_foused);
            } else {
                mTips[i].setImageResource(R.drawable.dot_unfoused);
            }

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(dotSize,
                    dotSize);
            // dotMargin is a raw pixel value, unlike dotSize, which is read from a dimension
            // resource.
            params.rightMargin = dotMargin;
            llDot.addView(imageView, params);
        }

        // With no images, the pager is hidden and only the product's main image is shown, so no
        // page-change events reach onPageSelected.
        if (bean.getImglist().size() > 0) {
            ImageView[] mImageViews = new ImageView[bean.getImglist().size()];
            for (i = 0; i < bean.getImglist().size(); i++) {
                ImageView imageView = new ImageView(mContext);
                mImageViews[i] = imageView;
                ImageLoader.getInstance().displayImage(bean.getImglist().get(i).get_thumb_path(), imageView);
            }
            vp.setAdapter(new BannerAdapter(mContext, mImageViews));
            vp.setCurrentItem(0);
            vp.setOnPageChangeListener(this);

            // Swap in a scroller with a fixed duration to control the page-switch speed
            try {
                // Replaces the private `mScroller` field through reflection; any failure is
                // swallowed, and the pager then keeps its default scroll speed.
                Field mField = ViewPager.class.getDeclaredField("mScroller");
                mField.setAccessible(true);
                FixedSpeedScroller mScroller = new FixedSpeedScroller(vp.getContext(),
                        new AccelerateInterpolator());
                mField.set(vp, mScroller);
                mScroller.setDuration(250); // 250ms

            } catch (Exception ignored) {
            }
        } else {
            iv_img.setVisibility(View.VISIBLE);
            vp.setVisibility(View.GONE);
            ImageLoader.getInstance().displayImage(bean.getImg_url(), iv_img);
        }

        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        fragments = new Fragment[1];
        fragments[0] = new FragmentProductDetail();
        Bundle bundle = new Bundle();
        // The fragment receives the same productBean that was just shown, serialized under the key
        // "product".
        bundle.putSerializable("product", productBean);
        fragments[0].setArguments(bundle);
        ft.replace(R.id.f_detail, fragments[0]);
        ft.commit();

        if (bean.getStock_quantity() <= 0) {
            btn_add_cart.setEnabled(false);
            btn_add_cart.setText("库存不足");
            // Setting "0" runs the watcher: 0 is raised to 1, then clamped to a stock of 0, so the
            // text stays "0" with no rewrite.
            tvProductCount.setText("0");
            count = 0;
        }
    }

    private final int dotMargin = 8;
    private int dotSize;
    private ImageView[] mTips;

    /**
     * Highlights only the dot at selectItems and resets all the others, so a single dot is focused
     * at a time.
     */
    private void setImageBackground(int selectItems) {
        for (int i = 0; i < mTips.length; i++) {
            if (i == selectItems) {
                mTips[i].setImageResource(R.drawable.dot_foused);
            } else {
                mTips[i].setImageResource(R.drawable.dot_unfoused);
            }
        }
    }

    @Override
    protected boolean isBack() {
        return true;
    }

    @Override
    protected void onInitStatusBar() {
        if (mToolbar != null) {
            mToolbar.setBackgroundResource(R.color.body_red);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivLessen:
                // `count` never drops below 1 here. When it is 0 because the product is out of
                // stock, it stays 0, and the watcher turns the "0" back into 0.
                if (count > 1) {
                    --count;
                }
                tvProductCount.setText(String.valueOf(count));
                break;
            case R.id.ivPlus:
                if (productBean != null) {
                    // `count` rises only up to the stock, so with a stock of 3 and `count` at 3,
                    // the text is rewritten to "3".
                    if (count < productBean.getStock_quantity()) {
                        ++count;
                    }
                    tvProductCount.setText(String.valueOf(count));
                }
                break;
            case R.id.cb_collect:
                request(REQUEST_COLLECT_EDIT);
                break;
            case R.id.btnShare:
                // The share popup is built on the first tap and reused afterwards, keeping its
                // listeners.
                if (popupWindow == null) {
                    popupWindow = new PopShareWindow(mContext);
                    popupWindow.setActivity(this);
                    popupWindow.setListener(listener);
                    // Choosing a platform only stores it and registers the share on the server;
                    // the actual share starts in onSuccess under REQUEST_SHARE.
                    popupWindow.setOnShareClickListener(platform -> {
                        sharePlatform = platform;
                        request(REQUEST_SHARE);
                        DialogGenerate.showLoading(mContext);
                    });
                }
                // Dims the activity to half opacity behind the popup.
                DialogGenerate.backgroundAlpha(this, 0.5f);
                popupWindow.showAtLocation((View) findViewById(R.id.main),
                        android.view.Gravity.BOTTOM | android.view.Gravity.CENTER_HORIZONTAL, 0, 0);

                break;
            case R.id.btn_add_cart:
                if (productBean != null) {
                    String userId = ResultUtils.GetUserInfo(mContext).getId();
                    // Looks up the cart row for this product and the current user; unique()
                    // returns null when there is none and fails if more than one matches.
                    CartBean cartBean = cartBeanDao.queryBuilder().where(CartBeanDao.Properties.ProductId.eq(productBean.getId()), CartBeanDao.Properties.UserId.eq(userId)).build().unique();
                    if (cartBean != null) {
                        // The merged amount is capped at the stock. With 3 already in the cart,
                        // count 4 and stock 5, the sum 7 exceeds 5, so the row becomes 5. Only
                        // this capped branch also refreshes the row's stored stock.
                        if (cartBean.getCount() + count > productBean.getStock_quantity()) {
                            cartBean.setCount(productBean.getStock_quantity());
                            cartBean.setStock_quantity(productBean.getStock_quantity());
                        } else {
                            cartBean.setCount(cartBean.getCount() + count);
                        }
                        cartBeanDao.update(cartBean);
                    } else {
                        // A new row takes the current `count` through convertToCartBean.
                        cartBeanDao.insert(convertToCartBean(productBean));
                    }

                    NToast.shortToast(QlgShopApplication.getContext(), "已加入购物车");
                    // Posts the Integer events 100 and 104 to EventBus subscribers before closing
                    // the screen.
                    EventBus.getDefault().post(100);
                    EventBus.getDefault().post(104);
                    finish();
                }
                break;
        }
    }

    /**
     * Copies the product's display, price and stock fields into a new cart row, taking the
     * quantity from the `count` field and the owner from the logged-in user's id.
     */
    private CartBean convertToCartBean(ProductListBean.ProductBean productBean) {
        CartBean bean = new CartBean();
        bean.setTitle(productBean.getTitle());
        bean.setImg_url(productBean.getImg_url());
        bean.setCategory_id(productBean.getCategory_id());
        bean.setCount(count);
        bean.setExpress(productBean.getExpress());
        bean.setMarket_price(productBean.getMarket_price());
        bean.setSell_price(productBean.getSell_price());
        bean.setRow_number(productBean.getRow_number());
        bean.setStock_quantity(productBean.getStock_quantity());
        bean.setProductId(productBean.getId());
        bean.setUserId(ResultUtils.GetUserInfo(mContext).getId());
        return bean;
    }

    /**
     * An error or a cancel deletes the share that was registered on the server, but only once
     * shareId has been set from a successful REQUEST_SHARE. onResult leaves the record in place.
     */
    UMShareListener listener = new UMShareListener() {
        @Override
        public void onResult(SHARE_MEDIA share_media) {

        }

        @Override
        public void onError(SHARE_MEDIA share_media, Throwable throwable) {
            if (shareId > 0) {
                request(REQUEST_DEL_SHARE);
            }
        }

        @Override
        public void onCancel(SHARE_MEDIA share_media) {
            if (shareId > 0) {
                request(REQUEST_DEL_SHARE);
            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes activity results on to the share SDK so that it can finish its platform flows and
        // call the listener above.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

    private PopShareWindow popupWindow;

    /**
     * Each code makes one HomeAction call; any code not listed returns null.
     */
    @Override
    public Object doInBackground(int requestCode) throws HttpException {
        BaseModel model = null;
        switch (requestCode) {
            case REQUEST_PRODUCT:
                model = action.getProductDetail(productId);
                break;
            case REQUEST_SHARE:
                // Sends the stored platform number as a string together with the product id.
                model = action.addShare(String.valueOf(productBean.getId()), String.valueOf(sharePlatform), "1", null);
                break;
            case REQUEST_COLLECT:
                model = action.getCollecttionsStatus(productId);
                break;
            case REQUEST_COLLECT_EDIT:
                model = action.editCollection(productId);
                break;
            case REQUEST_DEL_SHARE:
                model = action.delShare(String.valueOf(shareId));
                break;
        }
        return model;
    }

    private int sharePlatform;
    /**
     * Holds -1 until REQUEST_SHARE succeeds, and the share listener checks it before deleting
     * anything.
     */
    private int shareId = -1;

    /**
     * The loading dialog is hidden after every handled code; REQUEST_DEL_SHARE has no case here,
     * so its result is ignored.
     */
    @Override
    public void onSuccess(int requestCode, Object result) {
        switch (requestCode) {
            case REQUEST_PRODUCT:
                ProductDetailBean detailBean = (ProductDetailBean) result;
                if (ResultUtils.CheckResult(mContext, detailBean)) {
                    productBean = detailBean.getResult();
                    initViewData(productBean);
                }
                DialogGenerate.hideLoading();
                break;
            case REQUEST_SHARE:
                ShareResult shareResult = (ShareResult) result;
                if (ResultUtils.CheckResult(mContext, shareResult)) {
                    shareId = shareResult.getResult().getId();
                    // The share uses the product title, a fixed text, the product's detail page
                    // URL and its main image, and is sent right after the server returns the share
                    // id.
                    popupWindow.setShareContent(productBean.getTitle(), getString(R.string.share_content),
                            FragmentProductDetail.getDetailUrl(productBean.getId()),
                            productBean.getImg_url());
                    popupWindow.share();
                } else {
                    // A failed registration just closes the popup without sharing.
                    popupWindow.dismiss();
                }
                break;
            case REQUEST_COLLECT:
                BaseModel baseModel = (BaseModel) result;
                if (ResultUtils.CheckResult(null, baseModel)) {
                    // The result is cast to int, and the value 1 checks the favorite box; any
                    // other value leaves the box as it is.
                    if (1 == (int) (baseModel.getResult())) {
                        cb_collect.setChecked(true);
                    }
                }
                break;
            case REQUEST_COLLECT_EDIT:
                baseModel = (BaseModel) result;
                if (ResultUtils.CheckResult(mContext, baseModel)) {
                    // After a successful toggle, the favorite status is read again so the checkbox
                    // matches the server, and event 101 is posted.
                    request(REQUEST_COLLECT);
                    EventBus.getDefault().post(101);
                }
                break;
        }
        DialogGenerate.hideLoading();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Maps the page position to a dot by taking the remainder. With 3 images, position 4
        // selects dot 1.
        setImageBackground(position % mTips.length);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /**
     * Loads the product image asynchronously; only when loading completes does it wrap the bitmap
     * in a Weibo image message request.
     */
    private void testShareMessage() {
        ImageLoader.getInstance().loadImage(productBean.getImg_url(), new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String s, View view) {
            }

            @Override
            public void onLoadingFailed(String s, View view, FailReason failReason) {

            }

            @Override
            public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                WeiboMessage weiboMessage = new WeiboMessage();
                ImageObject imageObject = new ImageObject();
                imageObject.setImageObject(bitmap);
                weiboMessage.mediaObject = imageObject;

                SendMessageToWeiboRequest request = new SendMessageToWeiboRequest();
                // The transaction id is the current time in milliseconds.
                request.transaction = String.valueOf(System.currentTimeMillis());
                request.message = weiboMessage;
            }

            @Override
            public void onLoadingCancelled(String s, View view) {
            }
        });
    }
}
