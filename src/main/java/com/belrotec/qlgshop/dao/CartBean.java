/*
 * Persistent cart row with thirteen fields, one per column of the CART_BEAN table. CartBeanDao
 * reads rows through the all-arguments constructor or the setters, and writes them through the
 * getters. The class itself holds no logic.
 */
package com.belrotec.qlgshop.dao;

/**
 * Entity mapped to table "CART_BEAN": one product in a user's local cart. checked is the row's
 * selection for checkout and is stored in its own column.
 */
public class CartBean {

    /**
     * Boxed Long so that an unsaved row can carry null; the DAO then leaves the key unbound and,
     * after the insert, stores the new row id here.
     */
    private Long id;
    /**
     * Product id as an int, mapped to a NOT NULL column; the primitive can never be null, so an
     * unset id is stored as 0.
     */
    private int productId;
    /**
     * Nullable, like title, img_url and express: the DAO binds these only when they are non-null
     * and reads SQL NULL back as null.
     */
    private String userId;
    private String title;
    private String img_url;
    private int category_id;
    private int row_number;
    private int count;
    private String express;
    private float market_price;
    private float sell_price;
    private int stock_quantity;
    /**
     * Stored as 1 or 0 in an INTEGER column and read back with any nonzero value meaning true.
     */
    private boolean checked;

    /**
     * No-argument constructor, leaving id null and every primitive at 0 or false, as for a row not
     * yet inserted.
     */
    public CartBean() {
    }

    /**
     * The argument order must match column order 0 to 12, because CartBeanDao.readEntity passes
     * the cursor values by position.
     */
    public CartBean(Long id, int productId, String userId, String title, String img_url, int category_id,
                    int row_number, int count, String express, float market_price, float sell_price,
                    int stock_quantity, boolean checked) {
        this.id = id;
        this.productId = productId;
        this.userId = userId;
        this.title = title;
        this.img_url = img_url;
        this.category_id = category_id;
        this.row_number = row_number;
        this.count = count;
        this.express = express;
        this.market_price = market_price;
        this.sell_price = sell_price;
        this.stock_quantity = stock_quantity;
        this.checked = checked;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public int getProductId() {
        return productId;
    }

    public void setProductId(int productId) {
        this.productId = productId;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getImg_url() {
        return img_url;
    }

    public void setImg_url(String img_url) {
        this.img_url = img_url;
    }

    public int getCategory_id() {
        return category_id;
    }

    public void setCategory_id(int category_id) {
        this.category_id = category_id;
    }

    public int getRow_number() {
        return row_number;
    }

    public void setRow_number(int row_number) {
        this.row_number = row_number;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public String getExpress() {
        return express;
    }

    public void setExpress(String express) {
        this.express = express;
    }

    public float getMarket_price() {
        return market_price;
    }

    public void setMarket_price(float market_price) {
        this.market_price = market_price;
    }

    public float getSell_price() {
        return sell_price;
    }

    public void setSell_price(float sell_price) {
        this.sell_price = sell_price;
    }

    public int getStock_quantity() {
        return stock_quantity;
    }

    public void setStock_quantity(int stock_quantity) {
        this.stock_quantity = stock_quantity;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
