/*
 * Value holder filled field by field through its setters and read back through its getters. size
 * is a long, so caches above 2 GB fit.
 */
package com.obrotro.av.app.androidassistant.model;

import android.graphics.drawable.Drawable;

/**
 * An installed app and the size of its cache in bytes.
 */
public class CacheApp {
	private String name;
	private String packagename;
	private Drawable icon;
	private long size;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPackagename() {
		return packagename;
	}

	public void setPackagename(String packagename) {
		this.packagename = packagename;
	}

	public Drawable getIcon() {
		return icon;
	}

	public void setIcon(Drawable icon) {
		this.icon = icon;
	}

	public long getSize() {
		return size;
	}

	public void setSize(long size) {
		this.size = size;
	}
}
