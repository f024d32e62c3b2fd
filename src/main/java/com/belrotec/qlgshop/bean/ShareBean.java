/*
 * Models a share list as a BaseModel subclass. Its result holds ResultBean records, each with ids,
 * a status code, product-style fields and a content string, all as plain getter and setter
 * holders.
 */
package com.belrotec.qlgshop.bean;

import java.util.List;

/**
 * Reply of the user's share list.
 */
public class ShareBean extends BaseModel {

    private List<ResultBean> result;

    /**
     * Narrows the BaseModel result accessor to the list type; null until set.
     */
    @Override
    public List<ResultBean> getResult() {
        return result;
    }

    public void setResult(List<ResultBean> result) {
        this.result = result;
    }

    /**
     * One share record. status 1 is a product share (articleid and the product fields apply),
     * 2 a wallet share and 3 a business card share (content is the image url).
     */
    public static class ResultBean {

        /**
         * Both ids are text. articleid is a String while the product id in ProductListBean is an
         * int, so matching the two needs a conversion.
         */
        private String id;
        private String articleid;
        /**
         * status is read as an int with no check; an absent status stays 0, which is none of the
         * three kinds listed above.
         */
        private int status;
        private String title;
        private String img_url;
        /**
         * Prices are float and stay 0.0 for records whose price fields were not sent.
         */
        private float sell_price;
        private float market_price;
        /**
         * content is a String whatever the status; nothing here checks that it is a url.
         */
        private String content;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getArticleid() {
            return articleid;
        }

        public void setArticleid(String articleid) {
            this.articleid = articleid;
        }

        public int getStatus() {
            return status;
        }

        public void setStatus(int status) {
            this.status = status;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getImg_url() {
            return img_url;
        }

        public void setImg_url(String img_url) {
            this.img_url = img_url;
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

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }
    }
}
