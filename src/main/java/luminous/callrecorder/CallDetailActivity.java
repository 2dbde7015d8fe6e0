/*
 * Plays back one call recording and shows its details, taking the record as JSON under
 * "call_details". initIntentParams must run before init, because init reads callRec at once.
 * initMediaPlayer builds a MediaPlayer from the record's file and shows the controls only if that
 * works. The seek bar counts whole seconds, while the player works in milliseconds. Play, Pause,
 * Stop and the seek bar share one MyCountDownTimer that moves the bar about once a second.
 * Stopping, or the end of the countdown, releases the player and builds a new one ready to play
 * from the start, and onDestroy releases it for good.
 */
package luminous.callrecorder;

import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.obrotro.av.app.R;

import luminous.callrecorder.utils.CallRec;
import luminous.callrecorder.utils.Utils;

public class CallDetailActivity extends BaseActivity {

	CallRec callRec;
	SeekBar seekBar;
	MediaPlayer mp;
	TextView tvCallDetTimer;
	ImageView imgPlay, imgPause, imgStop;
	LinearLayout imgController;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.call_detail);

		initIntentParams();
		init();
		initMenu(true);

		initAd(R.id.adLayout);
	}

	private void initIntentParams() {
		try {
			if (getIntent().getExtras() != null) {
				if (getIntent().getExtras().containsKey("call_details")) {
					// Gson turns the JSON made by the list screen back into a CallRec; if the key
					// is missing, callRec stays null.
					callRec = (new Gson()).fromJson(getIntent().getStringExtra("call_details"), CallRec.class);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void init() {
		TextView tvTitleText = (TextView) findViewById(R.id.tvTitleText);
		tvTitleText.setText("" + callRec.title);

		TextView tvCallDetDuration = (TextView) findViewById(R.id.tvCallDetDuration);
		// callDet is checked because it may be null; the title is still shown without it.
		if (callRec.callDet != null) {
			// formatElapsedTime takes seconds, so a callDuration of 125 shows as 02:05.
			tvCallDetDuration.setText(DateUtils.formatElapsedTime(callRec.callDet.callDuration));
		}

		TextView tvCallDetName = (TextView) findViewById(R.id.tvCallDetName);
		tvCallDetName.setText(callRec.title);

		TextView tvCallDetTime = (TextView) findViewById(R.id.tvCallDetTime);

		if (callRec.callDet != null) {
			tvCallDetTime.setText(Utils.format(callRec.callDet.callDate, "dd MMM yyyy hh:mm:ss a"));
		}

		TextView tvCallDetNumber = (TextView) findViewById(R.id.tvCallDetNumber);
		if (callRec.callDet != null) {
			tvCallDetNumber.setText(callRec.callDet.callNumber);
		}

		tvCallDetTimer = (TextView) findViewById(R.id.tvCallDetTimer);

		imgController = (LinearLayout) findViewById(R.id.imgController);
		// The controls stay hidden unless initMediaPlayer gets a player.
		imgController.setVisibility(View.GONE);

		/**
		 * Code for traking seekbar
		 */
		seekBar = (SeekBar) findViewById(R.id.seekBar1);
		seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				// Progress is in seconds and seekTo takes milliseconds, so progress 30 seeks to
				// 30000 ms.
				mp.seekTo(seekBar.getProgress() * 1000);

				if (myCountDownTimer != null) {
					myCountDownTimer.cancel();
				}

				if (mp.isPlaying()) {
					// The new countdown lasts for what is left of the track, for example 90000 ms
					// duration at progress 30 gives 60000 ms. If the track is paused, no timer
					// starts.
					myCountDownTimer = new MyCountDownTimer(mp.getDuration() - (seekBar.getProgress() * 1000), 1000);
					myCountDownTimer.start();
				}

				tvCallDetTimer.setText(DateUtils.formatElapsedTime(mp.getCurrentPosition() / 1000) + "/" + DateUtils.formatElapsedTime(mp.getDuration() / 1000));
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				// The timer is stopped while the thumb is dragged so onTick does not move it back.
				if (myCountDownTimer != null) {
					myCountDownTimer.cancel();
				}
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				if (fromUser) {
					// While dragging, the text shows the thumb's second over the bar's maximum,
					// not the player's position.
					tvCallDetTimer.setText(DateUtils.formatElapsedTime(seekBar.getProgress()) + "/" + DateUtils.formatElapsedTime(seekBar.getMax()));
				}
			}
		});

		imgPlay = (ImageView) findViewById(R.id.imgPlay);
		imgPlay.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				try {

					if (mp != null && !mp.isPlaying()) {
						if (myCountDownTimer != null) {
							myCountDownTimer.cancel();
						}

						mp.start();
						// The countdown starts from the seek bar position, which Pause left at the
						// current second.
						myCountDownTimer = new MyCountDownTimer(mp.getDuration() - (seekBar.getProgress() * 1000), 1000);
						myCountDownTimer.start();
					}
				} catch (Exception e) {
					e.printStackTrace();
					showToast(getString(R.string.something_went_went), Toast.LENGTH_SHORT);
				}
			}
		});

		imgStop = (ImageView) findViewById(R.id.imgStop);
		imgStop.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				try {
					if (myCountDownTimer != null) {
						myCountDownTimer.cancel();
					}

					// A released player cannot be used again, so a new one is made and the bar
					// reset to zero for the next Play.
					seekBar.setProgress(0);
					mp.stop();
					mp.release();
					initMediaPlayer();
				} catch (Exception e) {
					e.printStackTrace();
					showToast(getString(R.string.something_went_went), Toast.LENGTH_SHORT);
				}
			}
		});

		imgPause = (ImageView) findViewById(R.id.imgPause);
		imgPause.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				try {
					if (mp != null && mp.isPlaying()) {
						if (myCountDownTimer != null) {
							myCountDownTimer.cancel();
						}
						mp.pause();
						// The bar is set to where playback paused, so the next Play times the rest
						// of the track from there.
						seekBar.setProgress(mp.getCurrentPosition() / 1000);
					}
				} catch (Exception e) {
					e.printStackTrace();
					showToast(getString(R.string.something_went_went), Toast.LENGTH_SHORT);
				}
			}
		});

		initMediaPlayer();
	}

	private void initMediaPlayer() {
		try {
			// MediaPlayer.create returns null if the file cannot be opened; the controls then stay
			// hidden.
			mp = MediaPlayer.create(getActivity(), Uri.fromFile(callRec.file));

			if (mp != null) {

				imgController.setVisibility(View.VISIBLE);

				// The maximum is in whole seconds: a 90500 ms file gives 90.
				seekBar.setMax(mp.getDuration() / 1000); // HERE IS SET MAXIMUM
															// VALUE OF seekBar
				tvCallDetTimer.setText(DateUtils.formatElapsedTime(mp.getDuration() / 1000));

				mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

					@Override
					public void onCompletion(MediaPlayer mp) {

					}
				});
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onDestroy() {
		try {
			if (mp != null) {
				mp.stop();
				mp.release();
			}

			if (myCountDownTimer != null) {
				myCountDownTimer.cancel();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		super.onDestroy();
	}

	/**
	 * Shared by all the controls; each path that starts a timer cancels the old one first, so only
	 * one timer moves the bar.
	 */
	MyCountDownTimer myCountDownTimer;

	class MyCountDownTimer extends CountDownTimer {

		public MyCountDownTimer(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			try {
				if (myCountDownTimer != null) {
					myCountDownTimer.cancel();
				}

				seekBar.setProgress(0);
				mp.stop();
				mp.release();
				initMediaPlayer();
			} catch (Exception e) {
				e.printStackTrace();
				showToast(getString(R.string.something_went_went), Toast.LENGTH_SHORT);
			}
		}

		@Override
		public void onTick(long millisUntilFinished) {
			try {
				// Each tick copies the player's position, in seconds, to the bar and the timer
				// text.
				seekBar.setProgress(mp.getCurrentPosition() / 1000);
				tvCallDetTimer.setText(DateUtils.formatElapsedTime(seekBar.getProgress()) + "/" + DateUtils.formatElapsedTime(mp.getDuration() / 1000));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
