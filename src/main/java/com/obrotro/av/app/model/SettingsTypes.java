/*
 * Row kinds a settings entry can have, kept in appSettings.type.
 */
package com.obrotro.av.app.model;

public enum SettingsTypes {
	TYPE_TITLE, TYPE_TITLE_AND_DESC, TYPE_SWITCH, TYPE_TITLE_WITH_IMAGE, TYPE_BUTTONS
}
