/*
 * Wraps a response whose result is one ProductListBean.ProductBean, reusing the list entry type
 * for a single item.
 */
package com.belrotec.qlgshop.bean;

public class ProductDetailBean extends BaseModel {

    private ProductListBean.ProductBean result;

    @Override
    public ProductListBean.ProductBean getResult() {
        return result;
    }

    public void setResult(ProductListBean.ProductBean result) {
        this.result = result;
    }
}
