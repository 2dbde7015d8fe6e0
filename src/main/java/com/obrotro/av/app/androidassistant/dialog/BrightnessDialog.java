/*
 * A 0 to 255 seek bar starts at the current system brightness, and the dialog itself is the bar's
 * listener. Every later move writes manual mode and then the new level to Settings.System. The two
 * tracking callbacks are left empty.
 */
package com.obrotro.av.app.androidassistant.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentResolver;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.SeekBar;

import com.obrotro.av.app.R;

/**
 * Sets the screen brightness (0 to 255) with a seek bar; each change is written at once and
 * switches off automatic brightness.
 */
public class BrightnessDialog extends DialogFragment implements SeekBar.OnSeekBarChangeListener {

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		View root = getActivity().getLayoutInflater().inflate(R.layout.brightness_dialog, null);
		SeekBar seekBrightness = (SeekBar) root.findViewById(R.id.seekBrightness);
		// 255 is the top of the SCREEN_BRIGHTNESS range, so progress maps one to one onto the
		// stored value.
		seekBrightness.setMax(255);
		// The current setting seeds the bar, with 128 when it is absent. This happens before the
		// listener is attached, so opening the dialog writes nothing.
		seekBrightness.setProgress(Settings.System.getInt(getActivity().getContentResolver(),
				Settings.System.SCREEN_BRIGHTNESS, 128));
		seekBrightness.setOnSeekBarChangeListener(this);
		// OK has no handler: each value is already saved while dragging, so the button only closes
		// the dialog.
		return new AlertDialog.Builder(getActivity())
				.setTitle("Brightness")
				.setView(root)
				.setPositiveButton("OK", null)
				.create();
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		ContentResolver cr = getActivity().getContentResolver();
		// Manual mode is written before the level on every change, so that the level written next
		// is applied instead of an automatic one.
		Settings.System.putInt(cr, Settings.System.SCREEN_BRIGHTNESS_MODE,
				Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
		Settings.System.putInt(cr, Settings.System.SCREEN_BRIGHTNESS, progress);
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
	}
}
