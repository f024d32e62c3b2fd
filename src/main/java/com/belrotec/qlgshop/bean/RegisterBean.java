/*
 * Models the login and register reply as a BaseModel subclass whose result is one ResultBean
 * rather than a list. ResultBean is a Serializable bag of the user's account fields: token, id,
 * profile, payment account names, point balance and a few more text fields. Each field has a plain
 * getter and setter.
 */
package com.belrotec.qlgshop.bean;

import java.io.Serializable;

/**
 * Reply of login and register; the result is the current user.
 */
public class RegisterBean extends BaseModel {

    /**
     * A single object, not a list: the result of this reply describes one account.
     */
    private ResultBean result;

    /**
     * Covariant override returning the single user object; null until set.
     */
    @Override
    public ResultBean getResult() {
        return result;
    }

    public void setResult(ResultBean result) {
        this.result = result;
    }

    /**
     * The logged-in user, kept in the preferences and re-sent by editUserInfo. bank_account holds
     * the bank name, account_name the account holder.
     */
    public static class ResultBean implements Serializable {

        /**
         * Every field, the token included, takes part in Java serialization, since none is
         * transient. No serialVersionUID is declared, so the runtime computes one from the class
         * shape, and adding or removing fields makes earlier serialized copies fail to
         * deserialize.
         */
        private String accesstoken;
        /**
         * The user id is text here, while product and category ids in the other beans are int.
         */
        private String id;
        private String mobile;
        private String nick_name;
        private String avatar;
        /**
         * sex and birthday are free text, with no format enforced here.
         */
        private String sex;
        private String birthday;
        private String alipay_name;
        private String wx_name;
        private String account_name;
        private String bank_account;
        private String card_no;
        /**
         * point is the only primitive; it reads 0 when absent, while every String field reads
         * null.
         */
        private int point;
        private String superiorname;
        private String numberno;

        public String getAccesstoken() {
            return accesstoken;
        }

        public void setAccesstoken(String accesstoken) {
            this.accesstoken = accesstoken;
        }

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getMobile() {
            return mobile;
        }

        public void setMobile(String mobile) {
            this.mobile = mobile;
        }

        /**
         * Getter and setter pairs follow JavaBeans naming with the field's underscores kept, so
         * bean-based mappers see properties named like nick_name and card_no.
         */
        public String getNick_name() {
            return nick_name;
        }

        public void setNick_name(String nick_name) {
            this.nick_name = nick_name;
        }

        public String getAvatar() {
            return avatar;
        }

        public void setAvatar(String avatar) {
            this.avatar = avatar;
        }

        public String getSex() {
            return sex;
        }

        public void setSex(String sex) {
            this.sex = sex;
        }

        public String getBirthday() {
            return birthday;
        }

        public void setBirthday(String birthday) {
            this.birthday = birthday;
        }

        public String getAlipay_name() {
            return alipay_name;
        }

        public void setAlipay_name(String alipay_name) {
            this.alipay_name = alipay_name;
        }

        public String getWx_name() {
            return wx_name;
        }

        public void setWx_name(String wx_name) {
            this.wx_name = wx_name;
        }

        public String getAccount_name() {
            return account_name;
        }

        public void setAccount_name(String account_name) {
            this.account_name = account_name;
        }

        public String getBank_account() {
            return bank_account;
        }

        public void setBank_account(String bank_account) {
            this.bank_account = bank_account;
        }

        public String getCard_no() {
            return card_no;
        }

        public void setCard_no(String card_no) {
            this.card_no = card_no;
        }

        public int getPoint() {
            return point;
        }

        public void setPoint(int point) {
            this.point = point;
        }

        public String getSuperiorname() {
            return superiorname;
        }

        public void setSuperiorname(String superiorname) {
            this.superiorname = superiorname;
        }

        public String getNumberno() {
            return numberno;
        }

        public void setNumberno(String numberno) {
            this.numberno = numberno;
        }
    }
}
