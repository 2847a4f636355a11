/*
 * Bean with a getter and a setter for each field and no logic; every value is a string stored
 * exactly as given.
 */
package com.pelrotor.eventyalibrary.objects;

/**
 * One row of the left menu search results: a result or, with type "catHeader", a category header.
 * All fields are null until their setters run.
 */
public class SearchResultsFieldsDefinition {
    /**
     * Decides how the row is drawn, so it should be set before the row is shown.
     */
    private String type;
    /**
     * Identifier of the result, kept as text.
     */
    private String uid;
    private String name;
    private String imageUrl;
    /**
     * Stored as given; nothing here ties it to type.
     */
    private String category;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }
}
