package com.obrotro.av.app.utils;

import android.content.pm.PackageInfo;

/**
 * One scanned app: its package info (with permissions) and the threat level it is listed under.
 */
public class PLThreatItem {

	public PackageInfo info;
	public Integer type;

	public PLThreatItem(PackageInfo info, Integer type) {
		this.info = info;
		this.type = type;
	}
}
