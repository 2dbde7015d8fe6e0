// Stand-in for the Google Analytics hit builders (plain stand-in: each builds a map of its fields).
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

public class HitBuilders {

	protected static class HitBuilder<T extends HitBuilder> {
		private final Map<String, String> map = new HashMap<String, String>();

		HitBuilder(String hitType) {
			// This stub stores fields under plain keys such as type and category, while Google
			// Analytics builds Measurement Protocol keys such as &t and &ec.
			map.put("type", hitType);
		}

		@SuppressWarnings("unchecked")
		final T set(String key, String value) {
			map.put(key, value);
			return (T) this;
		}

		public Map<String, String> build() {
			return new HashMap<String, String>(map);
		}
	}

	public static class ScreenViewBuilder extends HitBuilder<ScreenViewBuilder> {
		public ScreenViewBuilder() {
			super("screenview");
		}
	}

	public static class EventBuilder extends HitBuilder<EventBuilder> {
		public EventBuilder() {
			super("event");
		}

		public EventBuilder setCategory(String category) {
			return set("category", category);
		}

		public EventBuilder setAction(String action) {
			return set("action", action);
		}

		public EventBuilder setLabel(String label) {
			return set("label", label);
		}

		public EventBuilder setValue(long value) {
			return set("value", String.valueOf(value));
		}
	}

	public static class TransactionBuilder extends HitBuilder<TransactionBuilder> {
		public TransactionBuilder() {
			super("transaction");
		}

		public TransactionBuilder setTransactionId(String transactionId) {
			return set("transactionId", transactionId);
		}

		public TransactionBuilder setAffiliation(String affiliation) {
			return set("affiliation", affiliation);
		}

		public TransactionBuilder setTax(double tax) {
			return set("tax", String.valueOf(tax));
		}

		public TransactionBuilder setShipping(double shipping) {
			return set("shipping", String.valueOf(shipping));
		}
	}
}
