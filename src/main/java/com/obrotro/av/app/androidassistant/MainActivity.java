/*
 * Main screen: three action bar tabs are bound to the pages of a ViewPager filled by TabAdapter. A
 * tab selection moves the pager, and a page swipe selects the matching tab, so tab index and page
 * index stay equal. An interstitial ad is requested when the activity is created and shown as soon
 * as it finishes loading.
 */
package com.obrotro.av.app.androidassistant;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.Window;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.obrotro.av.app.R;
import com.obrotro.av.app.androidassistant.adapter.TabAdapter;

public class MainActivity extends ActionBarActivity implements ActionBar.TabListener {
	private ViewPager pager;
	private ActionBar bar;
	private TabAdapter adapter;
	private InterstitialAd fullScreenAd;
	private AdRequest fullScreenRequest;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, or Android throws an
		// AndroidRuntimeException.
		supportRequestWindowFeature(Window.FEATURE_ACTION_BAR);
		supportRequestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);

		setContentView(R.layout.activity_main);
		pager = (ViewPager) findViewById(R.id.pager);
		adapter = new TabAdapter(getSupportFragmentManager());
		pager.setAdapter(adapter);
		bar = getSupportActionBar();
		bar.setDisplayHomeAsUpEnabled(false);
		
		// Tab order must match TabAdapter's page order, because positions are passed unchanged in
		// both directions.
		bar.addTab(bar.newTab().setText("Tools").setTabListener(this));
		bar.addTab(bar.newTab().setText("Monitoring").setTabListener(this));
		bar.addTab(bar.newTab().setText("Processes").setTabListener(this));
		
		bar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);

		pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int pos) {
				// Selecting the tab fires onTabSelected, which sets the pager to the page it is
				// already on, so the sync does not loop.
				bar.setSelectedNavigationItem(pos);

			}

			@Override
			public void onPageScrolled(int pos, float arg1, int arg2) {

			}

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}
		});

		fullScreenAd = new InterstitialAd(this);
		fullScreenAd.setAdUnitId(getResources().getString(R.string.interestritial_id));
		fullScreenRequest = new AdRequest.Builder().build();
		// A single request is made per onCreate, so a recreated activity loads and shows another
		// ad.
		fullScreenAd.loadAd(fullScreenRequest);
		fullScreenAd.setAdListener(new AdListener() {
		
			@Override
			public void onAdLoaded() {
				// The ad is shown the moment it loads, whatever the user is doing on screen at
				// that point.
				fullScreenAd.show();
			}
		
		});

	}

	@Override
	public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {

	}

	@Override
	public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
		// Animates to the page whose index equals the tab position.
		pager.setCurrentItem(tab.getPosition(), true);
	}

	@Override
	public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {

	}

}
