/*
 * Holds a cart check reply as a BaseModel subclass whose result lists ResultBean rows of current
 * product data: id, stock count, image, title and two prices. The rows are plain holders, and
 * pairing them with cart rows by id is left to callers.
 */
package com.belrotec.qlgshop.bean;

import java.util.List;

/**
 * Reply of the stock check for the products in the local cart.
 */
public class SelectCartBean extends BaseModel {

    private List<ResultBean> result;

    /**
     * Narrows the base result type; null until set.
     */
    @Override
    public List<ResultBean> getResult() {
        return result;
    }

    public void setResult(List<ResultBean> result) {
        this.result = result;
    }

    /**
     * Current data of one product; id is the product id, matched against the cart rows.
     */
    public static class ResultBean {

        /**
         * id is an int like CartBean.productId, so the two compare directly with ==.
         */
        private int id;
        /**
         * stock_quantity and both prices default to 0 when absent, so a missing stock value looks
         * the same as a stock of zero.
         */
        private int stock_quantity;
        private String img_url;
        private String title;
        private float sell_price;
        private float market_price;

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public int getStock_quantity() {
            return stock_quantity;
        }

        public void setStock_quantity(int stock_quantity) {
            this.stock_quantity = stock_quantity;
        }

        public String getImg_url() {
            return img_url;
        }

        public void setImg_url(String img_url) {
            this.img_url = img_url;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public float getSell_price() {
            return sell_price;
        }

        public void setSell_price(float sell_price) {
            this.sell_price = sell_price;
        }

        public float getMarket_price() {
            return market_price;
        }

        public void setMarket_price(float market_price) {
            this.market_price = market_price;
        }
    }
}
