package com.obrotro.av.app.data;

/**
 * POJO for a permission
 * 
 */
public class Permission {

	/**
	 * Plain data holder; unset fields default to 0 and null.
	 */
	public int level;
	public String name;
	public String description;

}
