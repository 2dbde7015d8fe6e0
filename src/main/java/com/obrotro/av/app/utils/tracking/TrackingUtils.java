/*
 * Reports a completed purchase to two analytics services: the MobileAppTracker SDK and the
 * Facebook AppEventsLogger. logPurchaseEvent reads the card funding type and the view-threats path
 * from SessionStore preferences. It then maps the product code to an event name through
 * getTrackingId and sends a MAT event and a "fb_mobile_purchase" Facebook event carrying that
 * name. Each send sits in its own try/catch, so a failure in one does not stop the other, and an
 * outer catch keeps every exception from reaching the caller.
 */
package com.obrotro.av.app.utils.tracking;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.facebook.appevents.AppEventsLogger;
import com.mobileapptracker.MATEvent;
import com.mobileapptracker.MATEventItem;
import com.mobileapptracker.MobileAppTracker;
import com.obrotro.av.app.PLApplication;
import com.obrotro.av.app.constants.TrackingConstants;
import com.obrotro.av.app.utils.SessionStore;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Currency;
import java.util.List;

public class TrackingUtils {
	private static String tag = "TrackingUtils"; 
	private static void trackMatEvent(Context ctx, String trackingId) {

		MobileAppTracker mat = MobileAppTracker.getInstance();
		mat.measureEvent(new MATEvent("purchase")
							.withCurrencyCode("USD"));
	}
	
	/**
	 * Only the four product codes recognised by getTrackingId produce events; any other code only
	 * logs an error.
	 */
	public static void logPurchaseEvent(Context ctx, String productCode)
	{
		try
		{
			AppEventsLogger logger = AppEventsLogger.newLogger(ctx);
			Bundle params = new Bundle();
			String paymentMethod = SessionStore.getStringFromPrefs(ctx, "STRIPE_CARD_FUNDING");
			boolean isPrepaid = false;
			// The match ignores case, and a missing preference (null) counts as not prepaid.
			if (paymentMethod != null && "prepaid".equalsIgnoreCase(paymentMethod))
				isPrepaid = true;
			
			String trackingId = getTrackingId(ctx,productCode, isPrepaid);

			// A null id means the product code was not recognised, so nothing is sent and no
			// preferences are written.
			if (trackingId == null)
			{
				Log.e(tag, "There was an error obtaining the purchase event id for productCode " + productCode);
			}
			else
			{
				Log.v(tag, "Tracking event " + trackingId);
				params.putString("CONTENT_TYPE", trackingId);
				// The KEEP_UPDATED flag is set before either send, so it is stored even if both
				// sends fail.
				PLApplication.putBoolToPrefs("KEEP_UPDATED", true);
				
				String viewThreatsPath = SessionStore.KEY_VIEW_THREATS_1_1;
				// A stored path value of 2 selects the 2_1 key; any other value keeps the default
				// 1_1 key.
				int threatProtPath  = SessionStore.getIntFromPrefs(ctx, SessionStore.KEY_VIEW_THREATS_PATH);
				if (threatProtPath == 2)
				{
					viewThreatsPath = SessionStore.KEY_VIEW_THREATS_2_1;
				}
				
				String email = SessionStore.getStringFromPrefs(ctx, "userEmail");
				

				try
				{
			        MobileAppTracker mat = MobileAppTracker.getInstance();
			        
			        // A null instance is only logged and execution continues; any exception from
			        // the calls below lands in the catch that follows.
			        if (mat == null)
			        	Log.e(tag, "Mobile App Tracker is null, can't track event");
			        
			        List<MATEventItem> items = new ArrayList<MATEventItem>();
			        if (SessionStore.isPreferenceSet(ctx, SessionStore.KEY_NOTIFICATION_VALUE))
			        {			        	
			        	SessionStore.getStringFromPrefs(ctx, SessionStore.KEY_NOTIFICATION_VALUE);
					}
			        
			        // The item list gets at most one "viewthreats" entry, with the path as its
			        // first attribute.
			        if (viewThreatsPath != null)
			        {
			        	MATEventItem viewThreatsEventItem = new MATEventItem("viewthreats").withAttribute1(viewThreatsPath);
			        	items.add(viewThreatsEventItem);
			        }
			        
			        // The event is named by the tracking id and carries the currency code but no
			        // revenue amount.
			        mat.measureEvent( new MATEvent(trackingId)
			        .withEventItems(items)		 	
			        .withCurrencyCode("USD"));
		        
		        
				}
				catch (Exception exc)
				{
					Log.w(tag, "There was an error while trying to track the event on mobile app tracker " + exc.getMessage());
					exc.printStackTrace();
				}
				


		        // This is a separate try, so Facebook logging still runs after a MAT failure.
		        try
				{
			    	// The bundle already holds CONTENT_TYPE from above, so Facebook receives four
			    	// parameters in total.
			    	params.putString("eventId", trackingId);
			    	params.putString("email", email);
			    	params.putString("viewthreatspath", viewThreatsPath);
			    	logger.logEvent("fb_mobile_purchase",params);
				}
				catch (Exception exc)
				{
					Log.w(tag, "There was an error while trying to track the event on Facebook " + exc.getMessage());
				}

			}
		}
		catch (Exception exc)
		{
			Log.w(tag, "Something went wrong while trakcing the event. " + exc.getMessage());
		}
	}
	
	/**
	 * Resolves an event name from the product code, the prepaid flag and the billing channel. For
	 * example, "30day_subscription_1" with prepaid true on Google Play gives
	 * MONTHLY_PURCHASE_EVENT_GOOGLE_PLAY. "android.test.purchased" gives "testPurchase", and an
	 * unknown code gives null. Only the yearly product has a separate prepaid Google Play
	 * constant.
	 */
	private static String getTrackingId(Context ctx, String productCode, boolean card_prepaid)
	{
		String trackingId = null;
		boolean googlePlay = isGooglePlaySelected(ctx);
		
		
		if ("android.test.purchased".equals(productCode))
		{
			trackingId = "testPurchase";
		}
		else
		{
			if ("subscription_1_1".equals(productCode))
			{
				if (card_prepaid)
				{
					if (googlePlay)
						trackingId = TrackingConstants.WEEKLY_PURCHASE_EVENT_GOOGLE_PLAY;
					else
						trackingId = TrackingConstants.WEEKLY_PURCHASE_EVENT_STRIPE_PREPAID;
				}
				else //not prepaid
				{
					if (googlePlay)
						trackingId = TrackingConstants.WEEKLY_PURCHASE_EVENT_GOOGLE_PLAY;
					else
						trackingId = TrackingConstants.WEEKLY_PURCHASE_EVENT_STRIPE;
				}
			}
			else if ("30day_subscription_1".equals(productCode)) //monthly
			{
				if (card_prepaid)
				{
					if (googlePlay)
						trackingId = TrackingConstants.MONTHLY_PURCHASE_EVENT_GOOGLE_PLAY;
					else
						trackingId = TrackingConstants.MONTHLY_PURCHASE_EVENT_STRIPE_PREPAID;
				}
				else
				{
					if (googlePlay)
						trackingId = TrackingConstants.MONTHLY_PURCHASE_EVENT_GOOGLE_PLAY;
					else
						trackingId = TrackingConstants.MONTHLY_PURCHASE_EVENT_STRIPE;
				}
			}
			else if ("subscription_yr_1".equals(productCode)) //yearly
			{
				if (card_prepaid)
				{
					if (googlePlay)
						trackingId = TrackingConstants.YEARLY_PURCHASE_EVENT_GOOGLE_PLAY_PREPAID;
					else
						trackingId = TrackingConstants.YEARLY_PURCHASE_EVENT_STRIPE_PREPAID;
				}
				else
				{
					if (googlePlay)
						trackingId = TrackingConstants.YEARLY_PURCHASE_EVENT_GOOGLE_PLAY;
					else
						trackingId = TrackingConstants.YEARLY_PURCHASE_EVENT_STRIPE;
				}
			}
		}
		
		return trackingId;
		
	}
	
	private static boolean isGooglePlaySelected(Context ctx)
	{
		// Ignores ctx and returns true, so getTrackingId takes the Google Play branch in every
		// case.
		boolean isGooglePlaySelected = true;
		
		return isGooglePlaySelected;
	}
	
	/**
	 * Logs a fixed 49.90 USD purchase tagged "lifetime.a1", whatever was actually bought.
	 */
	@Deprecated
	public static void logYearlyPurhcaseToFacebook(Context ctx)
	{
		AppEventsLogger logger = AppEventsLogger.newLogger(ctx);
		Bundle params = new Bundle();
		params.putString("CONTENT_TYPE", "lifetime.a1");		
		logger.logPurchase(BigDecimal.valueOf(49.90),Currency.getInstance("USD"),params);
	}
}
