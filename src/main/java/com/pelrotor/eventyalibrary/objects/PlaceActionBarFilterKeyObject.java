package com.pelrotor.eventyalibrary.objects;

/**
 * A sort keyword of the places' action bar: its name and its image, the name or path of a drawable
 * (resolved by ResourcesHelpers.getDrawable). Both are null until their setters run.
 */
public class PlaceActionBarFilterKeyObject {
    private String name;
    private String image;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }
}
