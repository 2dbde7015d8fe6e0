/*
 * Returns -1 when lhs uses more memory, so a sort with this comparator puts the largest process
 * first; equal memory gives 0.
 */
package com.obrotro.av.app.androidassistant.process;

import java.util.Comparator;

/**
 * Orders processes by memory, largest first.
 */
public class AppShort implements Comparator<TaskInfo> {

	@Override
	public int compare(TaskInfo lhs, TaskInfo rhs) {
		if (lhs.getMem() > rhs.getMem())
			return -1;
		else if (lhs.getMem() < rhs.getMem())
			return 1;
		return 0;
	}
}
