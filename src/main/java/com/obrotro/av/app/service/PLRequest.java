/*
 * Reports the result of the last threat scan to the server on a background thread. doInBackground
 * reads the static severe, moderate and low package sets that ScanAsyncTask fills in
 * PrivacyThreats. formSet turns each package name into a "package (label)" entry. The entries are
 * posted as JSON arrays together with the app version, time, stored threat count, launcher
 * activity count, SDK level and SIM country. When PrivacyThreats reports a total of zero, nothing
 * is built or sent. The task therefore only reports something after a scan in the same process has
 * filled those sets.
 */
package com.obrotro.av.app.service;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.format.Time;
import android.util.Log;

import com.obrotro.av.app.PLApplication;
import com.obrotro.av.app.utils.PLConstants;
import com.obrotro.av.app.utils.PrivacyThreats;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PLRequest extends AsyncTask {
    private final String LOG_TAG = PLRequest.class.getName();
    private Context ctx;
    /**
     * These hold the severe, moderate and low entries as "package (label)" strings. Being sets,
     * each entry appears once per level, and their iteration order, not install order, decides the
     * order of the JSON arrays.
     */
    private Set<String> sTh = new HashSet<>();
    private Set<String> mTh = new HashSet<>();
    private Set<String> lTh = new HashSet<>();

    public PLRequest(Context c) {
        this.ctx = c;
    }

    @Override
    protected Object doInBackground(Object[] params) {
        JSONObject jsonObj = new JSONObject();
        Time today = new Time(Time.getCurrentTimezone());
        today.setToNow();
        long time = today.toMillis(true);
        int thCount = PLApplication.getIntFromPrefs(PLConstants.TH_COUNT);

        Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
        mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        PackageManager pm = ctx.getPackageManager();
        // This counts activities shown in the launcher, not packages, so an app with two launcher
        // icons counts twice; it is sent as a JSON number, unlike the string fields.
        List<ResolveInfo> pkgAppsList = pm.queryIntentActivities(mainIntent, 0);

        TelephonyManager tm = (TelephonyManager) ctx
                .getSystemService(Context.TELEPHONY_SERVICE);
        String countryCode = tm.getSimCountryIso();


        String appVersion = "";
        Log.d(LOG_TAG, "PLREQUEST START");
        PackageInfo pInfo;
        try {
            pInfo = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0);
            appVersion = pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // With a zero total, the method skips the JSON, the request and the end log, and returns
        // null.
        if (PrivacyThreats.getTotalThreatsCount() != 0) {
            formSet(PrivacyThreats.dThreatApps, sTh);
            formSet(PrivacyThreats.mThreatApps, mTh);
            formSet(PrivacyThreats.lThreatApps, lTh);
            try {
                jsonObj.put("appVersion", String.valueOf(appVersion));
                jsonObj.put("time", String.valueOf(time));
                jsonObj.put("threatsNum", String.valueOf(thCount));
                // The sets become JSON arrays. The same package can appear in more than one array,
                // because a scan checks each level separately.
                jsonObj.put("severeThreats", new JSONArray(sTh));
                jsonObj.put("modThreats", new JSONArray(mTh));
                jsonObj.put("lowThreats", new JSONArray(lTh));
                jsonObj.put("appsNum", pkgAppsList.size());
                jsonObj.put("androidVersion", String.valueOf(Build.VERSION.SDK_INT));
                jsonObj.put("country", countryCode);
                Log.d(LOG_TAG, jsonObj.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }

            DefaultHttpClient httpclient = new DefaultHttpClient();
            HttpPost httppost = new HttpPost(PLConstants.getBaseUrl() + "/stats/submit-stats.php");
            HttpContext localContext = new BasicHttpContext();
            StringBuffer jsonStr = new StringBuffer();

            try {

                StringEntity se;

                // The body is encoded as UTF-8 so that non-ASCII app labels reach the server
                // intact.
                se = new StringEntity(jsonObj.toString(), "UTF-8");

                httppost.setHeader("Content-Type", "application/json");
                httppost.setEntity(se);
                // make the request

                HttpResponse response = httpclient.execute(httppost, localContext);

                HttpEntity entity = response.getEntity();
                String responseString = EntityUtils.toString(entity);

                Log.d(LOG_TAG, responseString);


            } catch (Exception e) {
                e.printStackTrace();
            }
            // The client is shut down whether the post succeeded or its exception was caught
            // above.
            httpclient.getConnectionManager().shutdown();
            Log.d(LOG_TAG, "PLREQUEST END");
        }
        return null;
    }

    /**
     * Adds one "package (label)" entry to stats for each package name in set, keeping any entries
     * stats already holds. For example, an installed "com.example.app" with the label "Example"
     * becomes "com.example.app (Example)".
     */
    private void formSet(Set<String> set, Set<String> stats) {
        String applicationName;
        ApplicationInfo ai;
        PackageManager pm = ctx.getPackageManager();
        for (String app : set) {
            ai = null;
            try {
                ai = pm.getApplicationInfo(app, 0);

            } catch (final PackageManager.NameNotFoundException e) {
                // A package that is no longer installed gets the label "(unknown)" instead of
                // aborting the loop.
                ai = null;
            }
            applicationName =
                    (String) (ai != null ? pm.getApplicationLabel(ai) : "(unknown)");
            stats.add(app + " (" + applicationName + ")");
        }

    }


}
