/*
 * Hosts a five-page ViewPager of BatteryStateConsumeFragment pages under a tab strip and logs a
 * screen view when the view is built. Each page is a new fragment told what to show by an integer
 * state argument, while getPageTitle supplies its tab label.
 */
package com.obrotro.av.app;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.PagerTabStrip;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

public class MonitorFragment extends Fragment {
	ViewPager mPager;
	MyAdapter mAdapter;
	private PagerTabStrip mPagerStrip;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_monitor,
				container, false);
		
		// Analytics:
		Tracker t = ((PLApplication) getActivity().getApplication())
				.getDefaultTracker();
		t.setScreenName("30 Day Trial Prompt");
		t.send(new HitBuilders.ScreenViewBuilder().build());

		// Uses the child fragment manager because the pages live inside this fragment rather than
		// in the activity.
		mAdapter = new MyAdapter(getChildFragmentManager());
		mPagerStrip = (PagerTabStrip) v
				.findViewById(R.id.pager_tab_strip);
		mPagerStrip.setTabIndicatorColor(getResources().getColor(R.color.cleantheme_color));

		mPager = (ViewPager) v.findViewById(R.id.pager);

		mPager.setAdapter(mAdapter);
		mAdapter.notifyDataSetChanged();

		return v;
	}

	public class MyAdapter extends FragmentPagerAdapter {
		public MyAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public int getCount() {
			// Must match the cases in getItem and getPageTitle. Any position past 4 would get an
			// empty argument bundle and the fallback title.
			return 5;
		}

		@Override
		public android.support.v4.app.Fragment getItem(int position) {
			BatteryStateConsumeFragment frag = new BatteryStateConsumeFragment();
			Bundle args = new Bundle();
			// Page order differs from state values: position 0 is state 6, 1 is 1, 2 is 2, 3 is 5
			// and 4 is 0. For example, the CPU states tab at position 3 gets state 5.
			switch (position) {
			case 0:
				args.putInt("state", 6);
				break;
			case 1:
				args.putInt("state", 1);
				break;
			case 2:
				args.putInt("state", 2);
				break;
			case 3:
				args.putInt("state", 5);
				break;
			case 4:
				args.putInt("state", 0);
				break;
			default:
				break;
			}
			frag.setArguments(args);
			return frag;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			String string;
			switch (position) {

			case 0:
				string = getString(R.string.title_proccess);
				break;
			case 1:
				string = getString(R.string.title_kernel_wakelock);
				break;
			case 2:
				string = getString(R.string.title_partial_wakelocks);
				break;
			case 3:
				string = getString(R.string.title_cpu_states);
				break;
			case 4:
				string = getString(R.string.title_other);
				break;
			default:
				string = getString(R.string.title_apps);
				break;
			}
			return string;
		}
	}

}
