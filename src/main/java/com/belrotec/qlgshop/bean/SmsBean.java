package com.belrotec.qlgshop.bean;

/**
 * Reply of the SMS request; the code itself goes only to the phone.
 */
public class SmsBean extends BaseModel {

    private String result;

    @Override
    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }
}
