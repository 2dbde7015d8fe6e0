package com.cyroza.engine.widget;

import com.cyroza.engine.AVLEngine;

/**
 * Runs on its own thread while the dialog's update runs, and hands the engine's update progress to
 * the dialog's handler every half second.
 */
class UpdateProgressRunnable implements Runnable {

	EngineUpdateDialog dialog;

	UpdateProgressRunnable(EngineUpdateDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void run() {
		while (dialog.updating) {
			dialog.handler.obtainMessage(UpdateHandler.PROGRESS, AVLEngine.GetUpdateProgress(), 0).sendToTarget();
			try {
				Thread.sleep(500);
			} catch (InterruptedException e) {
				return;
			}
		}
	}
}
