/*
 * Provides static helpers for in-app billing and for reading the user's identity from the device.
 * purchaseYearlySubscription starts the IabHelper purchase flow for a fixed SKU.
 * checkInventoryItems scans an Inventory for any owned SKU in PLApplication.SKU_UPGRADES, stores
 * subscribed flags through PLApplication, and consumes the test item. findUserName and
 * findUserEmail read device accounts, and the former matches them against contact email rows.
 */
package com.obrotro.av.app.utils.iap;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.util.Log;
import android.util.Patterns;
import android.widget.Toast;

import com.obrotro.av.app.PLApplication;
import com.obrotro.av.app.utils.PLConstants;
import com.star.antivirus.utils.billing.IabHelper;
import com.star.antivirus.utils.billing.IabResult;
import com.star.antivirus.utils.billing.Inventory;
import com.star.antivirus.utils.billing.Purchase;

import java.util.ArrayList;
import java.util.regex.Pattern;

import javax.mail.internet.AddressException;
import javax.mail.internet.InternetAddress;

public class IapUtils
{
    private static String tag = "IapUtils";

    /**
     * While true, checkInventoryItems returns false at once: it recognises no purchase, stores no
     * flags and consumes no test purchase.
     */
    private static boolean mTestingEnabled = true;
    /**
     * Launches the purchase flow for the yearly subscription.
     *
     * @param ctx calling activity
     */

    public static final void purchaseYearlySubscription(Activity ctx, IabHelper mHelper, int aRequestCode, IabHelper.OnIabPurchaseFinishedListener oPFL)
	{
		// An empty payload is sent; verifyDeveloperPayload accepts any payload, so nothing is
		// compared later.
		String payload = "";
		String mSKU = "subscription_yr_1";
		try
		{
			// An IllegalStateException from the helper is shown as a toast instead of propagating
			// to the caller.
			mHelper.launchPurchaseFlow(ctx, mSKU, aRequestCode, oPFL, payload);
		}
		catch (IllegalStateException ex)
		{
			// The toast call is wrapped too, so a failure while showing it is only logged.
			try{Toast.makeText(ctx, ex.toString(), Toast.LENGTH_SHORT).show();}catch (Exception e){Log.w(tag, "Caught exception "+e.getMessage());}
		}
	}



    /**
     * Builds one "data1 = ?" placeholder per Google account, queries the contact email rows with
     * those names and returns the first non-null display name. For example, two accounts give
     * "data1 = ? or data1 = ?" with both account names as arguments.
     */
    public static String findUserName(Context ctx)
    {
        try
        {
            String name = null;
            String accountName = null;
            AccountManager manager = AccountManager.get(ctx);
            Account[] accounts = manager.getAccountsByType("com.google");

            if( accounts != null && accounts.length > 0 && accounts[0].name != null )
            {
                accountName = accounts[0].name;

                String what = "data1 = ?";
                ArrayList<String> aparams = new ArrayList<String>();
                aparams.add(accountName);
                Log.v("Got account","Account "+accountName);

                // Starts at 1 because the first account name was already added above.
                for(int i=1; i < accounts.length; i++)
                {
                    what += " or data1 = ?";
                    aparams.add(accounts[i].name);
                    Log.v("Got account","Account "+accounts[i].name);
                }

                String[] params = aparams.toArray(new String[aparams.size()]);

                ContentResolver cr = ctx.getContentResolver();
                Cursor emailCur = cr.query(
                        ContactsContract.CommonDataKinds.Email.CONTENT_URI,
                        null,what, params, null);

                // Stops at the first row that has a display name, so the log line below runs only
                // for rows whose name is null.
                while (emailCur.moveToNext())
                {
                    String id = emailCur.getString(emailCur.getColumnIndex(ContactsContract.CommonDataKinds.Email.CONTACT_ID));
                    String email = emailCur.getString(emailCur.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA));
                    name = emailCur.getString(emailCur.getColumnIndex(ContactsContract.CommonDataKinds.Email.DISPLAY_NAME));
                    if(name != null)
                     break;
                    Log.v(tag,"ID " + id + " Email : " + email  + " Name : " + name);
                }

                emailCur.close();
                // Null if no matching row had a display name.
                return name;
            }
        }
        catch(Exception e)
        {
        }
        // Reached when there is no Google account with a name, or when any exception occurred.
        return null;
    }

    /**
     * Returns the first account of any type whose name matches Patterns.EMAIL_ADDRESS. It returns
     * null when none matches or when reading the accounts throws.
     */
    public static String findUserEmail(Context context)
    {
        String foundEmail = null;
        try
        {
            Pattern emailPattern = Patterns.EMAIL_ADDRESS;
            Account[] accounts = AccountManager.get(context).getAccounts();
            for (Account account : accounts)
            {

                if (emailPattern.matcher(account.name).matches())
                {
                    foundEmail = account.name;
                    break;
                }
            }
        }
        catch(Exception e)
        {
        }
        return foundEmail;
    }



    //If tester license is used, this code will consume each test purchase.
    public static final void consumeTestPurchase(IabHelper mHelper, final Purchase pTest)
    {
        // Only logs when done; the result is not checked, so a failed consume leaves the purchase
        // owned.
        IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener()
        {
            @Override
            public void onConsumeFinished(Purchase purchase, IabResult result)
            {
                Log.v(tag, "Consumed purchase finished");
            }
        };
        mHelper.consumeAsync(pTest, mConsumeFinishedListener);
    }

    /** Reads the developer payload of a purchase; every purchase is accepted. */
    public static boolean verifyDeveloperPayload(Purchase p)
    {

        @SuppressWarnings("unused")
        String payload = p.getDeveloperPayload();
        return true;
    }

    /**
     * Returns true if any SKU in SKU_UPGRADES has a purchase. At the first such purchase it writes
     * SUBSCRIBED and "upgrade" as true and stops the loop. When none is found, the stored flags
     * are left unchanged.
     */
    public static final boolean checkInventoryItems(IabHelper mHelper, Inventory inventory)
    {
        if(mTestingEnabled) {
            return false;
        }

        boolean itemPurchased = false;

        /*
         * Check for items we own. Notice that for each purchase, we check
         * the developer payload. See verifyDeveloperPayload().
         */
        for (String sku : PLApplication.SKU_UPGRADES) {
            final Purchase uPurchase = inventory.getPurchase(sku);
            // Do we have the premium upgrade?
            if ( (uPurchase != null) && verifyDeveloperPayload(uPurchase) ) {
                itemPurchased = true;
                PLApplication.putBoolToPrefs(PLConstants.SUBSCRIBED, true);
                PLApplication.putBoolToPrefs("upgrade", true);
                break;
            }
        }

        // Consume the test purchase if there is one
        final Purchase pTest = inventory.getPurchase("android.test.purchased");
        // Runs whether or not an upgrade was found, so a test purchase is consumed on every check.
        if (pTest != null && "android.test.purchased".equals(pTest.getSku())) {
            consumeTestPurchase(mHelper, pTest);
        }

        return itemPurchased;
    }



    public static boolean isValidEmailAddress(String email)
    {
        boolean result = true;
        try
        {
            // Both the constructor and validate throw AddressException on a malformed address, and
            // either one makes the method return false.
            InternetAddress emailAddr = new InternetAddress(email);
            emailAddr.validate();
        } catch (AddressException ex)
        {
            result = false;
        }
        return result;
    }

}
