package com.pelrotor.eventyalibrary.common_objects;

/**
 * One offer of a place as PlaceOffersArrayBuilder reads it.
 */
public class ItemsExtraOfferObject {
	String name;
	String description;
	String id;
	String photoUrl;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getPhotoUrl() {
		return photoUrl;
	}

	public void setPhotoUrl(String photoUrl) {
		this.photoUrl = photoUrl;
	}
}
