package com.belrotec.qlgshop.bean;

/**
 * Reply of the SMS request; the result is the code that was sent.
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
