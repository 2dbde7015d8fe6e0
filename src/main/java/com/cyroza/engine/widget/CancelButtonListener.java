/*
 * Holds the update dialog it was built with, and any click on its view dismisses that dialog.
 */
package com.cyroza.engine.widget;

import android.view.View;

/**
 * Closes the dialog.
 */
class CancelButtonListener implements View.OnClickListener {

	EngineUpdateDialog dialog;

	CancelButtonListener(EngineUpdateDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		dialog.dismiss();
	}
}
