/*
 * Models a points-earning order listing as a BaseModel subclass whose result is a list of
 * ResultBean rows. Each row reuses OrderProductBean for its product lines and adds the buyer's
 * nick_name and a point count. Unlike the rows of OrderBean, these rows do not implement
 * Serializable, so they cannot be put into an Intent or Bundle as Serializable extras.
 */
package com.belrotec.qlgshop.bean;

import java.util.List;

/**
 * Reply of the orders the user earned points from.
 */
public class PointOrderBean extends BaseModel {

    private List<ResultBean> result;

    /**
     * Narrows the BaseModel result type to this list; null until set.
     */
    @Override
    public List<ResultBean> getResult() {
        return result;
    }

    public void setResult(List<ResultBean> result) {
        this.result = result;
    }

    /**
     * One order of a referred buyer with the points it brought. status 3 means receipt confirmed.
     */
    public static class ResultBean {

        /**
         * Null until set; its OrderProductBean elements are Serializable even though this row is
         * not.
         */
        private List<OrderProductBean> productlist;
        private String add_time;
        private String order_no;
        private String nick_name;
        private float real_amount;
        /**
         * point is an int, so fractional points cannot be represented; it and status read 0 when
         * unset.
         */
        private int point;
        private int status;

        public List<OrderProductBean> getProductlist() {
            return productlist;
        }

        public void setProductlist(List<OrderProductBean> productlist) {
            this.productlist = productlist;
        }

        public String getAdd_time() {
            return add_time;
        }

        public void setAdd_time(String add_time) {
            this.add_time = add_time;
        }

        public String getOrder_no() {
            return order_no;
        }

        public void setOrder_no(String order_no) {
            this.order_no = order_no;
        }

        public String getNick_name() {
            return nick_name;
        }

        public void setNick_name(String nick_name) {
            this.nick_name = nick_name;
        }

        public float getReal_amount() {
            return real_amount;
        }

        public void setReal_amount(float real_amount) {
            this.real_amount = real_amount;
        }

        public int getPoint() {
            return point;
        }

        public void setPoint(int point) {
            this.point = point;
        }

        public int getStatus() {
            return status;
        }

        public void setStatus(int status) {
            this.status = status;
        }
    }
}
