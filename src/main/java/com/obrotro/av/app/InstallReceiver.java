/*
 * Reacts to a package broadcast. When the SCAN_NEW_INSTALLED_APP preference is on, it hands the
 * package name to PLInstallService as the package extra.
 */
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
			Intent serviceIntent = new Intent(ctx, PLInstallService.class);
			// For a package: URI the scheme-specific part is the bare name, so
			// package:com.example.app gives com.example.app.
			String packageName = broadcastIntent.getData().getSchemeSpecificPart();

			if (packageName != null) {
				serviceIntent.putExtra("package", broadcastIntent.getData().getSchemeSpecificPart());

				ctx.startService(serviceIntent);
			}
		}
	}
}
