/*
 * Shows, for one threat level and optionally one permission, the installed apps that request it,
 * and lets a tap open the system uninstall screen for that app. onCreate reads the level index and
 * permission name from the intent and fills the list header. onResume reloads the shared threat
 * package sets from preferences when they are empty, turns them into PLThreatItem lists and builds
 * the adapter. Each row title is also a key into packages and mDict, which map it back to a
 * package name for the click handler. onPause empties the shared lists, so the next onResume
 * starts from nothing.
 */
package com.obrotro.av.app;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.obrotro.av.app.adapter.PemAppAdapter;
import com.obrotro.av.app.utils.PLConstants;
import com.obrotro.av.app.utils.PLThreatItem;
import com.obrotro.av.app.utils.PermissionParser;
import com.obrotro.av.app.utils.PrivacyThreats;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.xmlpull.v1.XmlPullParserException;

public class ThreatsAppsActivity extends BaseABActivity {

    private TextView mThreatsNameTextView;
    private TextView count;
    private TextView mPermNameTextView;
    private TextView mPermDescTextView;
    private ListView listView;
    /**
     * Threat level index from the "ID" extra, defaulting to 0: 0 is high, 1 medium and 2 low; any
     * other value leaves the list without an adapter.
     */
    private int mId;
    /**
     * Title-to-package map handed to the adapter; fillAdapter recreates it before updateUiByType
     * writes to it.
     */
    private HashMap<String, String> mDict;
    /**
     * This pair Name-Package
     */
    private Map<String,String> packages;
    /**
     * Permission text parsed from the "ITEM" extra; when null, every app of the level that
     * requests at least one permission gets a row.
     */
    private String mItem;
    PemAppAdapter mAdapter;


    /**
     * Reads one preference string of package names joined by '|' and replaces the matching shared
     * set. Type 1 is high, 2 medium and 3 low; other values do nothing. For example "a.b|c.d"
     * gives the set {a.b, c.d}.
     */
    protected void loadThreats(int type) {
        String res;
        switch (type) {
            case 1:
                res = PLApplication
                        .getStringFromPrefs(PLConstants.H_THREATS);
                PrivacyThreats.dThreatApps = new HashSet(Arrays.asList(res
                        .split("\\|")));
                break;
            case 2:
                res = PLApplication
                        .getStringFromPrefs(PLConstants.M_THREATS);
                PrivacyThreats.mThreatApps = new HashSet(Arrays.asList(res
                        .split("\\|")));
                break;
            case 3:
                res = PLApplication
                        .getStringFromPrefs(PLConstants.L_THREATS);
                PrivacyThreats.lThreatApps = new HashSet(Arrays.asList(res
                        .split("\\|")));
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d("ThreatsAppsFragment", "start fill lists");
        // A set is reloaded only when it is missing or empty, so values already held in the
        // process are kept.
        if (PrivacyThreats.dThreatApps == null || PrivacyThreats.dThreatApps.isEmpty()) {
            loadThreats(1);
        }

        if (PrivacyThreats.mThreatApps == null || PrivacyThreats.mThreatApps.isEmpty()) {
            loadThreats(2);
        }

        if (PrivacyThreats.lThreatApps == null || PrivacyThreats.lThreatApps.isEmpty()) {
            loadThreats(3);
        }
        Log.d("ThreatsAppsFragment", String.valueOf(PrivacyThreats.dThreatApps.size()));
        // These calls append to the shared lists, so they rely on onPause having emptied them;
        // otherwise each app would be looked up and wrapped again.
        getItemsForList(PrivacyThreats.dThreatApps, PrivacyThreats.Dapps);
        getItemsForList(PrivacyThreats.mThreatApps, PrivacyThreats.Mapps);
        getItemsForList(PrivacyThreats.lThreatApps, PrivacyThreats.Lapps);

        fillAdapter();
    }

    /**
     * Fill Apps Adapter by type on UI
     */
    private void fillAdapter() {
        // A fresh map is needed before updateUiByType runs, because that call fills it while it
        // builds the row titles.
        mDict = new HashMap<String, String>();
        switch (mId) {
            case 0:
                mAdapter = new PemAppAdapter(this, R.layout.list_perms_app_item,
                        updateUiByType(PrivacyThreats.Dapps), mDict);
                mThreatsNameTextView.setText(getString(R.string.high_threat));

                listView.setAdapter(mAdapter);
                break;
            case 1:
                mAdapter = new PemAppAdapter(this, R.layout.list_perms_app_item,
                        updateUiByType(PrivacyThreats.Mapps), mDict);
                listView.setAdapter(mAdapter);
                mThreatsNameTextView.setText(getString(R.string.med_treat));

                break;
            case 2:
                mAdapter = new PemAppAdapter(this, R.layout.list_perms_app_item,
                        updateUiByType(PrivacyThreats.Lapps), mDict);
                mThreatsNameTextView.setText(getString(R.string.low_treat));
                listView.setAdapter(mAdapter);
                break;
        }
    }

  /**
   * Parses the raw permission XML and, when mItem equals an entry title exactly, shows the
   * underlined title and its short description in the header, stopping at the first match. With no
   * match or a null mItem, the header keeps its layout text; parse errors are only printed.
   */
  private  void fillHeader()
    {
        try {
            PermissionParser parser = new PermissionParser();
            ArrayList<PermissionParser.Entry> entries = (ArrayList<PermissionParser.Entry>) parser.parse(getResources().openRawResource(R.raw.permission));

            for (PermissionParser.Entry entry : entries) {

                if(mItem!=null&&entry.title.equals(mItem))
                {
                    SpannableString content = new SpannableString(entry.title);
                    content.setSpan(new UnderlineSpan(), 0, entry.title.length(), 0);
                    count.setText(content);
                    mPermDescTextView.setText(entry.short_desc);
                    break;
                }
            }

        } catch (XmlPullParserException e1) {
            e1.printStackTrace();
        } catch (IOException e1) {
            e1.printStackTrace();
        }
    }

    /**
     * Collect the uninstall entries of apps requesting the selected permission
     *
     * @param apps apps of the chosen threat type
     */
    private ArrayList<String> updateUiByType(List<PLThreatItem> apps) {
        // A set, so an app matching several permissions, or reached once per permission when mItem
        // is null, yields a single row.
        Set<String> values = new HashSet<String>();
        packages=new HashMap<String,String>();

        for (PLThreatItem item : apps) {
            if (item.info.requestedPermissions != null) {
                for (String s : item.info.requestedPermissions) {

                    if(mItem!=null)
                    {
                        // Substring match, unlike the exact match in fillHeader: mItem "CAMERA"
                        // matches "android.permission.CAMERA".
                        if (s.contains(mItem)) {

                            SpannableString content = new SpannableString(s);
                            content.setSpan(new UnderlineSpan(), 0, s.length(),
                                    0);

                            // The header ends up showing the last matching permission string seen.
                            mPermNameTextView.setText(content);


                            final PackageManager pm = getPackageManager();
                            ApplicationInfo ai;
                            try {
                                ai = pm.getApplicationInfo(
                                        item.info.packageName, 0);
                            } catch (PackageManager.NameNotFoundException e) {
                                // An app that cannot be found is labelled "(unknown)" but keeps
                                // its package name.
                                ai = null;
                            }
                            final String applicationName = (String) (ai != null ? pm
                                    .getApplicationLabel(ai) : "(unknown)");
                            // The row title is "<label> - <uninstall text>". Apps with the same
                            // title share one entry in the set and in both maps, and each map
                            // keeps the package put last.
                            values.add(String.format("%s - %s", applicationName,
                                    getString(R.string.uninstall_app)));
                            packages.put(String.format("%s - %s", applicationName,
                                    getString(R.string.uninstall_app)), item.info.packageName);

                            mDict.put(String.format("%s - %s", applicationName,
                                    getString(R.string.uninstall_app)), item.info.packageName);
                        }
                    }
                    else
                    {
                        SpannableString content = new SpannableString(s);
                        content.setSpan(new UnderlineSpan(), 0, s.length(),
                                0);

                        mPermNameTextView.setText("All Permissions");


                        final PackageManager pm = getPackageManager();
                        ApplicationInfo ai;
                        try {
                            ai = pm.getApplicationInfo(
                                    item.info.packageName, 0);
                        } catch (PackageManager.NameNotFoundException e) {
                            ai = null;
                        }
                        final String applicationName = (String) (ai != null ? pm
                                .getApplicationLabel(ai) : "(unknown)");
                        values.add(String.format("%s - %s", applicationName,
                                getString(R.string.uninstall_app)));
                        packages.put(String.format("%s - %s", applicationName,
                                getString(R.string.uninstall_app)), item.info.packageName);

                        mDict.put(String.format("%s - %s", applicationName,
                                getString(R.string.uninstall_app)), item.info.packageName);
                    }

                }
            }
        }
        // The HashSet gives the rows no particular order.
        return new ArrayList<String>(values);

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mId = getIntent().getIntExtra("ID", 0);
        String item=getIntent().getStringExtra("ITEM");
        if(item!=null){
            // Takes the text from after the first space up to two characters before the first '-'.
            // For "3 CAMERA - x", that is substring(2, 8), which gives "CAMERA". The extra needs a
            // space followed later by a '-'.
            mItem=item.substring(item.indexOf(" ")+1,item.indexOf("-")-1);
        }

        setContentView(R.layout.fragment_threats_apps);

        listView = (ListView) findViewById(R.id.listView);

        View header = getLayoutInflater().inflate(
                R.layout.header_list_perms_app_item, null, false);
        // The header is added before any adapter is set, since fillAdapter runs later in onResume;
        // passing false keeps the header row from being selectable.
        listView.addHeaderView(header, null, false);
        count = (TextView) header.findViewById(R.id.tvCount);
        mPermNameTextView = (TextView) header
                .findViewById(R.id.tv_perm_name);
        mPermDescTextView = (TextView) header
                .findViewById(R.id.tv_perm_desc);
         TextView mAppsPermDescTextView = (TextView) header
                .findViewById(R.id.tv_apps_perm_desc);

        mThreatsNameTextView = (TextView) header
                .findViewById(R.id.tvThreatName);
        // Runs only after count and mPermDescTextView are bound, because it writes to both.
        fillHeader();

        listView.setOnItemClickListener(itemClickListener);

        this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Get tracker.
        Tracker t = ((PLApplication) this.getApplication()).getDefaultTracker();

        // Set screen name.
        t.setScreenName("App Threat Details");

        // Send a screen view.
        t.send(new HitBuilders.ScreenViewBuilder().build());
    }

    @Override
    public void onPause() {
        super.onPause();
        // Empties the shared lists that onResume filled, so returning to this screen rebuilds them
        // once instead of appending to them.
        PrivacyThreats.Dapps.clear();
        PrivacyThreats.Mapps.clear();
        PrivacyThreats.Lapps.clear();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {

            case android.R.id.home: {
                finish();
                break;
            }
        }
        // Home finishes the activity, and the superclass still receives the item afterwards.
        return super.onOptionsItemSelected(item);
    }


    /**
     * List of Installed apps for adapter
     *
     * @param apps    set of packages whith permissions
     * @param newApps modified list of OUR package model
     */
    private void getItemsForList(Set<String> apps, List<PLThreatItem> newApps) {
        // Looks up each package together with its requested permissions and wraps it with the
        // fixed value 3. Packages that are no longer installed are printed and skipped, so the
        // list can be shorter than the set.
        for (String pck : apps) {
            try {
                Integer i = new Integer(3);
                newApps.add(new PLThreatItem(getPackageManager()
                        .getPackageInfo(pck,
                                PackageManager.GET_PERMISSIONS), i));

            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * With a header present, ListView wraps the adapter, so getItem(position) already accounts for
     * the header row. The title is then mapped back to its package through packages.
     */
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long rowId) {
            String title=(String)adapterView.getAdapter().getItem(position);
            String packageName = packages.get(title);
            // Builds a "package:<name>" URI and starts the system uninstall action (ACTION_DELETE)
            // for it.
            Uri packageURI = Uri.parse(String.format("package:%s", packageName));
            Intent uninstallIntent =
                    new Intent(Intent.ACTION_DELETE, packageURI);
            startActivity(uninstallIntent);
        }
    };
}
