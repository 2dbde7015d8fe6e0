// Stand-in for the in-app billing helper's inventory (small working replacement): the user owns nothing.
// Only a test's own call to markOwnedForTest puts a SKU in it; no app code calls that.
package com.star.antivirus.utils.billing;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class Inventory {

	private static final Set<String> sOwnedForTest = new LinkedHashSet<String>();

	Map<String, Purchase> mPurchaseMap = new HashMap<String, Purchase>();

	Inventory() {
		synchronized (sOwnedForTest) {
			for (String sku : sOwnedForTest)
				mPurchaseMap.put(sku, new Purchase(sku, "TEST." + sku, ""));
		}
	}

	/** For tests only: later inventories own sku. */
	public static void markOwnedForTest(String sku) {
		synchronized (sOwnedForTest) {
			sOwnedForTest.add(sku);
		}
	}

	/** For tests only: later inventories own nothing again. */
	public static void clearOwnedForTest() {
		synchronized (sOwnedForTest) {
			sOwnedForTest.clear();
		}
	}

	public Purchase getPurchase(String sku) {
		return mPurchaseMap.get(sku);
	}

	public List<String> getAllOwnedSkus() {
		return new ArrayList<String>(mPurchaseMap.keySet());
	}
}
