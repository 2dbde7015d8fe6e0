/*
 * Factory for IBillingAPI instances, with a private constructor so the class is never
 * instantiated. Every path through createAPI returns a new GoogleInAppPurchases, whether
 * forceGoogle is set and whatever "billingMethod" value is stored.
 */
package com.star.antivirus.billing;

import android.content.Context;

import com.obrotro.av.app.utils.SessionStore;
import com.obrotro.av.app.utils.billing.IBillingAPI;

public class Billing {

	private Billing() {
	}

	public static IBillingAPI createAPI(Context context) {
		
		// The one-argument overload delegates with forceGoogle false, so the stored preference is
		// read.
		return createAPI(context, false);
	}

	public static IBillingAPI createAPI(Context context, boolean forceGoogle) {
		
		IBillingAPI api = null;
		if (forceGoogle)
		{
			api = new GoogleInAppPurchases();
		}
		else
		{
			int billingVersion =  SessionStore.getIntFromPrefs(context, "billingMethod");
			if (billingVersion == 223 || billingVersion == 0)
				api = new GoogleInAppPurchases();
			else
				api = new GoogleInAppPurchases();
		}
		return api;
	}
}
