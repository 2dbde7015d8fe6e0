// Stand-in for the battery statistics library's element (plain stand-in: one named statistic and its value
// as text).
package com.asksven.android.common.privateapiproxies;

public class StatElement {

	private final String name;
	private final String data;

	public StatElement(String name, String data) {
		this.name = name;
		this.data = data;
	}

	public String getName() {
		return name;
	}

	public String getData() {
		return data;
	}
}
