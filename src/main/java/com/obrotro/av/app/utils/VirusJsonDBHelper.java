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
	 * @param viruses viruses to store
	 * @return true if at least one virus was stored
	 */
	public static boolean saveJsonToPrefs(ArrayList<Virus> viruses)
	{
		JSONArray jarray = new JSONArray();
		for(Virus virus : viruses)
		{
			JSONObject json = new JSONObject();
			try
			{
				json.put("package", virus.getPackage());
				json.put("threats", virus.getThreats());
				json.put("url", virus.getUrl());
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
		ArrayList<Virus> viruses = new ArrayList<Virus>();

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
					Virus virus = new Virus();
					virus.setPackage(obj.getString("package"));
					virus.setThreats(obj.getString("threats"));
					virus.setUrl(obj.optString("url", null));
					viruses.add(virus);
				} catch (JSONException e)
				{
					e.printStackTrace();
				}
			}
		}
		return viruses;
	}
}
