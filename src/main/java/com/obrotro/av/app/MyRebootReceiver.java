/*
 * Starts PLTaskBarService on any broadcast this receiver gets, without checking the action, and
 * adds a caller extra of RebootReceiver.
 */
package com.obrotro.av.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.obrotro.av.app.service.PLTaskBarService;

public class MyRebootReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {		

		Intent serviceIntent = new Intent(context, PLTaskBarService.class);
		serviceIntent.putExtra("caller", "RebootReceiver");
		context.startService(serviceIntent);

	}

}
