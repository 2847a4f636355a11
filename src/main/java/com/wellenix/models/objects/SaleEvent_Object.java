/*
 * Plain holder for one sale event, filled through setters with no validation; nothing here
 * computes anything.
 */
package com.wellenix.models.objects;

/**
 * One sale event as parsed by SaleEvents_ArrayBuilder. The String fields are null and the int
 * fields 0 until their setters run.
 */
public class SaleEvent_Object {
    private int id;
    private String title;
    /**
     * Both description fields are kept as given; the short one does not come from the long one.
     */
    private String short_description;
    private String description;
    /**
     * Stored as given and not checked against any product list.
     */
    private int products_count;
    private String end_date;
    /**
     * Timestamp text as received; nothing here parses it.
     */
    private String updated_at;
    private String image_url;
    /**
     * Page url of the event as received.
     */
    private String website_url;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setShort_description(String short_description) {
        this.short_description = short_description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setProducts_count(int products_count) {
        this.products_count = products_count;
    }

    /**
     * Kept as received, in the "yyyy-MM-dd HH:mm:ss" form the adapter parses.
     */
    public String getEnd_date() {
        return end_date;
    }

    /**
     * Stored unparsed, so a string in the wrong form is only found where it is parsed.
     */
    public void setEnd_date(String end_date) {
        this.end_date = end_date;
    }

    public void setUpdated_at(String updated_at) {
        this.updated_at = updated_at;
    }

    public String getImage_url() {
        return image_url;
    }

    public void setImage_url(String image_url) {
        this.image_url = image_url;
    }

    public void setWebsite_url(String website_url) {
        this.website_url = website_url;
    }
}
