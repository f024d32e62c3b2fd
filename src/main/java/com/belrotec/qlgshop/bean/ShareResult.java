/*
 * Holds a response whose result is one ResultBean; fastjson JSONField annotations on its accessors
 * bind each property to an underscore-prefixed JSON key such as _id or _content.
 */
package com.belrotec.qlgshop.bean;

import com.alibaba.fastjson.annotation.JSONField;

public class ShareResult extends BaseModel {

    private ResultBean result;

    @Override
    public ResultBean getResult() {
        return result;
    }

    public void setResult(ResultBean result) {
        this.result = result;
    }

    /**
     * Six properties, each with a getter and setter naming the same JSON key, so reading and
     * writing use one key per field.
     */
    public static class ResultBean {
        private int id;
        private int articleid;
        /**
         * userid is a string while the other ids are ints, so the _userid value is carried as
         * text.
         */
        private String userid;
        private int types;
        private int status;
        private String content;

        /**
         * The getter's annotation governs serialization and the setter's governs parsing; without
         * the setter one, an incoming _id would not reach id, which would stay 0.
         */
        @JSONField(name = "_id")
        public int getId() {
            return id;
        }

        @JSONField(name = "_id")
        public void setId(int id) {
            this.id = id;
        }

        @JSONField(name = "_articleid")
        public int getArticleid() {
            return articleid;
        }

        @JSONField(name = "_articleid")
        public void setArticleid(int articleid) {
            this.articleid = articleid;
        }

        @JSONField(name = "_userid")
        public String getUserid() {
            return userid;
        }

        @JSONField(name = "_userid")
        public void setUserid(String userid) {
            this.userid = userid;
        }

        @JSONField(name = "_types")
        public int getTypes() {
            return types;
        }

        @JSONField(name = "_types")
        public void setTypes(int types) {
            this.types = types;
        }

        @JSONField(name = "_status")
        public int getStatus() {
            return status;
        }

        @JSONField(name = "_status")
        public void setStatus(int status) {
            this.status = status;
        }

        @JSONField(name = "_content")
        public String getContent() {
            return content;
        }

        @JSONField(name = "_content")
        public void setContent(String content) {
            this.content = content;
        }
    }
}
