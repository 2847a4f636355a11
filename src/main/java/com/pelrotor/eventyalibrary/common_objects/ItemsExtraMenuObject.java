/*
 * Holds one menu category as a string array created with two empty slots, plus a list of product
 * strings for that category. The getters return the stored objects themselves, and the setters
 * replace those references rather than copying contents.
 */
package com.pelrotor.eventyalibrary.common_objects;

import java.util.ArrayList;

public class ItemsExtraMenuObject {

	String[] menuCategory = new String[2];

	ArrayList<String> menuCategoryProductsList = new ArrayList<String>();

	public ArrayList<String> getMenuCategoryProductsList() {
		return menuCategoryProductsList;
	}

	public void setMenuCategoryProductsList(ArrayList<String> menuCategoryProductsList) {
		this.menuCategoryProductsList = menuCategoryProductsList;
	}

	public String[] getMenuCategory() {
		return menuCategory;
	}

	public void setMenuCategory(String[] menuCategory) {
		this.menuCategory = menuCategory;
	}

}
