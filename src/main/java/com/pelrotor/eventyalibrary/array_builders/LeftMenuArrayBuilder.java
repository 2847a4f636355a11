/*
 * Builds the data for a two-level side menu: an insertion-ordered map from parent items to their
 * child lists, the currently selected item, and, on request, a flat list of items whose type
 * matches a keyword. setMenuCollection either adopts a map passed in by the caller or, when that
 * map is null, parses the "parent_items" array from the current user's left-menu resources held by
 * AppController. Parents without children map to null, and the others map to a list of parsed
 * children. The selected item and the filtered list are filled as side effects of parsing, so an
 * adopted map changes neither of them.
 */
package com.pelrotor.eventyalibrary.array_builders;

import com.pelrotor.eventyalibrary.activities.AppController;
import com.pelrotor.eventyalibrary.objects.LeftMenuItem;

import java.util.ArrayList;
import java.util.LinkedHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class LeftMenuArrayBuilder {
    /**
     * A LinkedHashMap keeps parents in the order they were parsed or put.
     */
    private LinkedHashMap<LeftMenuItem, ArrayList<LeftMenuItem>> menuCollection;
    /**
     * The last parent or child marked "is_selected" during a parse; a later selected item
     * overwrites an earlier one.
     */
    private LeftMenuItem selectedMenuItem;
    /**
     * Null until a call passes a keyword; when a later call passes no keyword, the list from the
     * earlier call stays.
     */
    private ArrayList<LeftMenuItem> filteredMenuCollection;

    public ArrayList<LeftMenuItem> getFilteredMenuCollection() {
        return filteredMenuCollection;
    }

    public LinkedHashMap<LeftMenuItem, ArrayList<LeftMenuItem>> getMenuCollection() {
        return menuCollection;
    }


    /**
     * When _menuCollection is non-null it is used as is. The two current selected items are caller
     * instances that replace equal parsed items. filterByTypeKeyword selects items whose type
     * matches it, ignoring case.
     */
    public void setMenuCollection(LinkedHashMap<LeftMenuItem, ArrayList<LeftMenuItem>> _menuCollection, LeftMenuItem currentGroupSelectedItem, LeftMenuItem currentChildSelectedItem, String filterByTypeKeyword) {

        // Reset only when a keyword is given. If a map is also supplied, the list stays empty
        // because no parsing happens.
        if (filterByTypeKeyword != null) { //if filtered items are requested, reset
            filteredMenuCollection = new ArrayList<LeftMenuItem>();
        }

        if (_menuCollection != null) {
            // The reference is stored directly; selectedMenuItem is not touched on this path.
            menuCollection = _menuCollection;
        } else {
            // The field gets a new empty map before parsing, so if the user has no resources or no
            // "parent_items" array, the result is an empty map rather than the previous one.
            this.menuCollection = new LinkedHashMap<LeftMenuItem, ArrayList<LeftMenuItem>>();
            // Entries collect here and are copied only at the end.
            LinkedHashMap<LeftMenuItem, ArrayList<LeftMenuItem>> tempMenuCollection = new LinkedHashMap<LeftMenuItem, ArrayList<LeftMenuItem>>();
            // A current user must be set on AppController; its left-menu resources are a JSON
            // object whose "parent_items" array lists the top-level entries.
            if (AppController.getInstance().getCurrentUser().getLeftMenuResources() != null) {
                JSONArray jsonMenuArray = AppController.getInstance().getCurrentUser().getLeftMenuResources().optJSONArray("parent_items");
                if (jsonMenuArray != null) {
                    for (int i = 0; i < jsonMenuArray.length(); i++) {
                        LeftMenuItem parentItem = new LeftMenuItem();
                        // Each text and image field treats the literal string "null" in any letter
                        // case, such as "NULL" or "Null", as absent and stores Java null; any
                        // other string is stored unchanged.
                        if (jsonMenuArray.optJSONObject(i).optString("label").compareToIgnoreCase("null") == 0) {
                            parentItem.setName(null);
                        } else {
                            parentItem.setName(jsonMenuArray.optJSONObject(i).optString("label"));
                        }

                        if (jsonMenuArray.optJSONObject(i).optString("label_selected").compareToIgnoreCase("null") == 0) {
                            parentItem.setNameSelected(null);
                        } else {
                            parentItem.setNameSelected(jsonMenuArray.optJSONObject(i).optString("label_selected"));
                        }

                        if (jsonMenuArray.optJSONObject(i).optString("image_left").compareToIgnoreCase("null") == 0) {
                            parentItem.setPictureLeft(null);
                        } else {
                            parentItem.setPictureLeft(jsonMenuArray.optJSONObject(i).optString("image_left"));
                        }

                        if (jsonMenuArray.optJSONObject(i).optString("image_left_selected").compareToIgnoreCase("null") == 0) {
                            parentItem.setPictureLeftSelected(null);
                        } else {
                            parentItem.setPictureLeftSelected(jsonMenuArray.optJSONObject(i).optString("image_left_selected"));
                        }

                        if (jsonMenuArray.optJSONObject(i).optString("image_right").compareToIgnoreCase("null") == 0) {
                            parentItem.setPictureRight(null);
                        } else {
                            parentItem.setPictureRight(jsonMenuArray.optJSONObject(i).optString("image_right"));
                        }

                        if (jsonMenuArray.optJSONObject(i).optString("image_right_selected").compareToIgnoreCase("null") == 0) {
                            parentItem.setPictureRightSelected(null);
                        } else {
                            parentItem.setPictureRightSelected(jsonMenuArray.optJSONObject(i).optString("image_right_selected"));
                        }

                        if (jsonMenuArray.optJSONObject(i).optString("param").compareToIgnoreCase("null") == 0) {
                            parentItem.setParams(null);
                        } else {
                            parentItem.setParams(jsonMenuArray.optJSONObject(i).optString("param"));
                        }

                        if (jsonMenuArray.optJSONObject(i).optString("type").compareToIgnoreCase("null") == 0) {
                            parentItem.setType(null);
                        } else {
                            parentItem.setType(jsonMenuArray.optJSONObject(i).optString("type"));
                        }

                        // Flags default to false and padding to 0 when their keys are missing.
                        parentItem.setIsExpanded(jsonMenuArray.optJSONObject(i).optBoolean("is_expanded", false));
                        parentItem.setIsGroupSelected(jsonMenuArray.optJSONObject(i).optBoolean("is_selected", false));
                        // A parent is never marked as child-selected; children do the reverse
                        // below.
                        parentItem.setIsChildSelected(false);
                        parentItem.setIsSelectable(jsonMenuArray.optJSONObject(i).optBoolean("is_selectable", false));
                        parentItem.setExpandIfLoggedIn(jsonMenuArray.optJSONObject(i).optBoolean("expand_if_logged_in", false));
                        parentItem.setPaddingTop(jsonMenuArray.optJSONObject(i).optInt("padding_top", 0));

                        //Set current selected menu item
                        if (parentItem.getIsGroupSelected())
                            setSelectedMenuItem(parentItem);

                        //Set filtered items
                        if (filterByTypeKeyword != null && parentItem.getType() != null)
                            if (filterByTypeKeyword.compareToIgnoreCase(parentItem.getType()) == 0)
                                filteredMenuCollection.add(parentItem);

                        // Once a selected parent is seen, the parameter points to that parsed
                        // parent for the rest of the loop, so the equality check below picks it
                        // for later equal parents too.
                        if (parentItem.getIsGroupSelected()) {
                            currentGroupSelectedItem = parentItem;
                        }
                        // A missing or empty "child_items" array makes the parent a leaf mapped to
                        // null, not to an empty list.
                        if (jsonMenuArray.optJSONObject(i).optJSONArray("child_items") == null || jsonMenuArray.optJSONObject(i).optJSONArray("child_items").length() == 0) { //parentItem has no subitems.
                            if (currentGroupSelectedItem != null) {
                                // When the caller's group item equals this parent under
                                // LeftMenuItem.equals, the caller's instance becomes the map key
                                // instead of the freshly parsed one.
                                if (currentGroupSelectedItem.equals(parentItem)) { //Do not replace selected group item.
                                    tempMenuCollection.put(currentGroupSelectedItem, null);
                                } else {
                                    tempMenuCollection.put(parentItem, null);
                                }
                            } else {//no selected group item
                                tempMenuCollection.put(parentItem, null);
                            }
                        } else {
                            // Children are collected in JSON order; an entry that is not an object
                            // is left out.
                            ArrayList<LeftMenuItem> childrenArray = new ArrayList<LeftMenuItem>();
                            for (int j = 0; j < jsonMenuArray.optJSONObject(i).optJSONArray("child_items").length(); j++) {
                                LeftMenuItem childItem = new LeftMenuItem();
                                JSONObject currentChild = jsonMenuArray.optJSONObject(i).optJSONArray("child_items").optJSONObject(j);
                                // A child entry that is not an object is skipped.
                                if (currentChild == null) {//childJson null
                                    continue;
                                }
                                // Children follow the same rule as parents: the string "null" in
                                // any case becomes Java null.
                                if (currentChild.optString("label").compareToIgnoreCase("null") == 0) {
                                    childItem.setName(null);
                                } else {
                                    childItem.setName(currentChild.optString("label"));
                                }

                                if (currentChild.optString("label_selected").compareToIgnoreCase("null") == 0) {
                                    childItem.setNameSelected(null);
                                } else {
                                    childItem.setNameSelected(currentChild.optString("label_selected"));
                                }

                                if (currentChild.optString("image_left").compareToIgnoreCase("null") == 0) {
                                    childItem.setPictureLeft(null);
                                } else {
                                    childItem.setPictureLeft(currentChild.optString("image_left"));
                                }

                                if (currentChild.optString("image_left_selected").compareToIgnoreCase("null") == 0) {
                                    childItem.setPictureLeftSelected(null);
                                } else {
                                    childItem.setPictureLeftSelected(currentChild.optString("image_left_selected"));
                                }

                                if (currentChild.optString("image_right").compareToIgnoreCase("null") == 0) {
                                    childItem.setPictureRight(null);
                                } else {
                                    childItem.setPictureRight(currentChild.optString("image_right"));
                                }

                                if (currentChild.optString("image_right_selected").compareToIgnoreCase("null") == 0) {
                                    childItem.setPictureRightSelected(null);
                                } else {
                                    childItem.setPictureRightSelected(currentChild.optString("image_right_selected"));
                                }

                                if (currentChild.optString("param").compareToIgnoreCase("null") == 0) {
                                    childItem.setParams(null);
                                } else {
                                    childItem.setParams(currentChild.optString("param"));
                                }

                                if (currentChild.optString("type").compareToIgnoreCase("null") == 0) {
                                    childItem.setType(null);
                                } else {
                                    childItem.setType(currentChild.optString("type"));
                                }

                                childItem.setIsExpanded(currentChild.optBoolean("is_expanded", false));
                                // A child is never group-selected; its "is_selected" value goes
                                // into the child-selected flag.
                                childItem.setIsGroupSelected(false);
                                childItem.setIsChildSelected(currentChild.optBoolean("is_selected", false));
                                childItem.setIsSelectable(currentChild.optBoolean("is_selectable", false));
                                childItem.setExpandIfLoggedIn(currentChild.optBoolean("expand_if_logged_in", false));
                                childItem.setPaddingTop(currentChild.optInt("padding_top", 0));

                                //Set current selected menu item
                                if (childItem.getIsChildSelected())
                                    setSelectedMenuItem(childItem);

                                //Set filtered items
                                if (filterByTypeKeyword != null && childItem.getType() != null)
                                    if (filterByTypeKeyword.compareToIgnoreCase(childItem.getType()) == 0)
                                        filteredMenuCollection.add(childItem);


                                // As with parents, the caller's child instance replaces an equal
                                // parsed child in the list; unlike the group parameter, this one
                                // is never reassigned from parsed data.
                                if (currentChildSelectedItem != null) { //current selected child set in current parent item
                                    if (currentChildSelectedItem.equals(childItem)) {
                                        childrenArray.add(currentChildSelectedItem);
                                        continue;
                                    }
                                }
                                childrenArray.add(childItem);
                            }
                            // A parent with a "child_items" array maps to a list, which is empty
                            // when no entry in that array was an object.
                            tempMenuCollection.put(parentItem, childrenArray);

                        }
                    }
                    // All parsed entries are copied at once. When two parents compare equal, the
                    // temporary map keeps the first key with the last value, and putAll carries
                    // that pair over.
                    this.menuCollection.putAll(tempMenuCollection);
                }
            }
        }
    }

    /**
     * Not cleared at the start of a parse, so if new data has no selected item, the previous one
     * is returned.
     */
    public LeftMenuItem getSelectedMenuItem() {
        return selectedMenuItem;
    }

    public void setSelectedMenuItem(LeftMenuItem selectedMenuItem) {
        this.selectedMenuItem = selectedMenuItem;
    }

}
