/*
 * Summarises a permission scan: it shows the count per threat level, the number of stored virus
 * records and the last scan time, with three buttons that open a detail screen for each level.
 * onResume parses the permission XML into mEntries, reloads the shared threat package sets when
 * they are empty, and starts ReScanTask over all installed packages. When that task finishes, it
 * builds the shared PLThreatItem lists and writes the counts. A level's count is the number of
 * distinct listed permissions requested by non-system, non-excluded apps that also contain a
 * parsed entry title. onPause clears the shared lists.
 */
package com.obrotro.av.app;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.obrotro.av.app.model.Virus;
import com.obrotro.av.app.service.ScanAsyncTask;
import com.obrotro.av.app.utils.ObjectStore;
import com.obrotro.av.app.utils.PLThreatItem;
import com.obrotro.av.app.utils.PLUtils;
import com.obrotro.av.app.utils.PermissionParser;
import com.obrotro.av.app.utils.PrivacyThreats;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.xmlpull.v1.XmlPullParserException;

public class ThreatsListFragment extends BaseFragment {
    /**
     * Permission lists for each level, read once when the class loads.
     */
    static final String[] badPermissions = PLUtils.getDangerousPermissions();
    static final String[] moderatePermissions = PLUtils.getModeratePermissions();
    static final String[] lowPermissions = PLUtils.getLowPermissions();

    private TextView mTextHigh, mTextMed, mTextLow, mTextScanned, mTextVir, count;
    /**
     * Parsed permission entries; updateUiByType counts a permission only if it contains one of
     * these titles.
     */
    private ArrayList<PermissionParser.Entry> mEntries;
    private ImageButton mBtnHigh, mBtnMed, mBtnLow;
    /**
     * Holds the latest scan task; each resume starts a new one.
     */
    private AsyncTask<List<PackageInfo>, Void, Void> mScanTask;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_threats, container, false);

        mBtnHigh = (ImageButton) v.findViewById(R.id.button_high);
        mBtnMed = (ImageButton) v.findViewById(R.id.button_med);
        mBtnLow = (ImageButton) v.findViewById(R.id.button_low);
        mBtnHigh.setOnClickListener(listener);
        mBtnMed.setOnClickListener(listener);
        mBtnLow.setOnClickListener(listener);

        mTextHigh = (TextView) v.findViewById(R.id.text_high);
        mTextMed = (TextView) v.findViewById(R.id.text_med);
        mTextLow = (TextView) v.findViewById(R.id.text_low);
        mTextScanned = (TextView) v.findViewById(R.id.text_scanned);
        mTextVir =(TextView) v.findViewById(R.id.viruses);
        count = (TextView) v.findViewById(R.id.tvCount);

        ObjectStore store = new ObjectStore(getActivity());
        List<Virus> viruses = store.getMyObjects();
        if(viruses != null && !viruses.isEmpty()) {
            mTextVir.setVisibility(View.VISIBLE);
            // The wording is singular or plural depending on the number of stored records.
            if(viruses.size() > 1)
                mTextVir.setText(String.format("%d VIRUSES DETECTED!", viruses.size()));
            else
                mTextVir.setText(String.format("%d VIRUS DETECTED!", viruses.size()));
        } else
            mTextVir.setVisibility(View.GONE);

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());

        // The scan time is also refreshed in onResume and onStart, so it shows the latest saved
        // value after returning to this screen.
        mTextScanned.setText(String.format(getString(R.string.last_scan), prefs.getString("LAST_SCAN", "")));
        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (getActivity() != null) {
            try {

                PermissionParser parser = new PermissionParser();
                // The cast requires the parse result to be an ArrayList. If parsing fails,
                // mEntries keeps its previous value, which is null on the first run, and every
                // count then comes out zero.
                mEntries = (ArrayList<PermissionParser.Entry>) parser.parse(getActivity().getResources().openRawResource(R.raw.permission));
            } catch (XmlPullParserException e1) {
                e1.printStackTrace();
            } catch (IOException e1) {
                e1.printStackTrace();
            }

            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
            mTextScanned.setText(String.format(getString(R.string.last_scan), prefs.getString("LAST_SCAN", "")));
            // Uses the same rule as the detail screen: only sets that are missing or empty are
            // reloaded from preferences.
            if(PrivacyThreats.dThreatApps == null || PrivacyThreats.dThreatApps.isEmpty()){
                loadThreats(1);
            }


            if(PrivacyThreats.mThreatApps == null || PrivacyThreats.mThreatApps.isEmpty()){
                loadThreats(2);
            }

            if(PrivacyThreats.lThreatApps == null || PrivacyThreats.lThreatApps.isEmpty()){
                loadThreats(3);
            }

            // The installed packages, with their permissions, are passed to the task as its single
            // argument.
            List<PackageInfo> appinstall = getActivity().getPackageManager().getInstalledPackages(PackageManager.GET_PERMISSIONS);

            mScanTask = new ReScanTask(getActivity());
            mScanTask.execute(appinstall);

        }
    }

    /**
     * Any exception, such as one thrown when the buttons are not bound yet, is ignored.
     */
    public void setStateForAllButtons(boolean state) {
        try {
            mBtnHigh.setEnabled(state);
            mBtnMed.setEnabled(state);
            mBtnLow.setEnabled(state);
        } catch (Exception ignore) {
        }
    }

    private void fillPermsTextFields() {
            try
            {
                // Each level is counted against its own permission list.
                int bad = updateUiByType(PrivacyThreats.Dapps, badPermissions);
                int mad = updateUiByType(PrivacyThreats.Mapps, moderatePermissions);
                int low =updateUiByType(PrivacyThreats.Lapps, lowPermissions);

                if((bad+mad+low)>0)
                {
                    // Enlarges the number before the first space by 1.5 times. For a total of 7,
                    // the text is "7 <found text>" and the span covers 0 to 1.
                    count.setText((bad+mad+low) + " " + getString(R.string.th_found));
                    Spannable span = new SpannableString(count.getText());
                    span.setSpan(new RelativeSizeSpan(1.5f), 0, count.getText().toString().indexOf(" "), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    count.setText(span);
                }

                // A zero leaves that field's earlier text in place.
                if(bad>0) mTextHigh.setText(String.valueOf(bad));
                if(mad>0) mTextMed.setText(String.valueOf(mad));
                if(low>0) mTextLow.setText(String.valueOf(low));

            }
            catch (Exception e)
            {
                e.printStackTrace();
            }

    }

    @Override
    public void onPause() {
        super.onPause();
        // The scan's app lists are shared statics that the threat screens opened from here fill
        // again; cleared so their rows are not counted twice.
        PrivacyThreats.Dapps.clear();
        PrivacyThreats.Mapps.clear();
        PrivacyThreats.Lapps.clear();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Send a screen view.
        if (getActivity() != null) {
            Tracker t = ((PLApplication) getActivity().getApplication()).getDefaultTracker();

            // Set screen name.
            t.setScreenName("View Threats List");

            // Send a screen view.
            t.send(new HitBuilders.ScreenViewBuilder().build());

            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
            mTextScanned.setText(String.format(getString(R.string.last_scan), prefs.getString("LAST_SCAN", "")));
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    private void getItemsForList(Set<String> apps, List<PLThreatItem> newApps) {
        // Null sets or lists are skipped. Lookups go through getActivity(), and a
        // NullPointerException from a detached fragment is printed once per package.
        if(apps != null && newApps != null) {
            for (String pck : apps) {
                try {
                    Integer i = new Integer(3);
                    newApps.add(new PLThreatItem(getActivity().getPackageManager()
                            .getPackageInfo(pck,
                                    PackageManager.GET_PERMISSIONS), i));
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                } catch (NullPointerException npe) {
                    npe.printStackTrace();
                }
            }
        }
    }

    View.OnClickListener listener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // 0 is high, 1 medium and 2 low, sent as the "ID" extra; an unknown view id falls back
            // to 0.
            int i = 0;
            switch (v.getId()) {
                case R.id.button_high:
                    i = 0;
                    break;
                case R.id.button_med:
                    i = 1;
                    break;
                case R.id.button_low:
                    i = 2;
                    break;
            }
            if(getActivity() != null) {
                Intent intent = new Intent(getActivity(), ThreatsPermissionActivity.class);
                intent.putExtra("ID", i);
                startActivity(intent);
            }
        }
    };

    private int updateUiByType(List<PLThreatItem> apps, String[] perm) {
        int count = 0;
        HashMap<String, Integer> permissionCount = new HashMap<>();

        // Apps on this list, or flagged as system apps, are never counted.
        String[] systemApps = PLUtils.getExcludedApps();

        for (PLThreatItem item : apps) {
            if (item.info.requestedPermissions != null && !Arrays.asList(systemApps).contains(item.info.packageName)) {
                ApplicationInfo info = item.info.applicationInfo;
                if((info.flags & ApplicationInfo.FLAG_SYSTEM) != 0) {
                    continue;
                }
                for (String s : item.info.requestedPermissions) {
                    for (int i = 0; i < perm.length; i++) {
                        if (s.equals(perm[i])) {
                            // Each permission is stored once with the value 1, so several apps
                            // requesting it still add only one. Two apps that both ask for a
                            // listed permission give a count of 1.
                            if(permissionCount.containsKey(s)) {
                                break;
                            }
                            permissionCount.put(s, 1);
                            break;
                        }
                    }
                }
            }
        }


        Iterator it = permissionCount.entrySet().iterator();
        while (it.hasNext()) {
            try {
                Map.Entry<String, Integer> pairs = (Map.Entry<String, Integer>) it.next();
                for (PermissionParser.Entry entry : mEntries) {
                    // The key must contain an entry title, and the first matching entry ends the
                    // search. Each entry is removed as it is read, which leaves the map empty when
                    // the loop ends.
                    if (pairs.getKey().contains(entry.title)) {
                        count += pairs.getValue();
                        break;
                    }
                }
                it.remove();
            } catch (Exception e) {
            }
        }
        return count;
    }

    /**
     * Reuses the work of ScanAsyncTask. When it finishes, onPostExecute runs on the UI thread,
     * fills the shared lists and writes the counts; any exception is printed instead of thrown.
     */
    public class ReScanTask extends ScanAsyncTask {

        public ReScanTask(Context cxt){
            super(cxt);
        }

        @Override
        protected void onPostExecute(Void result) {
            try {
                // These lists are appended to, so they rely on onPause having cleared them since
                // the previous scan.
                getItemsForList(PrivacyThreats.dThreatApps, PrivacyThreats.Dapps);
                getItemsForList(PrivacyThreats.mThreatApps, PrivacyThreats.Mapps);
                getItemsForList(PrivacyThreats.lThreatApps, PrivacyThreats.Lapps);

                fillPermsTextFields();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
