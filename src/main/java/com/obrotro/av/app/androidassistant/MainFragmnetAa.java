/*
 * Fragment form of the main screen's tab and pager pairing, using the host activity's platform
 * ActionBar. When its view is created it replaces any existing tabs with three new ones and
 * switches the bar to tab navigation. Page swipes select the matching tab, and tab selections move
 * the pager. When the view is destroyed it returns the bar to standard navigation, so the host
 * does not keep showing tabs.
 */
package com.obrotro.av.app.androidassistant;

import android.app.ActionBar;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;

import com.obrotro.av.app.R;
import com.obrotro.av.app.androidassistant.adapter.TabAdapter;

public class MainFragmnetAa extends Fragment implements ActionBar.TabListener {
	private ViewPager pager;
	private ActionBar bar;
	private TabAdapter adapter;
	private String tag;
	private Menu menu;


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View llLayout = inflater.inflate(R.layout.activity_main, container, false);
		pager = (ViewPager) llLayout.findViewById(R.id.pager);
		// The pages come from the fragment manager that also holds this fragment.
		adapter = new TabAdapter(getFragmentManager());
		pager.setAdapter(adapter);
		FragmentActivity act = getActivity();
		bar = act.getActionBar();
		// Clearing first keeps a recreated view from stacking a second set of three tabs on the
		// shared bar.
		bar.removeAllTabs();
		bar.addTab(bar.newTab().setText("Tools").setTabListener(this));
		bar.addTab(bar.newTab().setText("Monitoring").setTabListener(this));
		bar.addTab(bar.newTab().setText("Processes").setTabListener(this));
		bar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
		
		pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int pos) {
				// Keeps the selected tab equal to the visible page index.
				bar.setSelectedNavigationItem(pos);

			}

			@Override
			public void onPageScrolled(int pos, float arg1, int arg2) {

			}

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}
		});
		return llLayout;

	}

	@Override
	public void onDestroy() {
		Log.v(tag, "onDestroy");
		super.onDestroy();
	}

	@Override
	public void onDestroyView() {
		Log.v(tag, "onDestroyView");
		try {
			// Any exception during the reset, such as a missing action bar, is logged so the view
			// teardown still completes.
			getActivity().getActionBar().setNavigationMode(
					ActionBar.NAVIGATION_MODE_STANDARD);

		} catch (Exception e) {
			Log.e(tag, "Caugt except: " + e.getMessage());
		}
		// The superclass teardown runs only after the navigation mode has been reset.
		super.onDestroyView();
	}

	@Override
	public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {

	}

	@Override
	public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
		// Moves the pager to the page whose index matches the tab.
		pager.setCurrentItem(tab.getPosition(), true);

	}

	@Override
	public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {

	}
}
