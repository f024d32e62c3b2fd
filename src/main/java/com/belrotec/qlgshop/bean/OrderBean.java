/*
 * Describes an order list as a BaseModel subclass. Its result holds ResultBean orders, each with
 * an id, status codes, delivery contact, amounts, a list of OrderProductBean lines and a list of
 * VoucherlistBean images. All types here are getter and setter holders with no logic. The nested
 * order and voucher types implement Serializable, so a whole order, product lines included, can be
 * written to an object stream.
 */
package com.belrotec.qlgshop.bean;

import java.io.Serializable;
import java.util.List;

/**
 * Reply of an order list.
 */
public class OrderBean extends BaseModel {

    private List<ResultBean> result;

    /**
     * Covariant override of the BaseModel result accessor; returns null if no list was set.
     */
    @Override
    public List<ResultBean> getResult() {
        return result;
    }

    public void setResult(List<ResultBean> result) {
        this.result = result;
    }

    /**
     * One order. status 3 means completed, payment_status 1 unpaid and 2 paid, express_status 1
     * not shipped. Serializable because OrderSingleBean carries it in an Intent.
     */
    public static class ResultBean implements Serializable {

        /**
         * Numeric order id; as a primitive it reads 0 when never set, which cannot be told apart
         * from a real id of 0.
         */
        private int id;
        private String order_no;
        private String add_time;
        /**
         * The status codes are plain ints with no range check; an unset code stays 0.
         */
        private int status;
        private int payment_status;
        private int express_status;
        private String express_name;
        private String express_no;
        private String accept_name;
        /**
         * Delivery contact fields are independent strings, and area and address are kept apart
         * rather than joined into one line.
         */
        private String mobile;
        private String area;
        private String address;
        private String alipay_name;
        private String message;
        /**
         * Amounts are float and default to 0.0 when absent; each is stored on its own, so nothing
         * here ties real_amount to express_fee plus order_amount.
         */
        private float real_amount;
        private float express_fee;
        private float order_amount;
        /**
         * Both lists are null until set, so iterate only after a null check. Java serialization of
         * an order walks these lists, so their element types must stay Serializable and the list
         * objects assigned must be serializable too, or writing the order throws
         * NotSerializableException.
         */
        private List<OrderProductBean> productlist;
        private List<VoucherlistBean> voucherlist;

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public String getOrder_no() {
            return order_no;
        }

        public void setOrder_no(String order_no) {
            this.order_no = order_no;
        }

        public String getAdd_time() {
            return add_time;
        }

        public void setAdd_time(String add_time) {
            this.add_time = add_time;
        }

        public int getStatus() {
            return status;
        }

        public void setStatus(int status) {
            this.status = status;
        }

        public int getPayment_status() {
            return payment_status;
        }

        public void setPayment_status(int payment_status) {
            this.payment_status = payment_status;
        }

        public int getExpress_status() {
            return express_status;
        }

        public void setExpress_status(int express_status) {
            this.express_status = express_status;
        }

        public String getExpress_name() {
            return express_name;
        }

        public void setExpress_name(String express_name) {
            this.express_name = express_name;
        }

        public String getExpress_no() {
            return express_no;
        }

        public void setExpress_no(String express_no) {
            this.express_no = express_no;
        }

        public String getAccept_name() {
            return accept_name;
        }

        public void setAccept_name(String accept_name) {
            this.accept_name = accept_name;
        }

        public String getMobile() {
            return mobile;
        }

        public void setMobile(String mobile) {
            this.mobile = mobile;
        }

        public String getArea() {
            return area;
        }

        public void setArea(String area) {
            this.area = area;
        }

        public String getAddress() {
            return address;
        }

        public void setAddress(String address) {
            this.address = address;
        }

        public String getAlipay_name() {
            return alipay_name;
        }

        public void setAlipay_name(String alipay_name) {
            this.alipay_name = alipay_name;
        }

        public String getMessage() {
            return message;
        }

        public void setMessage(String message) {
            this.message = message;
        }

        public float getReal_amount() {
            return real_amount;
        }

        public void setReal_amount(float real_amount) {
            this.real_amount = real_amount;
        }

        public float getExpress_fee() {
            return express_fee;
        }

        public void setExpress_fee(float express_fee) {
            this.express_fee = express_fee;
        }

        public float getOrder_amount() {
            return order_amount;
        }

        public void setOrder_amount(float order_amount) {
            this.order_amount = order_amount;
        }

        public List<OrderProductBean> getProductlist() {
            return productlist;
        }

        public void setProductlist(List<OrderProductBean> productlist) {
            this.productlist = productlist;
        }

        public List<VoucherlistBean> getVoucherlist() {
            return voucherlist;
        }

        public void setVoucherlist(List<VoucherlistBean> voucherlist) {
            this.voucherlist = voucherlist;
        }

        /**
         * One payment voucher image.
         */
        public static class VoucherlistBean implements Serializable {

            /**
             * The sole field, kept inside its own Serializable class so the voucher list can be
             * serialized together with the order.
             */
            private String voucherimg;

            public String getVoucherimg() {
                return voucherimg;
            }

            public void setVoucherimg(String voucherimg) {
                this.voucherimg = voucherimg;
            }
        }
    }
}
