/*
 * Holds fragment tag strings: the first two are final constants, while the last two are plain
 * static fields that can be reassigned.
 */
package com.obrotro.av.app;

public class AppConstants {

	// Fragment tag
	public static final String TAB_SETTINGS = "SettingsFragment";
	public static final String TAB_ThreatsListFragment = "ThreatsListFragment";
	public static String TAB_MenuListFragment = "MenuFragment";
	public static String TAB_MenuScan = "MenuScan";

}
