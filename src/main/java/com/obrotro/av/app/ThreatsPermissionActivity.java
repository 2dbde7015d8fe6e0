/*
 * Lists, for one risk tier (high, moderate or low), the permissions that installed flagged apps
 * request, with a count of apps for each permission. onResume refills the shared threat
 * package-name sets from preferences when they are empty. It resolves each name into the shared
 * Dapps/Mapps/Lapps lists and parses the raw permission XML, then builds the adapter and header
 * count for the tier in mId through updateUiByType. onPause empties those shared lists, which
 * keeps the next resume's appends from duplicating entries. Tapping a row opens
 * ThreatsAppsActivity for that permission and tier.
 */
package com.obrotro.av.app;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.SpannableString;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.mobileapptracker.MobileAppTracker;
import com.obrotro.av.app.adapter.PemAdapter;
import com.obrotro.av.app.model.PermissionList;
import com.obrotro.av.app.utils.PLConstants;
import com.obrotro.av.app.utils.PLThreatItem;
import com.obrotro.av.app.utils.PLUtils;
import com.obrotro.av.app.utils.PermissionParser;
import com.obrotro.av.app.utils.PrivacyThreats;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.xmlpull.v1.XmlPullParserException;

public class ThreatsPermissionActivity extends BaseABActivity {
	/**
	 * Parsed from R.raw.permission on every resume and dropped on pause; updateUiByType reads it
	 * to find a title and description for each permission.
	 */
	private ArrayList<PermissionParser.Entry> mEntries;

	/**
	 * The three tier arrays are read once, when the class loads; updateUiByType matches against
	 * the one that fits mId.
	 */
	static final String[] badPermissions = PLUtils.getDangerousPermissions();

	static final String[] moderatePermissions = PLUtils.getModeratePermissions();

	static final String[] lowPermissions = PLUtils.getLowPermissions();

	// Threat level shown (0 high, 1 moderate, 2 low)
	private int mId;

	// List of permissions
	private PermissionList list;

	// Listview for the permissions
	private ListView listView;

	// Counter of permission list items
	private int cnt;

	// Textview that holds the size of malware perms found
	private TextView count, count2;

	/**
	 * Comes from the "ACTIVITY" extra; when true, both Up and Back open DownSellActivity instead
	 * of closing this screen.
	 */
	private boolean mVariantBName;
	
	private int mFragment;

	private MobileAppTracker mobileAppTracker;
	
	// Item click listener for list items
	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {

			// parent.getAdapter() is the adapter that wraps the header, so position already counts
			// the header row; the header was added as non-selectable and never reaches this
			// listener.
			list = (PermissionList) parent.getAdapter().getItem(position);
			Intent i = new Intent(ThreatsPermissionActivity.this, ThreatsAppsActivity.class);

			try {
				i.putExtra("ITEM", list.getTitle());
				// The tier goes on under the same "ID" key this activity itself receives.
				i.putExtra("ID", mId);
				startActivity(i);
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	};

	// Default constructor
	public ThreatsPermissionActivity() {
		super();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Uses the same "ID" key as the launching intent's extra.
		outState.putInt("ID", mId);
	}

	private void restoreState(Bundle savedInstanceState) {
		if (savedInstanceState != null
				&& savedInstanceState.containsKey("ID")) {
			mId = savedInstanceState.getInt("ID");
		}
	}
	/**
	 * Replaces one shared set with the '|'-separated package names stored in preferences: 1 is
	 * high, 2 is moderate, 3 is low, and any other value does nothing. For example, "a.b|c.d"
	 * becomes {"a.b", "c.d"}. An empty stored string gives a set holding one empty name, and
	 * getItemsForList skips it because the lookup fails.
	 */
	protected void loadThreats(int type) {
		String res;
		switch(type){
		case 1:
			res = PLApplication.getStringFromPrefs(PLConstants.H_THREATS);
			// The pipe is escaped because split takes a regular expression.
			PrivacyThreats.dThreatApps = new HashSet<String>(Arrays.asList(res.split("\\|")));
			break;
		case 2:
			res = PLApplication.getStringFromPrefs(PLConstants.M_THREATS);
			PrivacyThreats.mThreatApps = new HashSet<String>(Arrays.asList(res.split("\\|")));
			break;
		case 3:
			res = PLApplication.getStringFromPrefs(PLConstants.L_THREATS);
			PrivacyThreats.lThreatApps = new HashSet<String>(Arrays.asList(res.split("\\|")));
			break;
		}
	
	}
	/**
	 * Runs on every return to the screen, so the lists and adapter are rebuilt from the current
	 * package state each time.
	 */
	@Override
	public void onResume() {
		super.onResume();
		mVariantBName = getIntent().getBooleanExtra("ACTIVITY", false);
		// Load threat type apps if unloaded
		if(PrivacyThreats.dThreatApps == null || PrivacyThreats.dThreatApps.isEmpty())
			loadThreats(1);
		if(PrivacyThreats.mThreatApps == null || PrivacyThreats.mThreatApps.isEmpty())
			loadThreats(2);
		if(PrivacyThreats.lThreatApps == null || PrivacyThreats.lThreatApps.isEmpty())
			loadThreats(3);

		// These calls append to the shared lists and depend on onPause having cleared them.
		getItemsForList(PrivacyThreats.dThreatApps, PrivacyThreats.Dapps);
		getItemsForList(PrivacyThreats.mThreatApps, PrivacyThreats.Mapps);
		getItemsForList(PrivacyThreats.lThreatApps, PrivacyThreats.Lapps);

		try {
			PermissionParser parser = new PermissionParser();
			mEntries = (ArrayList<PermissionParser.Entry>) parser.parse(getResources().openRawResource(R.raw.permission));
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		// All three lists are filled, but only the tier in mId is shown; an mId outside 0 to 2
		// leaves the list without an adapter.
		switch (mId) {
		case 0: {
			// Initialize the adapter for high-risk permissions
			PemAdapter sAdapter = new PemAdapter(this,
					R.layout.list_perms_item, updateUiByType(PrivacyThreats.Dapps,
							badPermissions),0);
			listView.setAdapter(sAdapter);
			// Set the high-risk permission count
			count.setText(String.format(getString(R.string.high_threats), String.valueOf(cnt)));
			break;
		}
		case 1: {
			// Initialize the adapter for medium-risk
			PemAdapter sAdapter = new PemAdapter(this,
					R.layout.list_perms_item,
					updateUiByType(PrivacyThreats.Mapps, moderatePermissions),1);
			listView.setAdapter(sAdapter);
			// Set the med-risk permission count
			count.setText(String.format(getString(R.string.med_treats), String.valueOf(cnt)));
			break;
		}
		case 2: {
			// Initialize the adapter for low-risk permissions
			PemAdapter sAdapter = new PemAdapter(this,
					R.layout.list_perms_item,
					updateUiByType(PrivacyThreats.Lapps, lowPermissions),2);
			listView.setAdapter(sAdapter);
			// Set the low-risk permission count
			count.setText(String.format(getString(R.string.low_treats), String.valueOf(cnt)));
			break;
		}
		}

	}
	/**
	 * Turns each package name into a PackageInfo that includes its requested permissions, and tags
	 * it with the fixed value 3. Names that are not installed throw NameNotFoundException and are
	 * skipped, so uninstalled or empty names never reach the list.
	 */
	private void getItemsForList(Set<String> apps, List<PLThreatItem> newApps) {
		PackageInfo app;
		for (String pck : apps) {
			try {
				app = getPackageManager().getPackageInfo(pck,
						PackageManager.GET_PERMISSIONS);
				newApps.add(new PLThreatItem(app,new Integer(3)));
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
		}
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mobileAppTracker = MobileAppTracker.getInstance();
		// Defaults to tier 0 (high) when the extra is missing.
		mId = getIntent().getIntExtra("ID",0);
		// Load XML
		setContentView(R.layout.fragment_threats_permission);
		listView = (ListView) findViewById(R.id.listView);

		// Add and inflate the header view
		View header = this.getLayoutInflater().inflate(
				R.layout.header_list_perms_item, null, false);
		// Passing false for isSelectable keeps header taps from reaching itemClickListener.
		listView.addHeaderView(header, null, false);

		// Set the header text as a spannable
		count = (TextView) header.findViewById(R.id.tvCount);
		count2 = (TextView) header.findViewById(R.id.tvCount1);
		final SpannableString content = new SpannableString(count2.getText());
		count2.setText(content);

		// Set the item click listener to the listview
		listView.setOnItemClickListener(itemClickListener);

		// Enable the action button
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

	}
	// On start GA tracking
	public void onStart() {
		super.onStart();
		Tracker tracker = ((PLApplication) getApplication()).getDefaultTracker();

		// For any mId outside 0 to 2, the hit goes out with whatever screen name the shared
		// tracker last held.
		switch (mId) {
		case 0: {
			tracker.setScreenName("View High Threats");
			break;
		}
		case 1: {
			tracker.setScreenName("View Moderate Threats");
			break;
		}
		case 2: {
			tracker.setScreenName("View Low Threats");
			break;
		}
		}
		tracker.send(new HitBuilders.ScreenViewBuilder().build());
	}

	// Clean up on pause
	public void onPause() {
		super.onPause();
		// Clearing the shared lists here pairs with the appends in onResume; without it, every
		// resume would add each app again.
		mEntries = null;

		PrivacyThreats.Dapps.clear();
		PrivacyThreats.Mapps.clear();
		PrivacyThreats.Lapps.clear();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem menuItem) {
		switch (menuItem.getItemId()) {
		case android.R.id.home:
		{
			// Up is routed the same way as onBackPressed; super is still called for every item.
			if(mVariantBName) {
				Intent intent = new Intent(this, DownSellActivity.class);
				startActivity(intent);
			} else finish();
			
			
			break;
		}
		default:
			break;
		}
			
		return super.onOptionsItemSelected(menuItem);
	}

	// Call this to update UI according to the permission type being used
	private ArrayList<PermissionList> updateUiByType(List<PLThreatItem> apps, String[] perm) {

		// Counts how many qualifying apps request each permission in perm, skipping apps with no
		// requested permissions, excluded packages and system apps. Each counted permission is
		// then paired with the first parsed entry whose title appears inside the permission name.
		// For example, if two apps request android.permission.CAMERA and an entry's title is
		// "CAMERA", the row reads "(2) CAMERA - desc". A permission with no matching entry adds no
		// row and does not raise cnt. Rows follow HashMap iteration order, which is unspecified.
		HashMap<String, Integer> permissionCount = new HashMap<String, Integer>();
		cnt = 0;
		ArrayList<PermissionList> values = new ArrayList<PermissionList>();
		String[] excludedApps = PLUtils.getExcludedApps();
		for (PLThreatItem app : apps) {

			if (app.info.requestedPermissions != null
					&& !Arrays.asList(excludedApps).contains(app.info.packageName)
					&& (app.info.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
				for (String p : app.info.requestedPermissions) {
					for (String bP : perm) {
						if (p.equals(bP)) {
							if (permissionCount.containsKey(p)) {
								permissionCount.put(p, permissionCount.get(p) + 1);
							} else {
								permissionCount.put(p, 1);
							}
						}
					}

				}
			}
		}
		Iterator<Map.Entry<String, Integer>> it = permissionCount.entrySet().iterator();
		while (it.hasNext()) {
			Map.Entry<String, Integer> pairs = it.next();

			for (PermissionParser.Entry entry : mEntries) {
				// This is a substring test, not equality, and the break keeps one row per
				// permission.
				if (pairs.getKey().contains(entry.title)) {
					PermissionList item = new PermissionList(pairs.getKey(),
							"(" + pairs.getValue() + ") " + entry.title+" - "+entry.desc);
					values.add(item);
					cnt++;
					break;
				}
			}
			it.remove(); // avoids a ConcurrentModificationException
		}

		return values;
	}
	
	@Override
	public void onBackPressed() {
        // When the flag is false, the normal back behaviour closes the activity.
        if (mVariantBName) {
            Intent intent = new Intent(this, DownSellActivity.class);
            startActivity(intent);
        } else super.onBackPressed();
	}
}
