/*
 * Holds one product review as three plain strings, with no parsing or checks.
 */
package com.belrotec.qlgshop.bean;

/**
 * One product review: who wrote it, when, and the text.
 */
public class BeanAssessment {

    private String nickName;
    /**
     * Kept as text exactly as set; nothing here parses or formats it.
     */
    private String date;
    private String content;

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
