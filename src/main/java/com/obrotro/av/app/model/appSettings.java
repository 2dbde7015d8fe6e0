/*
 * Describes one row of a settings list: its SettingsTypes kind, an item type, a title, and an
 * optional subtitle, on/off state or progress value. Two constructors pass through to the
 * five-argument one, while the progress constructor sets its fields directly.
 */
package com.obrotro.av.app.model;

public class appSettings {
	
	private SettingsTypes type;
	private SettingsItemTypes itemTypes;
	private String title;
	private String subtitle;
	private boolean state;
	private int progress;
	
	/**
	 * Switch-style row: subtitle is null and the given flag becomes the state.
	 */
	public appSettings(SettingsTypes type, String title, boolean b, SettingsItemTypes itemTypes){
		this(type, title, null, itemTypes, b);
	}
	
	public appSettings(SettingsTypes type, String title, String subtitle, SettingsItemTypes itemTypes){
		this(type, title, subtitle, itemTypes, false);
	}
	
	public appSettings(SettingsTypes type, String title, String subtitle, SettingsItemTypes itemTypes, boolean state){
		this.type = type;
		this.title = title;
		this.subtitle = subtitle;
		this.state = state;
		this.itemTypes = itemTypes;
		
	}
	
	/**
	 * Leaves subtitle null and state false; only this constructor sets progress, which otherwise
	 * stays 0.
	 */
	public appSettings(SettingsTypes type, String title, int progress, SettingsItemTypes typeItem){
		this.type = type;
		this.title = title;
		this.itemTypes = typeItem;
		this.progress = progress;
	}
	
	public SettingsTypes getType() {
		return type;
	}
	
	public String getTitle() {
		return title;
	}
	
	public String getSubtitle() {
		return subtitle;
	}
	
	public boolean isState() {
		return state;
	}
	
	public SettingsItemTypes getItemTypes() {
		return itemTypes;
	}
	
	public void setTitle(String title) {
		this.title = title;
	}
	
	public void setState(boolean state) {
		this.state = state;
	}
	
	public int getProgress() {
		return progress;
	}
	
	public void setProgress(int progress) {
		this.progress = progress;
	}
	
}
