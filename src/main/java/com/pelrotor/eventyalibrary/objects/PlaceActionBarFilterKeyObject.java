/*
 * Read-only holder: it has only the two getters, with no setters and no logic.
 */
package com.pelrotor.eventyalibrary.objects;

/**
 * A sort keyword of the places' action bar: its name and its image, the name or path of a drawable
 * (resolved by ResourcesHelpers.getDrawable). Nothing sets them: both stay null.
 */
public class PlaceActionBarFilterKeyObject {
    private String name;
    private String image;

    public String getName() {
        return name;
    }

    public String getImage() {
        return image;
    }
}
