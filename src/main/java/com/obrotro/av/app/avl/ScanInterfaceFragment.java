/*
 * Runs the full-scan screen and shows the engine's scan progress. Creating the view hands the
 * fragment to the NewMenuActivity host as its scan listener, and onDestroy takes it back. A click
 * hides the button and asks the host for DEEP_SCAN. The scan callbacks then update the text.
 * ScanCount sets the bar's maximum, and each ScanSingleIngEX moves the bar one step. ScanFinished,
 * which onCrash also calls, puts the screen back in its idle state.
 */
package com.obrotro.av.app.avl;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.cyroza.engine.AVLScanListener;
import com.obrotro.av.app.NewMenuActivity;
import com.obrotro.av.app.R;
import com.obrotro.av.app.ScanActivity;
import com.obrotro.av.app.activities.BaseAVLActivity;
import com.obrotro.av.app.utils.NaturalOrderComparator;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class ScanInterfaceFragment extends Fragment implements View.OnClickListener, AVLScanListener {

    private String tag = "ScanInterfaceFragment";
    /**
     * Set true when a scan is requested. ScanFinished sets it false.
     */
    boolean isScanning;
    ProgressBar pb;
    Button quickScan;
    Button fullScan;
    CheckBox newInstall;
    private ImageView bar;
    /**
     * Counts the ScanSingleIngEX callbacks of the current scan and serves as the progress bar
     * position; ScanFinished sets it back to 0.
     */
    int contador;
    SharedPreferences sp;
    TextView scan_t;
    TextView scan;
    TextView scan_num;
    Button stopScan;
    NewMenuActivity mMainActivity;
    boolean isNew;

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container,
            Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View rootView = inflater.inflate(
                R.layout.activity_avl_scan, container, false);
        fullScan = (Button) rootView.findViewById(R.id.btn_scan_avl);

            fullScan.setVisibility(View.VISIBLE);
            scan_t = (TextView) rootView.findViewById(R.id.progress_text_avl_scant);
            scan = (TextView) rootView.findViewById(R.id.progress_text_avl_scan);
            pb = (ProgressBar) rootView.findViewById(R.id.progressBar_avl_scan);
            pb.setVisibility(View.INVISIBLE);
            isScanning = false;
            fullScan.setText("FULL SCAN");
            sp = getActivity().getSharedPreferences("Settings", Context.MODE_PRIVATE);

            fullScan.setOnClickListener(this);
            // The cast requires the host to be a NewMenuActivity; any other host throws
            // ClassCastException here.
            mMainActivity = (NewMenuActivity) getActivity();
            mMainActivity.setScanListener(this);

        return rootView;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The host outlives this screen, so its scan callbacks stop here rather than reach
        // views that are gone.
        mMainActivity.setScanListener(null);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_scan_avl) {
            // Hiding the button blocks a second request while a scan runs; ScanFinished makes it
            // visible again.
            v.setVisibility(View.INVISIBLE);

            scan.setText("");
            pb.setVisibility(View.VISIBLE);
            pb.animate();
            isScanning = true;
            // The host sends the request, and the results come back through this fragment's
            // listener callbacks.
            mMainActivity.request(BaseAVLActivity.DEEP_SCAN);
        }
    }

    @Override
    public void onCrash() {
        Toast.makeText(getActivity(),
                "We could not scan you device. Please try to scan again.",
                Toast.LENGTH_SHORT).show();
        // The scan has ended, so the button comes back for the new scan the toast suggests.
        ScanFinished();
    }

    @Override
    public void ScanStart() {
        scan.setText("Starting scan");
    }

    @Override
    public void ScanCount(int count) {
        scan_t.setText("Total number of scanning objects："
                + count);
        // With the maximum equal to the count, the bar fills when contador reaches it; for
        // example, a count of 200 shows a quarter-full bar after 50 ScanSingleIngEX calls.
        pb.setMax(count);
    }

    @Override
    public void ScanSingleIng(String path) {
        scan.setText("Scanning：" + path);
    }

    @Override
    public void ScanSingleEnd(int num, String result, String path) {
        scan.setText(result + "：Scanning Complete");
    }

    @Override
    public void ScanStop() {

        scan.setText("Stop Scaning");
    }

    @Override
    public void ScanFinished() {
        scan.setText("Scanning Complete");
        // Resets the flag, bar, texts and counter so that the next click starts from zero.
        isScanning = false;
        pb.setVisibility(View.INVISIBLE);
        fullScan.setVisibility(View.VISIBLE);
        scan.setText("Click the button below...");
        scan_t.setText("");
        pb.setProgress(0);
        contador = 0;
    }

    @Override
    public void ScanSingleIngEX(String packageName, String path) {
        Log.i(tag, "ScanSingleIngEX:" + packageName + "::" + path);
        scan.setText("Scaning:" + packageName + "::" + path);
        // Each package reported adds one step, measured against the maximum set in ScanCount.
        contador = contador + 1;
        pb.setProgress(contador);
    }

    /** Shows the progress images from the assets one after another. */
    private class AsyncScanningTask extends AsyncTask<Void, Void, Integer> {

        /**
         * A weak reference lets the task run without keeping the activity alive.
         */
        private final WeakReference<ScanActivity> scanActivityWeakRef;

        public AsyncScanningTask(ScanActivity activity) {
            scanActivityWeakRef = new WeakReference<>(activity);
        }

        @Override
        protected Integer doInBackground(Void... urls) {
            AssetManager am = getActivity().getAssets();
            String[] progressImgsUnsorted = null;

            try {
                progressImgsUnsorted = am.list("progress");
            } catch (IOException e) {
                e.printStackTrace();
            }

            // The asset names are sorted with NaturalOrderComparator, so the frames follow that
            // comparator's order rather than the order that list returns.
            List<String> orig = Arrays.asList(progressImgsUnsorted);
            Collections.sort(orig, new NaturalOrderComparator());

            String[] progressImgs = orig.toArray(new String[orig.size()]);
            for (int i = 0; i < progressImgs.length; i++) {

                // Checking before each frame makes a cancel take effect within one frame's delay.
                if (isCancelled()) {
                    return null;
                }

                try {
                    String dirName = "progress";
                    // Each frame is opened by its path under the asset folder, for example
                    // "progress/" plus the file name.
                    final Bitmap bmp = BitmapFactory.decodeStream(am.open(String.format("%s/%s", dirName, progressImgs[i])));

                    // The bitmap is decoded on the background thread, but the ImageView may only
                    // be changed on the UI thread.
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            bar.setImageBitmap(bmp);
                        }
                    });
                    try {
                        // Each frame stays on screen for 703 ms, so ten frames take about 7 s.
                        Thread.sleep(703);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            // 3 is returned after all frames are shown and null after a cancel; onPostExecute uses
            // neither.
            return 3;
        }

        @Override
        protected void onPostExecute(Integer result) {
        }
    }
}
