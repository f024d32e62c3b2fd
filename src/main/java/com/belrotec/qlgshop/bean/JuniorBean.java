/*
 * Plain data holder: a BaseModel subclass whose result is a list of ResultBean rows, each carrying
 * three text fields with getter and setter pairs and no other logic.
 */
package com.belrotec.qlgshop.bean;

import java.util.List;

/**
 * Reply of the list of users the current user referred.
 */
public class JuniorBean extends BaseModel {

    private List<ResultBean> result;

    /**
     * Overrides the BaseModel accessor with the narrower List<ResultBean> type, so callers get the
     * rows without a cast; it stays null until setResult is called.
     */
    @Override
    public List<ResultBean> getResult() {
        return result;
    }

    public void setResult(List<ResultBean> result) {
        this.result = result;
    }

    /**
     * One referred user.
     */
    public static class ResultBean {

        private String avatar;
        private String nick_name;
        private String consignee;

        public String getAvatar() {
            return avatar;
        }

        public void setAvatar(String avatar) {
            this.avatar = avatar;
        }

        public String getNick_name() {
            return nick_name;
        }

        public void setNick_name(String nick_name) {
            this.nick_name = nick_name;
        }

        public String getConsignee() {
            return consignee;
        }

        public void setConsignee(String consignee) {
            this.consignee = consignee;
        }
    }
}
