package com.obrotro.av.app.utils;

import com.obrotro.av.app.PLApplication;
import com.obrotro.av.app.model.AppsLockingSettings;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps the app-lock list as JSON in preferences under APP_LOCK_JSON.
 */
public class JSONPreferenceHelper
{
	/**
	 * To Write into Prefs. Only locked apps (state true) are kept.
	 * @param mTempSett lock settings of the listed apps
	 * @return true if at least one locked app was stored
	 */
	public static boolean saveJsonToPrefs(ArrayList<AppsLockingSettings> mTempSett)
	{
		JSONArray jarray = new JSONArray();
		for(AppsLockingSettings sett : mTempSett)
		{
			if(!sett.isState())
				continue;
			JSONObject json = new JSONObject();
			try
			{
				json.put("name", sett.getName());
				json.put("pin", sett.getPin());
				json.put("state", sett.isState());
				json.put("packageName", sett.getPackageName());
				json.put("activated", sett.isActivated());
				jarray.put(json);
			} catch (JSONException e)
			{
				e.printStackTrace();
			}
		}
		// Now put into Prefs
		PLApplication.putStringToPrefs("APP_LOCK_JSON", jarray.toString());
		return (jarray.length() > 0);
	}

	/**
	 * To Read from Prefs
	 * @return the stored lock settings, empty if none
	 */
	public static ArrayList<AppsLockingSettings> loadJsonFromPrefs()
	{
		JSONArray jsArray = null;
		String stringFromPrefs = PLApplication.getStringFromPrefs("APP_LOCK_JSON");
		ArrayList<AppsLockingSettings> mTempSett = new ArrayList<AppsLockingSettings>();

		if(stringFromPrefs.length() > 0)
		{
			try
			{
				jsArray = new JSONArray(stringFromPrefs);
			} catch (JSONException e)
			{
				e.printStackTrace();
			}
		}

		if(jsArray != null)
		{
			for (int i = 0; i < jsArray.length(); i++)
			{
				try
				{
					JSONObject obj = jsArray.getJSONObject(i);
					AppsLockingSettings sett = new AppsLockingSettings();
					sett.setName(obj.optString("name"));
					sett.setPin(obj.getLong("pin"));
					sett.setState(obj.getBoolean("state"));
					sett.setPackageName(obj.getString("packageName"));
					sett.setActivated(obj.optBoolean("activated"));
					mTempSett.add(sett);
				} catch (JSONException e)
				{
					e.printStackTrace();
				}
			}
		}
		return mTempSett;
	}
}
