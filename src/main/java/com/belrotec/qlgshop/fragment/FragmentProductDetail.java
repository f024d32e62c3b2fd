/*
 * Shows a product's detail web page under the product screen. onCreateView reads the ProductBean
 * passed in the "product" argument and loads the URL that getDetailUrl builds from its id. The
 * fragment must be created with that argument, because getArguments() is used without a null
 * check.
 */
package com.belrotec.qlgshop.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.belrotec.qlgshop.R;
import com.belrotec.qlgshop.app.ServerUrl;
import com.belrotec.qlgshop.bean.ProductListBean;
import com.belrotec.qlgshop.services.BaseAction;

/**
 * 商品详情页下方的图文详情：用 WebView 打开商品的详情网页。
 * 参数 "product" 为 ProductListBean.ProductBean。
 */
public class FragmentProductDetail extends Fragment {
    /**
     * Host prefix inside ServerUrl.API_PRODUCT_DETAIL that getDetailUrl swaps for
     * BaseAction.getServer().
     */
    private static final String DETAIL_HOST = "https://manage.shop.example";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_product_detail, container, false);
        ProductListBean.ProductBean product = (ProductListBean.ProductBean) getArguments().getSerializable("product");
        WebView webView = (WebView) view.findViewById(R.id.wv_detail);
        // 页面里的链接仍在本页打开，不跳浏览器
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(getDetailUrl(product.getId()));
        return view;
    }

    /**
     * 详情网址；设置了 qlgshop.server 时换成该服务器
     */
    public static String getDetailUrl(int id) {
        String url = ServerUrl.API_PRODUCT_DETAIL + id;
        // With the property unset, the URL stays exactly as ServerUrl gives it. A set but empty
        // property still runs the replace, and getServer then returns ServerUrl.DOMAIN.
        if (System.getProperty("qlgshop.server") != null) {
            url = url.replace(DETAIL_HOST, BaseAction.getServer());
        }
        return url;
    }
}
