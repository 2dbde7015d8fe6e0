/*
 * A broadcast receiver whose onReceive does nothing and whose action list is empty, so any
 * delivered broadcast is ignored.
 */
package com.obrotro.av.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

// Intent 전달자
public class IntentReceiver extends BroadcastReceiver {

	private static String[] ACTIVITY_ACTIONS = new String[] {

	};

	@Override
	public void onReceive(Context context, Intent intent) {

	}

}
