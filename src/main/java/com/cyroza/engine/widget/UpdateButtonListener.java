package com.cyroza.engine.widget;

import android.view.View;

import com.cyroza.engine.AVLEngine;

/**
 * The dialog's main button: while an update runs (state 10) it stops the update, otherwise it
 * moves the dialog on from its current state.
 */
class UpdateButtonListener implements View.OnClickListener {

	EngineUpdateDialog dialog;

	UpdateButtonListener(EngineUpdateDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		if (dialog.state == 10)
			AVLEngine.StopUpdate();
		else
			dialog.applyState();
	}
}
