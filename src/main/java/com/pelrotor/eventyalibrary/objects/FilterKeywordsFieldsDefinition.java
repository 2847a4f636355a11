/*
 * Plain holder of a value, its image URL and a key, kept in public mutable fields that the
 * constructor sets once.
 */
package com.pelrotor.eventyalibrary.objects;

public class FilterKeywordsFieldsDefinition {

    public String value;
    public String value_image_url;
    public String key;

    public FilterKeywordsFieldsDefinition(String value, String value_image_url, String key) {
        super();
        this.value = value;
        this.value_image_url = value_image_url;
        this.key = key;
    }
}
