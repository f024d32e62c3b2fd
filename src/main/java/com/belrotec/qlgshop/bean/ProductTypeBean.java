/*
 * Holds a category list as a BaseModel subclass: result is a list of ResultBean, each just an int
 * id and a title.
 */
package com.belrotec.qlgshop.bean;

import java.util.List;

/**
 * Reply of the product categories.
 */
public class ProductTypeBean extends BaseModel {

    private List<ResultBean> result;

    @Override
    public List<ResultBean> getResult() {
        return result;
    }

    public void setResult(List<ResultBean> result) {
        this.result = result;
    }

    /**
     * One category.
     */
    public static class ResultBean {

        /**
         * The primitive id defaults to 0 when absent, so 0 cannot be told apart from a missing id.
         */
        private int id;
        private String title;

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
    }
}
