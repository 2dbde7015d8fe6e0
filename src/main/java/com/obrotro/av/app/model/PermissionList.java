package com.obrotro.av.app.model;

/**
 * One permission row of a threat level: the permission's name and the text shown for it,
 * "(apps) TITLE - description".
 */
public class PermissionList {

	private String permission;
	private String title;

	public PermissionList(String permission, String title) {
		this.permission = permission;
		this.title = title;
	}

	public String getPermission() {
		return permission;
	}

	public String getTitle() {
		return title;
	}
}
