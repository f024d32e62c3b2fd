/*
 * Serializable holder for one product line, used as the element type of the product lists in
 * OrderBean and PointOrderBean; it has plain getters and setters and no logic.
 */
package com.belrotec.qlgshop.bean;

import java.io.Serializable;

/**
 * One product line of an order: article_id is the product id, goods_price the original and
 * real_price the paid unit price.
 */
public class OrderProductBean implements Serializable {

    /**
     * The product id is kept as text, unlike the int ids used by the other beans, so comparing it
     * with an int id needs a conversion.
     */
    private String article_id;
    private String goods_title;
    private String img_url;
    /**
     * The primitive fields default to 0, so a line parsed without a quantity or prices shows 0
     * rather than failing.
     */
    private int quantity;
    private float goods_price;
    private float real_price;

    public String getArticle_id() {
        return article_id;
    }

    public void setArticle_id(String article_id) {
        this.article_id = article_id;
    }

    public String getGoods_title() {
        return goods_title;
    }

    public void setGoods_title(String goods_title) {
        this.goods_title = goods_title;
    }

    public String getImg_url() {
        return img_url;
    }

    public void setImg_url(String img_url) {
        this.img_url = img_url;
    }

    public int getQuantity() {
        return quantity;
    }

    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }

    public float getGoods_price() {
        return goods_price;
    }

    public void setGoods_price(float goods_price) {
        this.goods_price = goods_price;
    }

    public float getReal_price() {
        return real_price;
    }

    public void setReal_price(float real_price) {
        this.real_price = real_price;
    }
}
