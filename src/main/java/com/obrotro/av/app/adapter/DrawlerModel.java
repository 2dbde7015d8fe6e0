/*
 * Holds one drawer menu entry: a title, a subtitle, an icon resource id and a Type tag, all set
 * once in the constructor and only read through getters.
 */
package com.obrotro.av.app.adapter;

public class DrawlerModel {
    private String title;
    private String subtitle;
    private int icon;
    private Type type;
    
    
    public Type getType() {
		return type;
	}

	/**
	 * The arguments come in the order title, type, subtitle, icon, which differs from the field
	 * order.
	 */
	public DrawlerModel(String title, Type type, String subtitle, int icon) {
        this.title = title;
        this.type = type;
        this.subtitle = subtitle;
        this.icon = icon;
    }

    public String getTitle() {
        return title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public int getIcon() {
        return icon;
    }
    
    /**
     * Tags which drawer entry a model stands for. In the shown adapter only VIEW_VIRUSES changes
     * how a row is drawn.
     */
    public enum Type{
    	SCAN_NOW,
    	OPTIMIZE,
        SYSTEM,
        APPLICATION_MANAGER,
        BACKUP,
        LOCATION_INFO,
        SECURITY,
        FIND_MY_PHONE,
        SECURE_BROWSING,
        SECURE_CHAT,
        SETTINGS,
        PRIVACE_SCORE,
        SMS_BLOCKER,
        APPS_LOCKING,
        WIPE_HISTORY,
        VIEW_VIRUSES,
        VIEW_EMPTY,
        VIEW_THREATS,
        SUPPORT,
        ASSISTANT,
        CALLRECORDER,
        HOME, 
        ANTIVIRUS
        
    }
}
