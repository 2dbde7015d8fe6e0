// Stand-in for the Mobile App Tracker event item (plain stand-in: holds the item's fields).
package com.mobileapptracker;

public class MATEventItem {

	private final String itemName;
	private String attribute1;

	public MATEventItem(String itemName) {
		this.itemName = itemName;
	}

	public MATEventItem withAttribute1(String attribute1) {
		this.attribute1 = attribute1;
		return this;
	}
}
