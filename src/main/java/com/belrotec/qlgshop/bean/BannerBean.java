/*
 * Holds a response whose result is a list of ResultBean entries, each a flat record of ints and
 * strings read and written only through getters and setters; getResult overrides the BaseModel
 * accessor so callers get the list already typed.
 */
package com.belrotec.qlgshop.bean;

import java.util.List;

public class BannerBean extends BaseModel {

    /**
     * Null unless set; nothing here substitutes an empty list, so callers must tell null from
     * empty themselves.
     */
    private List<ResultBean> result;

    @Override
    public List<ResultBean> getResult() {
        return result;
    }

    public void setResult(List<ResultBean> result) {
        this.result = result;
    }

    /**
     * Static nested, so it can be created without a BannerBean instance; each int field reads 0
     * and each string null until its setter runs.
     */
    public static class ResultBean {

        private int id;
        private String banalt;
        private String banpath;
        private String banurl;
        private int status;
        private int showindex;
        /**
         * Kept as a raw string; no date parsing happens in this class.
         */
        private String createtime;

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public String getBanalt() {
            return banalt;
        }

        public void setBanalt(String banalt) {
            this.banalt = banalt;
        }

        public String getBanpath() {
            return banpath;
        }

        public void setBanpath(String banpath) {
            this.banpath = banpath;
        }

        public String getBanurl() {
            return banurl;
        }

        public void setBanurl(String banurl) {
            this.banurl = banurl;
        }

        public int getStatus() {
            return status;
        }

        public void setStatus(int status) {
            this.status = status;
        }

        public int getShowindex() {
            return showindex;
        }

        public void setShowindex(int showindex) {
            this.showindex = showindex;
        }

        public String getCreatetime() {
            return createtime;
        }

        public void setCreatetime(String createtime) {
            this.createtime = createtime;
        }
    }
}
