/*
 * Starts a CleanTask on every resume to count empty folders through EmptyFileHelpher, and one with
 * clean set when the button is tapped. Each task disables the button while it works and leaves it
 * enabled afterwards only when the count is above zero. The up button finishes the activity.
 */
package com.obrotro.av.app.androidassistant;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.obrotro.av.app.R;
import com.obrotro.av.app.androidassistant.system.EmptyFileHelpher;

/**
 * Finds the empty folders on external storage and deletes them on request, then scans again.
 */
public class SystemCleanActivity extends ActionBarActivity implements View.OnClickListener {
	private TextView txtEmptyFolders;
	private Button btnClean;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The action bar feature must be requested before setContentView, or the framework throws.
		supportRequestWindowFeature(Window.FEATURE_ACTION_BAR);
		setContentView(R.layout.system_clean_layout);
		getSupportActionBar().setHomeButtonEnabled(true);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		txtEmptyFolders = (TextView) findViewById(R.id.txtEmptyFolders);
		btnClean = (Button) findViewById(R.id.btnClean);
		btnClean.setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Scanning here rather than in onCreate refreshes the count each time the user comes back
		// to the screen.
		new CleanTask(false).execute();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btnClean)
			new CleanTask(true).execute();
	}

	/**
	 * Deletes the folders of the last scan when clean is set, then scans and shows the count.
	 */
	private class CleanTask extends AsyncTask<Void, Void, Long> {
		private boolean clean;

		CleanTask(boolean clean) {
			this.clean = clean;
		}

		@Override
		protected void onPreExecute() {
			// Disabling the button first keeps taps from starting another task while this one
			// runs.
			btnClean.setEnabled(false);
			txtEmptyFolders.setText("Searching for empty folders...");
		}

		@Override
		protected Long doInBackground(Void... params) {
			if (clean)
				EmptyFileHelpher.clearEmptyFolder();
			// After a clean, the scan runs again, so the count shown reflects what is left after
			// deletion.
			return EmptyFileHelpher.getEmptyFile();
		}

		@Override
		protected void onPostExecute(Long found) {
			txtEmptyFolders.setText("Empty folders found: " + found);
			// A count of 0 keeps the button disabled, since there is nothing to delete.
			btnClean.setEnabled(found > 0);
		}
	}
}
