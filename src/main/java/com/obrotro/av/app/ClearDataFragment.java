/*
 * Offers three cleanup actions behind buttons that share one click listener. One opens the system
 * settings page of the browser app so the user can clear its cache, one clears browser history
 * through BrowserUtils, and one deletes entries in the public Downloads folder last modified more
 * than 30 days ago. Each time the view is built, a background task counts the entries old enough
 * to delete and shows that number. Deletion runs in a second background task that reports how many
 * entries went and resets the shown count to 0. Both tasks apply the same age test.
 */
package com.obrotro.av.app;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.database.sqlite.SQLiteDiskIOException;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.obrotro.av.app.utils.BrowserUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Date;

public class ClearDataFragment extends Fragment {
	
	/**
	 * Dispatches on the clicked view's id; a view with any other id does nothing.
	 */
	private View.OnClickListener onButtonClickLIstener = new View.OnClickListener() {		
		@Override
		public void onClick(View v) {
			int viewId = v.getId();
			
			if (viewId == R.id.button_clear_cache) {
				clearCache();
			} else if (viewId == R.id.button_clear_history) {
				clearHistory();
			} else if (viewId == R.id.button_clear_unused_data) {
				clearUnusedData();
			}
		}
	};

	public ClearDataFragment() {
		super();
	}
	
	private void clearUnusedData() {
        new DeleteFilesTask().execute();
	}

    private void clearHistory() {
        try {
            if (getActivity() != null) {
                // The && chain short-circuits, so clearHistory runs only after canClearHistory
                // agrees. A false from either call, or a null resolver, shows the fallback toast
                // instead.
                if (getActivity().getContentResolver() != null
                        && BrowserUtils.getInstance().canClearHistory(getActivity().getContentResolver())
                        && BrowserUtils.getInstance().clearHistory(getActivity().getContentResolver())) {
                    Toast.makeText(getActivity(), "Your browsing history has been cleared.", Toast.LENGTH_LONG).show();
                }
                else {
                    Toast.makeText(getActivity(), "Your browser keeps its history to itself: clear it in the browser.", Toast.LENGTH_LONG).show();
                }
            }
        } catch (SQLiteDiskIOException ex) {
            Log.e(ClearDataFragment.class.getSimpleName(), ex.toString());
        }
	}

    /**
     * Deletes children before their directory, because File.delete fails on a non-empty directory.
     * The first failed delete throws FileNotFoundException and stops the rest of that tree, while
     * entries already removed stay removed.
     */
    void delete(File f) throws IOException {
        if (f.isDirectory()) {
            for (File c : f.listFiles())
                delete(c);
        }
        if (!f.delete())
            throw new FileNotFoundException("Failed to delete file: " + f);
    }





	
	private void clearCache() {
		try {
            // If no activity handles the details screen for the package com.android.browser,
            // startActivity throws ActivityNotFoundException and the list of all applications
            // opens instead.
            Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.setData(Uri.parse("package:com.android.browser"));
            startActivity(intent);
        }
        catch (ActivityNotFoundException ex) {
            Intent intent = new Intent(android.provider.Settings.ACTION_MANAGE_APPLICATIONS_SETTINGS);
            startActivity(intent);
        }

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Obtain the shared Tracker instance.
        PLApplication application = (PLApplication) getActivity().getApplication();
        Tracker mTracker = application.getDefaultTracker();
        mTracker.setScreenName("Wipe History");
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
		View v = inflater.inflate(R.layout.fragment_clear_data, container, false);

		Button clearCache = (Button) v.findViewById(R.id.button_clear_cache);
		Button clearHistory = (Button) v.findViewById(R.id.button_clear_history);
		Button clearData = (Button) v.findViewById(R.id.button_clear_unused_data);
		
		clearCache.setOnClickListener(onButtonClickLIstener);
		clearHistory.setOnClickListener(onButtonClickLIstener);
		clearData.setOnClickListener(onButtonClickLIstener);
		
		// Counting starts on every view creation, so the number is refreshed each time the
		// fragment's view is rebuilt.
		new CountFilesTask().execute();
		return v;
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}

    private class DeleteFilesTask extends AsyncTask<Void, Void, Integer> {
        private ProgressDialog progressDialog;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The dialog is only created while the fragment is attached to an activity.
            if (getActivity() != null) {
                progressDialog = new ProgressDialog(getActivity());
                progressDialog.setMessage("Deleting...");
                progressDialog.show();
            }
        }

        @Override
        protected Integer doInBackground(Void... params) {
            int cnt = 0;
            int bytes = 0;
            // Only top-level entries of Downloads are age-tested. An old directory is removed with
            // everything inside it, whatever the dates of its contents.
            File path = Environment.getExternalStoragePublicDirectory(
                    Environment.DIRECTORY_DOWNLOADS);
            File[] files = path.listFiles();
            if (files != null) {
                for (File f : files) {
                    // files older than 30 days
                    if ((new Date().getTime() - f.lastModified() > 2592000000l))
                    {
                        bytes += f.length();
                        try {
                            delete(f);
                            // cnt counts top-level entries, so a deleted folder holding 50 files
                            // adds 1. An entry whose delete throws is logged and not counted.
                            cnt++;
                        } catch (IOException e) {
                            Log.e(ClearDataFragment.class.getSimpleName(), e.toString());
                        }
                    }
                }
            }

            return cnt;
        }

        @Override
        protected void onPostExecute(Integer cnt) {
            // After a rotation the dialog's window is gone with the old activity.
            if (getActivity() != null) {
                progressDialog.dismiss();
                Toast toast = Toast.makeText(getActivity(), String.format("%d unused files deleted from your download folder.", cnt), Toast.LENGTH_LONG);
                toast.show();
                // Every old entry was just targeted, so the counter is reset to 0 rather than
                // recounted.
                updateCount(0);
            }
        }
    }

    private class CountFilesTask extends AsyncTask<Void, Void, Integer> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (getActivity() == null

                    ) {

            }

        }

        @Override
        protected Integer doInBackground(Void... params) {
            int cnt = 0;
            int bytes = 0;
            File path = Environment.getExternalStoragePublicDirectory(
                    Environment.DIRECTORY_DOWNLOADS);
            File[] files = path.listFiles();
            if (files != null) {
                for (File f : files) {
                    // files older than 30 days
                    if ((new Date().getTime() - f.lastModified() > 2592000000l))
                    {
                        bytes += f.length();
                        cnt++;
                    }
                }
            }

            return cnt;
        }

        @Override
        protected void onPostExecute(Integer cnt) {
            // The update is skipped once the fragment is detached, because updateCount needs
            // getView().
            if (getActivity() != null)
                updateCount(cnt);
        }
    }

    /**
     * Shows count through a 2-second CountDownTimer that ticks every 10 ms. Each tick works out
     * the elapsed milliseconds and calls onFinish once elapsed / 10 reaches count; otherwise it
     * sets the same text. Both branches write count, so the final number appears from the first
     * tick on. For count 3, a tick at 0 ms gives 0 < 3 and writes "3", and a tick at 30 ms gives 3
     * >= 3 and calls onFinish. For count 0, onFinish already runs on the first tick.
     */
    void updateCount(final int count) {
        TextView counter = (TextView) getView().findViewById(R.id.counter_cleardata);
        new CountDownTimer(2000, 10) {

            public void onTick(long millisUntilFinished) {
                long millis = (2000 - millisUntilFinished);
                if ((int) millis/10 >= count) {
                    onFinish();
                }
                else {
                    counter.setText("" + count);
                }
            }

            public void onFinish() {
                counter.setText("" + count);

            }
        }.start();

    }

}
