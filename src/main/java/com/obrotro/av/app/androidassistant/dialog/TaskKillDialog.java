/*
 * The caller sets the position, icon, app name and listener, then shows the dialog. The fields are
 * read only when onCreateDialog builds it, so the setters have to run before it is shown.
 */
package com.obrotro.av.app.androidassistant.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

/**
 * Asks before an important process is killed. Only the kill button reaches the listener, with the
 * row position the dialog was opened for.
 */
public class TaskKillDialog extends DialogFragment {

	public interface DialogTaskKillListener {
		void onTaskKIll(int pos);
	}

	/**
	 * The dialog never uses pos itself; it hands the value back unchanged so the caller can find
	 * the row the confirmation was for.
	 */
	private int pos;
	private Drawable icon;
	private String appName;
	private DialogTaskKillListener listener;

	public void setPos(int pos) {
		this.pos = pos;
	}

	public void setIcon(Drawable icon) {
		this.icon = icon;
	}

	public void setAppName(String appName) {
		this.appName = appName;
	}

	public void setDialgTaskKillListener(DialogTaskKillListener listener) {
		this.listener = listener;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		return new AlertDialog.Builder(getActivity())
				.setIcon(icon)
				.setTitle(appName)
				.setMessage("This is an important process. Killing it may affect your phone. Kill it anyway?")
				.setPositiveButton("Kill", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Kill reaches the listener only when one is set. Cancel has no handler
						// and just closes the dialog.
						if (listener != null)
							listener.onTaskKIll(pos);
					}
				})
				.setNegativeButton("Cancel", null)
				.create();
	}
}
