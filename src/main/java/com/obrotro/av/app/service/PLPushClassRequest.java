/*
 * Sends one push-notification statistics record to the server on a background thread. The
 * constructor stores three flags: whether the push was clicked, whether it was shown, and whether
 * the user is subscribed. doInBackground adds the app version, the current time, the stored threat
 * count, the SDK level, the SIM country and a stored advertising id. It posts the result as JSON
 * to the push stats path under the base URL. The response body is only logged, and the task
 * returns null.
 */
package com.obrotro.av.app.service;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.format.Time;
import android.util.Log;

import com.obrotro.av.app.PLApplication;
import com.obrotro.av.app.utils.PLConstants;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Raw AsyncTask: arguments given to execute are ignored, and all input comes from the constructor
 * and shared preferences.
 */
public class PLPushClassRequest extends AsyncTask {
    private final String LOG_TAG = PLRequest.class.getName();
    private Context ctx;
    private boolean pushClicked = false;
    private boolean subscribied = false;
    private boolean showed = false;

    /**
     * The argument order is clicked, showed, subscribed, which differs from the order the fields
     * are declared in, so callers must pass them in this order.
     */
    public PLPushClassRequest(Context c, boolean pClicked, boolean pShowed, boolean pSubscribied) {
        Log.d("PLPushClassRequest", "REQ START");
        this.ctx = c;
        pushClicked = pClicked;
        showed = pShowed;
        subscribied = pSubscribied;
    }

    @Override
    protected Object doInBackground(Object[] params) {
        JSONObject jsonObj = new JSONObject();
        Time today = new Time(Time.getCurrentTimezone());
        today.setToNow();
        Log.d("PLPushClassRequest", "REQ START");
        Log.d("PLPushClassRequest showed", String.valueOf(showed));
        Log.d("PLPushClassRequest showed", String.valueOf(subscribied));
        Log.d("PLPushClassRequest showed", String.valueOf(pushClicked));


        // Epoch milliseconds for the moment the task runs, sent as a decimal string.
        long time = today.toMillis(true);
        // This is the threat total that ScanAsyncTask stores under TH_COUNT after a scan that was
        // not cancelled.
        int thCount = PLApplication.getIntFromPrefs(PLConstants.TH_COUNT);

        Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
        mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        TelephonyManager tm = (TelephonyManager) ctx
                .getSystemService(Context.TELEPHONY_SERVICE);
        String countryCode = tm.getSimCountryIso();


        // Stays empty if the package lookup fails, and the record is still sent with an empty
        // version.
        String appVersion = "";
        Log.d(LOG_TAG, "PLREQUEST START");
        PackageInfo pInfo;
        try {
            pInfo = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0);
            appVersion = pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // If a JSONException occurs, the remaining puts are skipped and the object is posted with
        // only the keys added before the failure.
        try {
            // Every value is sent as a string, including numbers and booleans, so the server
            // receives "true" rather than true.
            jsonObj.put("appVersion", String.valueOf(appVersion));
            jsonObj.put("time", String.valueOf(time));
            jsonObj.put("threatsNum", String.valueOf(thCount));
            jsonObj.put("androidVersion", String.valueOf(Build.VERSION.SDK_INT));
            jsonObj.put("country", countryCode);
            jsonObj.put("subscribed", String.valueOf(subscribied));
            jsonObj.put("pushClicked", String.valueOf(pushClicked));
            jsonObj.put("showed", String.valueOf(showed));
            jsonObj.put("advId", PLApplication.getStringFromPrefs(PLConstants.ADV_ID));


            Log.d("PLPushClassRequest json", jsonObj.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        DefaultHttpClient httpclient = new DefaultHttpClient();
        HttpPost httppost = new HttpPost(PLConstants.getBaseUrl() + "/stats/push/submit-pushstats.php");
        HttpContext localContext = new BasicHttpContext();
        StringBuffer jsonStr = new StringBuffer();

        try {

            StringEntity se;

            // No charset is given here, so the library's default encoding applies, whereas
            // PLRequest passes UTF-8.
            se = new StringEntity(jsonObj.toString());

            httppost.setHeader("Content-Type", "application/json");
            httppost.setEntity(se);

            HttpResponse response = httpclient.execute(httppost, localContext);

            HttpEntity entity = response.getEntity();
            String responseString = EntityUtils.toString(entity);

            Log.d(LOG_TAG, responseString);


        } catch (Exception e) {
            // Any failure while encoding, sending or reading is only printed, so the task always
            // finishes normally.
            e.printStackTrace();
        }
        // This runs after both success and a caught failure, and releases the connections of this
        // per-task client.
        httpclient.getConnectionManager().shutdown();

        Log.d(LOG_TAG, "PLREQUEST END");
        return null;
    }


}
