/*
 * Holds the display and state data for one side-menu entry as a mutable Serializable bean, with
 * every field set and read through plain accessors that store values unchanged. The name and both
 * pictures each have a separate counterpart for the selected state. The Boolean flags start null
 * until they are set, so unboxing them before then throws NullPointerException.
 */
package com.pelrotor.eventyalibrary.objects;

import java.io.Serializable;

public class LeftMenuItem implements Serializable {
    /**
     * A fixed serialVersionUID keeps serialized entries readable while the fields still match.
     * Changing it makes earlier serialized forms fail with InvalidClassException.
     */
    private static final long serialVersionUID = 635109852055592572L;
    private String name;
    private String nameSelected;
    private String pictureLeft;
    private String pictureLeftSelected;
    private String pictureRight;
    private String pictureRightSelected;
    private String params;
    private String type;
    /**
     * These are Boolean wrappers, not primitives, so an unset flag reads as null rather than
     * false.
     */
    private Boolean isExpanded;
    private Boolean isGroupSelected;
    private Boolean isChildSelected;
    private Boolean isSelectable;
    private Boolean expandIfLoggedIn;
    /**
     * This is a primitive, so it reads 0 until it is set. This class defines no unit for it.
     */
    private int paddingTop;

    /**
     * Both Facebook fields start null, and null means no Facebook data has been set on this entry.
     */
    private String facebookName = null;
    private String facebookPicture = null;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }


    public String getNameSelected() {
        return nameSelected;
    }

    public void setNameSelected(String nameSelected) {
        this.nameSelected = nameSelected;
    }

    public String getPictureLeft() {
        return pictureLeft;
    }

    /**
     * The value is stored under pictureLeft, whatever the parameter name says.
     */
    public void setPictureLeft(String pictureUrl) {
        this.pictureLeft = pictureUrl;
    }

    public String getPictureLeftSelected() {
        return pictureLeftSelected;
    }

    public void setPictureLeftSelected(String pictureLeftSelected) {
        this.pictureLeftSelected = pictureLeftSelected;
    }

    public String getPictureRight() {
        return pictureRight;
    }

    public void setPictureRight(String pictureRight) {
        this.pictureRight = pictureRight;
    }

    public String getPictureRightSelected() {
        return pictureRightSelected;
    }

    public void setPictureRightSelected(String pictureRightSelected) {
        this.pictureRightSelected = pictureRightSelected;
    }

    public String getParams() {
        return params;
    }

    public void setParams(String params) {
        this.params = params;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public Boolean getIsExpanded() {
        return isExpanded;
    }

    public void setIsExpanded(Boolean isExpanded) {
        this.isExpanded = isExpanded;
    }

    public Boolean getIsGroupSelected() {
        return isGroupSelected;
    }

    public void setIsGroupSelected(Boolean isGroupSelected) {
        this.isGroupSelected = isGroupSelected;
    }

    public Boolean getIsChildSelected() {
        return isChildSelected;
    }

    public void setIsChildSelected(Boolean isChildSelected) {
        this.isChildSelected = isChildSelected;
    }

    public Boolean getIsSelectable() {
        return isSelectable;
    }

    public void setIsSelectable(Boolean isSelectable) {
        this.isSelectable = isSelectable;
    }

    public Boolean getExpandIfLoggedIn() {
        return expandIfLoggedIn;
    }

    public void setExpandIfLoggedIn(Boolean expandIfLoggedIn) {
        this.expandIfLoggedIn = expandIfLoggedIn;
    }

    public int getPaddingTop() {
        return paddingTop;
    }

    public void setPaddingTop(int paddingTop) {
        this.paddingTop = paddingTop;
    }

    /**
     * This static accessor exposes the serialization version constant, so callers can read it
     * without an instance.
     */
    public static long getSerialversionuid() {
        return serialVersionUID;
    }

    public String getFacebookPicture() {
        return facebookPicture;
    }

    public void setFacebookPicture(String facebookPicture) {
        this.facebookPicture = facebookPicture;
    }

    public String getFacebookName() {
        return facebookName;
    }

    public void setFacebookName(String facebookName) {
        this.facebookName = facebookName;
    }


}
