/*
 * The caller sets the two result texts and an optional listener before showing the dialog.
 * onCreateDialog joins the texts into a two-line message, and the OK button passes the close on to
 * the listener.
 */
package com.obrotro.av.app.androidassistant.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

/**
 * Reports how many processes were killed and how much memory was freed. Closing it tells the
 * listener.
 */
public class TaskDialog extends DialogFragment {

	public interface DialogDismissListener {
		void onDialogDismiss();
	}

	private DialogDismissListener listener;
	/**
	 * Both texts are shown as given. One that was never set appears as "null", because Java string
	 * concatenation turns null into that word.
	 */
	private String processKilled;
	private String memoryCleaned;

	public void setDialogListener(DialogDismissListener listener) {
		this.listener = listener;
	}

	public void setProcessKilled(String processKilled) {
		this.processKilled = processKilled;
	}

	public void setMemoryCleaned(String memoryCleaned) {
		this.memoryCleaned = memoryCleaned;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		return new AlertDialog.Builder(getActivity())
				.setTitle("Boost finished")
				.setMessage("Processes killed: " + processKilled + "\nMemory freed: " + memoryCleaned)
				.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Only this button handler calls the listener, so closing the dialog by
						// other means does not notify it. Without a listener, OK simply closes the
						// dialog.
						if (listener != null)
							listener.onDialogDismiss();
					}
				})
				.create();
	}
}
