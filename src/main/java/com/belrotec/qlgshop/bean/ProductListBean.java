package com.belrotec.qlgshop.bean;

import java.io.Serializable;
import java.util.List;

/**
 * Reply of a product list page.
 */
public class ProductListBean extends BaseModel {

    private List<ProductBean> result;

    @Override
    public List<ProductBean> getResult() {
        return result;
    }

    public void setResult(List<ProductBean> result) {
        this.result = result;
    }

    /**
     * One product, as listed and as shown on the detail screen. pagecount is the number of pages
     * of the list query it came from. Serializable because the detail fragment receives it in a
     * Bundle.
     */
    public static class ProductBean implements Serializable {

        private int id;
        private String title;
        private String img_url;
        private float sell_price;
        private float market_price;
        private int stock_quantity;
        private String express;
        private List<ImglistBean> imglist;
        private int category_id;
        private int row_number;
        private int pagecount;

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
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

        public int getStock_quantity() {
            return stock_quantity;
        }

        public void setStock_quantity(int stock_quantity) {
            this.stock_quantity = stock_quantity;
        }

        public String getExpress() {
            return express;
        }

        public void setExpress(String express) {
            this.express = express;
        }

        public List<ImglistBean> getImglist() {
            return imglist;
        }

        public void setImglist(List<ImglistBean> imglist) {
            this.imglist = imglist;
        }

        public int getCategory_id() {
            return category_id;
        }

        public void setCategory_id(int category_id) {
            this.category_id = category_id;
        }

        public int getRow_number() {
            return row_number;
        }

        public void setRow_number(int row_number) {
            this.row_number = row_number;
        }

        public int getPagecount() {
            return pagecount;
        }

        public void setPagecount(int pagecount) {
            this.pagecount = pagecount;
        }

        /**
         * One gallery image. fastjson drops the underscore of get_/set_ because a field named
         * thumb_path exists, so the JSON key is "thumb_path"; "_thumb_path" is matched as well.
         */
        public static class ImglistBean implements Serializable {

            private String thumb_path;

            public String get_thumb_path() {
                return thumb_path;
            }

            public void set_thumb_path(String thumb_path) {
                this.thumb_path = thumb_path;
            }
        }
    }
}
