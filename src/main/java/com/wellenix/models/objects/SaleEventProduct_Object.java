/*
 * Plain holder for one sale product, filled through setters with no checks. The ints are 0 and the
 * strings null until set.
 */
package com.wellenix.models.objects;

/**
 * One product of a sale event as parsed by SaleEventsProducts_ArrayBuilder. Prices are whole
 * numbers; image_url is the low-resolution picture and image_hr_url the high-resolution one.
 */
public class SaleEventProduct_Object {
    private int id;
    private String name;
    /**
     * Nothing here derives a discount; a reader can, for example price 30 and original_price 50
     * give (50 - 30) * 100 / 50 = 40 percent off.
     */
    private int price;
    private int original_price;
    private String currency;
    /**
     * Kept as an int as received; 0 until set.
     */
    private int stock_info;
    /**
     * Timestamp text as received; nothing here parses it.
     */
    private String updated_at;
    private String image_url;
    private String image_hr_url;
    /**
     * Page url of the product as received.
     */
    private String website_url;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getPrice() {
        return price;
    }

    public void setPrice(int price) {
        this.price = price;
    }

    public int getOriginal_price() {
        return original_price;
    }

    public void setOriginal_price(int original_price) {
        this.original_price = original_price;
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public void setStock_info(int stock_info) {
        this.stock_info = stock_info;
    }

    public void setUpdated_at(String updated_at) {
        this.updated_at = updated_at;
    }

    /**
     * Either url may be null when the product was parsed without it.
     */
    public String getImage_url() {
        return image_url;
    }

    public void setImage_url(String image_url) {
        this.image_url = image_url;
    }

    public String getImage_hr_url() {
        return image_hr_url;
    }

    public void setImage_hr_url(String image_hr_url) {
        this.image_hr_url = image_hr_url;
    }

    public void setWebsite_url(String website_url) {
        this.website_url = website_url;
    }
}
