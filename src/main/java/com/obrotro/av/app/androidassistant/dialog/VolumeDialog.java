/*
 * The loop handles four audio streams. For each one it finds the stream's seek bar, sizes it to
 * the stream's maximum volume, seeds it with the current volume and attaches a listener that
 * writes every move back to AudioManager.
 */
package com.obrotro.av.app.androidassistant.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.media.AudioManager;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.SeekBar;

import com.obrotro.av.app.R;

/**
 * One seek bar per stream (ringer, media, alarm, notification); each change sets that stream's
 * volume at once.
 */
public class VolumeDialog extends DialogFragment {
	/**
	 * seekIds and streams are parallel: seekIds[i] in volume_dialog controls streams[i], so both
	 * arrays must keep the same order and length.
	 */
	private static final int[] seekIds = { R.id.seekRing, R.id.seekMusic, R.id.seekAlarm,
			R.id.seekNotification };
	private static final int[] streams = { AudioManager.STREAM_RING, AudioManager.STREAM_MUSIC,
			AudioManager.STREAM_ALARM, AudioManager.STREAM_NOTIFICATION };

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		final AudioManager am = (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);
		View root = getActivity().getLayoutInflater().inflate(R.layout.volume_dialog, null);
		for (int i = 0; i < seekIds.length; i++) {
			// The stream is copied into a final local so that each anonymous listener captures its
			// own stream rather than the loop index.
			final int stream = streams[i];
			SeekBar seek = (SeekBar) root.findViewById(seekIds[i]);
			// The maximum differs by stream and by device, so setting it per bar makes progress
			// equal the volume index with no scaling.
			seek.setMax(am.getStreamMaxVolume(stream));
			// Progress is seeded before the listener is attached, so opening the dialog changes no
			// volume.
			seek.setProgress(am.getStreamVolume(stream));
			seek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
				@Override
				public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
					// Flags value 0 asks for no volume UI or sound with the change.
					am.setStreamVolume(stream, progress, 0);
				}

				@Override
				public void onStartTrackingTouch(SeekBar seekBar) {
				}

				@Override
				public void onStopTrackingTouch(SeekBar seekBar) {
				}
			});
		}
		return new AlertDialog.Builder(getActivity())
				.setTitle("Volume")
				.setView(root)
				.setPositiveButton("OK", null)
				.create();
	}
}
