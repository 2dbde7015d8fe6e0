// Stand-in for the HoloGraph pie slice (small working replacement: a titled, coloured value that animates
// from its old value to its goal value).
package com.echo.holographlibrary;

public class PieSlice {

	private String title;
	private int color;
	private float value;
	private float oldValue;
	private float goalValue;

	public void setTitle(String title) {
		this.title = title;
	}

	public void setColor(int color) {
		this.color = color;
	}

	public void setOldValue(float oldValue) {
		this.oldValue = oldValue;
	}

	public void setGoalValue(float goalValue) {
		this.goalValue = goalValue;
	}

	String getTitle() {
		return title;
	}

	int getColor() {
		return color;
	}

	float getValue() {
		return value;
	}

	void setValue(float value) {
		this.value = value;
	}

	float getOldValue() {
		return oldValue;
	}

	float getGoalValue() {
		return goalValue;
	}
}
