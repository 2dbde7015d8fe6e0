package com.cyroza.engine.widget;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.cyroza.engine.ui.ResourceHelper;

/**
 * Runs the dialog's changes on the main thread: PROGRESS moves the bar, and the end of the update
 * (100 updated, -1 nothing newer, -2 failed) tells the user and turns the button into close.
 */
class UpdateHandler extends Handler {

	static final int PROGRESS = 1;

	EngineUpdateDialog dialog;

	UpdateHandler(EngineUpdateDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void handleMessage(Message msg) {
		if (msg.what == PROGRESS) {
			dialog.progressBar.setProgress(msg.arg1);
			return;
		}
		dialog.updating = false;
		String message = "avl_update_failed";
		if (msg.what == 100) {
			dialog.progressBar.setProgress(100);
			message = "avl_update_success";
		} else if (msg.what == -1) {
			message = "avl_not_update";
		}
		Toast.makeText(dialog.context, ResourceHelper.getStringId(dialog.context, message), Toast.LENGTH_SHORT).show();
		dialog.setState(4);
	}
}
