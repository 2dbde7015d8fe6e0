/*
 * Holds scan results in public static collections shared across the whole process. There is one
 * list of PackageInfo, three sets of package names, three lists of PLThreatItem and three lists of
 * strings, grouped by the d/D, m/M and l/L prefixes. Nothing is synchronized, and entries only
 * accumulate until clearArrays empties all ten collections.
 */
package com.obrotro.av.app.utils;

import android.content.pm.PackageInfo;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class PrivacyThreats {

	public static ArrayList<PackageInfo> items = new ArrayList<PackageInfo>();

	public static Set<String> dThreatApps = new HashSet<String>();
	public static Set<String> mThreatApps = new HashSet<String>();
	public static Set<String> lThreatApps = new HashSet<String>();

	public static final int TYPE_DANGEROUS = 1;
	public static final int TYPE_MODERATE = 2;
	public static final int TYPE_LOW = 3;

	public static List<PLThreatItem> Dapps = new ArrayList<PLThreatItem>();
	public static List<PLThreatItem> Mapps = new ArrayList<PLThreatItem>();
	public static List<PLThreatItem> Lapps = new ArrayList<PLThreatItem>();

	public static List<String> DThreats = new ArrayList<String>();
	public static List<String> MThreats = new ArrayList<String>();
	public static List<String> LThreats = new ArrayList<String>();

	public static int getTotalThreatsCount() {
		int res = 0;
		// Only the three string lists are counted; the other seven collections do not affect the
		// total. The null checks cover a field that has been reassigned to null, and an empty list
		// adds nothing, so sizes 2, 0 and 5 give 7.
		if (DThreats != null)
			if (DThreats.size() > 0)
				res += DThreats.size();
		if (MThreats != null)
			if (MThreats.size() > 0)
				res += MThreats.size();
		if (LThreats != null)
			if (LThreats.size() > 0)
				res += LThreats.size();
		return res;
	}

	public static void clearArrays() {
		items.clear();
		dThreatApps.clear();
		mThreatApps.clear();
		lThreatApps.clear();
		Dapps.clear();
		Mapps.clear();
		Lapps.clear();
		DThreats.clear();
		MThreats.clear();
		LThreats.clear();

	}
}
