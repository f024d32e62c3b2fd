/*
 * Holds a response whose result is one ResultBean carrying three int counters, mypoint,
 * convertible and freeze, exposed through getters and setters.
 */
package com.belrotec.qlgshop.bean;

public class PointBean extends BaseModel {

    private ResultBean result;

    @Override
    public ResultBean getResult() {
        return result;
    }

    public void setResult(ResultBean result) {
        this.result = result;
    }

    /**
     * Each counter is a primitive int, so an unset value reads as 0, never null.
     */
    public static class ResultBean {

        private int mypoint;
        private int convertible;
        private int freeze;

        public int getMypoint() {
            return mypoint;
        }

        public void setMypoint(int mypoint) {
            this.mypoint = mypoint;
        }

        public int getConvertible() {
            return convertible;
        }

        public void setConvertible(int convertible) {
            this.convertible = convertible;
        }

        public int getFreeze() {
            return freeze;
        }

        public void setFreeze(int freeze) {
            this.freeze = freeze;
        }
    }
}
