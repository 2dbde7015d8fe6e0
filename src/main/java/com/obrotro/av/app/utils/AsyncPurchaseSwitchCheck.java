package com.obrotro.av.app.utils;

import android.os.AsyncTask;
import android.util.Log;

import com.obrotro.av.app.PLApplication;

import java.util.Calendar;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

/**
 * Reads the remote in-app purchase switch from the stats server ({"ENABLE_IAP": true|false}) and
 * stores it as ENABLE_IAP, with the time of the answer as purchase_updated. A failed request
 * stores nothing.
 */
public class AsyncPurchaseSwitchCheck extends AsyncTask<String, Void, Boolean> {

	private static final String TAG = "AsyncPurchaseSwitchCheck";

	@Override
	protected Boolean doInBackground(String... params) {
		DefaultHttpClient httpclient = new DefaultHttpClient();
		HttpGet httpget = new HttpGet(PLConstants.getBaseUrl() + "/stats/iap-switch.php");
		try {
			HttpResponse response = httpclient.execute(httpget);
			String responseString = EntityUtils.toString(response.getEntity());
			Log.d(TAG, responseString);
			return new JSONObject(responseString).getBoolean("ENABLE_IAP");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	@Override
	protected void onPostExecute(Boolean enableIap) {
		if (enableIap == null)
			return;
		PLApplication.putBoolToPrefs("ENABLE_IAP", enableIap);
		PLApplication.putLongToPrefs("purchase_updated", Calendar.getInstance().getTimeInMillis());
	}
}
