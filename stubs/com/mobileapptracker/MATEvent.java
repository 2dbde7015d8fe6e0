// Stand-in for the Mobile App Tracker event (plain stand-in: holds the event's fields).
package com.mobileapptracker;

import java.util.List;

public class MATEvent {

	private final String eventName;
	private String currencyCode;
	private List<MATEventItem> eventItems;

	public MATEvent(String eventName) {
		this.eventName = eventName;
	}

	public MATEvent withCurrencyCode(String currencyCode) {
		this.currencyCode = currencyCode;
		return this;
	}

	public MATEvent withEventItems(List<MATEventItem> eventItems) {
		this.eventItems = eventItems;
		return this;
	}

	String getEventName() {
		return eventName;
	}
}
