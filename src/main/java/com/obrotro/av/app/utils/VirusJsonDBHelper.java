package com.obrotro.av.app.utils;

import com.obrotro.av.app.PLApplication;
import com.obrotro.av.app.model.Virus;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VirusJsonDBHelper
{
	/**
	 * To Write into Prefs
	 * @param mTempSett viruses to store
	 * @return true if at least one virus was stored
	 */
	public static boolean saveJsonToPrefs(ArrayList<Virus> mTempSett)
	{
		JSONArray jarray = new JSONArray();
		for(Virus sett : mTempSett)
		{
			JSONObject json = new JSONObject();
			try
			{
				json.put("package", sett.getPackage());
				json.put("threats", sett.getThreats());
				json.put("url", sett.getUrl());
				jarray.put(json);
			} catch (JSONException e)
			{
				e.printStackTrace();
			}
		}
		// Now put into Prefs
		PLApplication.putStringToPrefs("VIRUS_DB", jarray.toString());
		return (jarray.length() > 0);
	}

	/**
	 * To Read from Prefs
	 * @return the stored viruses, empty if none
	 */
	public static ArrayList<Virus> loadJsonFromPrefs()
	{
		JSONArray jsArray=null;
		String stringFromPrefs = PLApplication.getStringFromPrefs("VIRUS_DB");
		ArrayList<Virus> mTempSett = new ArrayList<Virus>();

		if(stringFromPrefs.length()>0)
		{
			try
			{
				jsArray = new JSONArray(stringFromPrefs);
			} catch (JSONException e)
			{
				e.printStackTrace();
			}
		}

		if(jsArray!=null)
		{
			for (int i = 0; i < jsArray.length(); i++)
			{
				JSONObject obj;
				try
				{
					obj = jsArray.getJSONObject(i);
					Virus sett = new Virus();
					sett.setPackage(obj.getString("package"));
					sett.setThreats(obj.getString("threats"));
					sett.setUrl(obj.optString("url", null));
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
