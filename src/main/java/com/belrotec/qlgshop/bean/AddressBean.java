/*
 * Holds the address list reply: the BaseModel envelope with its result narrowed to a list of
 * ResultBean, each one delivery address with contact details, location and a default flag.
 */
package com.belrotec.qlgshop.bean;

import java.io.Serializable;
import java.util.List;

/**
 * Reply of the address list.
 */
public class AddressBean extends BaseModel {

    /**
     * Shadows BaseModel's own result field; getResult reads only this one.
     */
    private List<ResultBean> result;

    @Override
    public List<ResultBean> getResult() {
        return result;
    }

    /**
     * This overloads setResult(Object) rather than overriding it, so the list must be set through
     * this method for getResult to return it.
     */
    public void setResult(List<ResultBean> result) {
        this.result = result;
    }

    /**
     * One delivery address. status 1 marks the default address. Serializable because it is
     * passed to the edit screen as the "address" extra.
     */
    public static class ResultBean implements Serializable {

        private String id;
        private String consignee;
        private String mobile;
        private String area;
        private String address;
        private String postcode;
        private int status;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getConsignee() {
            return consignee;
        }

        public void setConsignee(String consignee) {
            this.consignee = consignee;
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

        public String getPostcode() {
            return postcode;
        }

        public void setPostcode(String postcode) {
            this.postcode = postcode;
        }

        public int getStatus() {
            return status;
        }

        public void setStatus(int status) {
            this.status = status;
        }
    }
}
