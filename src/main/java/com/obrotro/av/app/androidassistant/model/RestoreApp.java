package com.obrotro.av.app.androidassistant.model;

import android.graphics.drawable.Drawable;

import java.io.File;

/**
 * A backed-up APK file in the backup folder, with the icon read from the archive.
 */
public class RestoreApp {
	private Drawable icon;
	private File file;
	private String path;
	private String name;

	public Drawable getIcon() {
		return icon;
	}

	public void setIcon(Drawable icon) {
		this.icon = icon;
	}

	public File getFile() {
		return file;
	}

	public void setFile(File file) {
		this.file = file;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
