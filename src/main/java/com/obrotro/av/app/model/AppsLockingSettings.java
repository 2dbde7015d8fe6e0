/*
 * Holds one app's lock entry: display name, PIN, package, icon and two flags. AppLockingService
 * matches entries to the foreground package by packageName, clears isActivated when another app
 * comes to the front, and passes the PIN to the lock screen.
 */
package com.obrotro.av.app.model;

import android.graphics.drawable.Drawable;

public class AppsLockingSettings {
	
	private String name;
	private long pin;
	private boolean state, isActivated;
	private String packageName;
	
	private Drawable drawable;

	
	/**
	 * The int PIN widens into the long field; isActivated is not set here, so it starts false.
	 */
	public AppsLockingSettings(String name, int pin, boolean state, String packageName, Drawable drawable){
		this.name = name;
		this.pin = pin;
		this.state = state;
		this.packageName = packageName;
		this.drawable = drawable;
	}
	
	public AppsLockingSettings(){
		
	}
	
	public void setPin(long pin) {
		this.pin = pin;
	}
	
	public long getPin() {
		return pin;
	}
	
	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}
	
	public String getPackageName() {
		return packageName;
	}
	
	public void setState(boolean state) {
		this.state = state;
	}
	
	public boolean isState() {
		return state;
	}
	
	public void setName(String name) {
		this.name = name;
	}
	
	public String getName() {
		return name;
	}
	
	public Drawable getDrawable() {
		return drawable;
	}
	
	public boolean isActivated() {
		return isActivated;
	}
	
	public void setActivated(boolean isActivated) {
		this.isActivated = isActivated;
	}
	
}
