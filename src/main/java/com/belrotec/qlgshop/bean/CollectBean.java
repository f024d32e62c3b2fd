/*
 * Holds the favourites list reply: the BaseModel envelope with its result narrowed to a list of
 * ResultBean, each a collected product with title, image url and two prices.
 */
package com.belrotec.qlgshop.bean;

import java.util.List;

/**
 * Reply of the collection (favourites) list.
 */
public class CollectBean extends BaseModel {

    /**
     * Shadows BaseModel's result field; getResult returns only this list.
     */
    private List<ResultBean> result;

    @Override
    public List<ResultBean> getResult() {
        return result;
    }

    /**
     * An overload of setResult(Object), not an override; only this method fills the list that
     * getResult returns.
     */
    public void setResult(List<ResultBean> result) {
        this.result = result;
    }

    /**
     * One collected product; articleid is the product id.
     */
    public static class ResultBean {

        private String articleid;
        private String title;
        private String img_url;
        private float sell_price;
        private float market_price;

        public String getArticleid() {
            return articleid;
        }

        public void setArticleid(String articleid) {
            this.articleid = articleid;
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
    }
}
