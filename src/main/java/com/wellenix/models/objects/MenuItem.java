/*
 * Plain pair of strings with getters and setters and no checks; both are null until set.
 */
package com.wellenix.models.objects;

/**
 * One row of a menu list: the key names the action (for example "my_orders") and the value is the
 * label shown to the user.
 */
public class MenuItem {
    /**
     * Compared by the code that handles a click, so it must match the expected key exactly.
     */
    private String itemKey;
    private String itemValue;

    public String getItemKey() {
        return itemKey;
    }

    public void setItemKey(String itemKey) {
        this.itemKey = itemKey;
    }

    public String getItemValue() {
        return itemValue;
    }

    public void setItemValue(String itemValue) {
        this.itemValue = itemValue;
    }
}
