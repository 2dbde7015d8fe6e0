/*
 * The current SCREEN_OFF_TIMEOUT is read, and the matching row of a seven-entry single-choice list
 * is checked. The tapped row's duration is written back before the dialog closes.
 */
package com.obrotro.av.app.androidassistant.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.DialogFragment;

/**
 * Sets the screen-off timeout from a list; the current timeout is checked when it is one of the
 * choices.
 */
public class SleepDialog extends DialogFragment {
	private static final String[] titles = { "15 seconds", "30 seconds", "1 minute", "2 minutes",
			"5 minutes", "10 minutes", "30 minutes" };
	/**
	 * Timeouts are in milliseconds and parallel to titles; for example, index 2 is 60000 ms, shown
	 * as "1 minute".
	 */
	private static final int[] timeouts = { 15000, 30000, 60000, 120000, 300000, 600000, 1800000 };

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// A missing setting reads as 0, which matches no entry.
		int current = Settings.System.getInt(getActivity().getContentResolver(),
				Settings.System.SCREEN_OFF_TIMEOUT, 0);
		// A value outside the table, such as 0 or 45000, leaves checked at -1, so every row starts
		// unchecked.
		int checked = -1;
		for (int i = 0; i < timeouts.length; i++) {
			if (timeouts[i] == current)
				checked = i;
		}
		return new AlertDialog.Builder(getActivity())
				.setTitle("Sleep")
				.setSingleChoiceItems(titles, checked, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The setting is written as soon as a row is tapped; the dialog has no OK
						// button.
						Settings.System.putInt(getActivity().getContentResolver(),
								Settings.System.SCREEN_OFF_TIMEOUT, timeouts[which]);
						dialog.dismiss();
					}
				})
				.create();
	}
}
