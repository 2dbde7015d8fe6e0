/*
 * Plain holder for one known-malware record keyed by package name; VirusDataBase fills package and
 * description from its two columns, and its getVirus also copies the name column into threats.
 */
package com.obrotro.av.app.model;

public class Virus {
	
	private String packageName, threats, url;
	private String description;
	
	public Virus() { }

    /**
     * Sets only package and description; threats and url stay null.
     */
    public Virus(String name, String desc){
    	packageName = name;
        description = desc;
    }

    public String getDescription() {
        return description;
    }
    
    public void setDescription(String description) {
        this.description = description;
    }
    
    public String getPackage() {
        return packageName;
    }
    
    public void setPackage(String name) {
        this.packageName = name;
    }
    
    public String getThreats() {
        return threats;
    }
    
    public void setThreats(String threads) {
        this.threats = threads;
    }
    
    public String getUrl() {
        return url;
    }
    
    public void setUrl(String url) {
        this.url = url;
    }
    
}
