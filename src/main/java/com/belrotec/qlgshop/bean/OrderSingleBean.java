/*
 * Wraps a response whose result is a single OrderBean.ResultBean record rather than a list.
 */
package com.belrotec.qlgshop.bean;

public class OrderSingleBean extends BaseModel {

    private OrderBean.ResultBean result;

    @Override
    public OrderBean.ResultBean getResult() {
        return result;
    }

    public void setResult(OrderBean.ResultBean result) {
        this.result = result;
    }
}
