/*
 * Holds one SEARCH_BEAN row. SearchBeanDao fills it through the three-argument constructor or the
 * setters.
 */
package com.belrotec.qlgshop.dao;

/**
 * Entity mapped to table "SEARCH_BEAN": one search keyword in a user's history.
 */
public class SearchBean {

    /**
     * Stays null until the entity is inserted. SearchBeanDao then sets it to the row id the
     * database assigned.
     */
    private Long id;
    private String keywords;
    private String userId;

    public SearchBean() {
    }

    public SearchBean(Long id, String keywords, String userId) {
        this.id = id;
        this.keywords = keywords;
        this.userId = userId;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getKeywords() {
        return keywords;
    }

    public void setKeywords(String keywords) {
        this.keywords = keywords;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
}
