package com.obrotro.av.app.utils;

import android.content.Context;

import com.obrotro.av.app.model.Virus;

import java.util.ArrayList;
import java.util.List;

/**
 * The stored list of viruses found, kept in preferences by VirusJsonDBHelper.
 */
public class ObjectStore {

	public ObjectStore(Context context) {
	}

	public List<Virus> getMyObjects() {
		return VirusJsonDBHelper.loadJsonFromPrefs();
	}

	public void setMyObject(ArrayList<Virus> viruses) {
		VirusJsonDBHelper.saveJsonToPrefs(viruses);
	}
}
