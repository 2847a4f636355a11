package com.pelrotor.eventyalibrary.common_objects;

/**
 * One service (price list entry) of a place as PlaceServicesArrayBuilder reads it and
 * PlacesPriceListAdapter shows it.
 */
public class ItemsExtraServiceObject extends ItemsExtraOfferObject {
	String price;
	String currencyName;

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getCurrencyName() {
		return currencyName;
	}

	public void setCurrencyName(String currencyName) {
		this.currencyName = currencyName;
	}
}
