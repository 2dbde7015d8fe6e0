package com.obrotro.av.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.obrotro.av.app.service.PLInstallService;

public class InstallReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context ctx, Intent broadcastIntent) {

		boolean checkState = PLApplication
				.getBoolFromPrefs("SCAN_NEW_INSTALLED_APP");

		if (checkState) {
			Intent intent1 = new Intent(ctx, PLInstallService.class);
			String uri = broadcastIntent.getData().getSchemeSpecificPart();

			if (uri != null) {
				intent1.putExtra("package", broadcastIntent.getData().getSchemeSpecificPart());

				ctx.startService(intent1);
			}
		}
	}
}
