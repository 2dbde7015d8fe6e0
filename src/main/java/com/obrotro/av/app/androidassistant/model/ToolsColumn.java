package com.obrotro.av.app.androidassistant.model;

/**
 * One tile of the tools grid: its title, icon, tool id from ToolsGridColumn and whether its setting
 * is on.
 */
public class ToolsColumn {
	private String title;
	private int icon;
	private int id;
	private boolean active;

	public ToolsColumn(String title, int icon, int id) {
		this.title = title;
		this.icon = icon;
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public int getIcon() {
		return icon;
	}

	public void setIcon(int icon) {
		this.icon = icon;
	}

	public int getId() {
		return id;
	}

	public boolean isActive() {
		return active;
	}

	public void setActive(boolean active) {
		this.active = active;
	}
}
