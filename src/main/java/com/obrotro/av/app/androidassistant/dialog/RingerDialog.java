/*
 * The three ringer modes appear as a single-choice list with the current mode checked. Tapping a
 * row sets that mode through AudioManager and closes the dialog.
 */
package com.obrotro.av.app.androidassistant.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.media.AudioManager;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

/**
 * Sets the ringer mode: normal, vibrate or silent.
 */
public class RingerDialog extends DialogFragment {
	/**
	 * titles and modes are parallel arrays: row i of the list sets modes[i], so both arrays must
	 * keep the same order and length.
	 */
	private static final String[] titles = { "Normal", "Vibrate", "Silent" };
	private static final int[] modes = { AudioManager.RINGER_MODE_NORMAL,
			AudioManager.RINGER_MODE_VIBRATE, AudioManager.RINGER_MODE_SILENT };

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		final AudioManager am = (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);
		// With -1, no row is checked when the current mode matches none of the three entries.
		int checked = -1;
		for (int i = 0; i < modes.length; i++) {
			if (modes[i] == am.getRingerMode())
				checked = i;
		}
		return new AlertDialog.Builder(getActivity())
				.setTitle("Phone ringer")
				.setSingleChoiceItems(titles, checked, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// which is the tapped row index; for example, 1 selects
						// RINGER_MODE_VIBRATE.
						am.setRingerMode(modes[which]);
						dialog.dismiss();
					}
				})
				.create();
	}
}
