package com.belrotec.qlgshop.bean;

/**
 * Reply of the avatar upload; the result is the new avatar url.
 */
public class AvatarBean extends BaseModel {

    private String result;

    @Override
    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }
}
