package com.belrotec.qlgshop.bean;

import java.io.Serializable;

/**
 * Envelope of every server reply: a code (200 = success), a message and a result. Used directly
 * for replies whose result is a plain value; subclasses narrow getResult to their own type.
 */
public class BaseModel implements Serializable {

    private int code;
    private String msg;
    private Object result;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public Object getResult() {
        return result;
    }

    public void setResult(Object result) {
        this.result = result;
    }
}
