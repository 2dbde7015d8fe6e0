/*
 * Supplies the three pages of a swipeable tab pager: position 0 is a ToolsFragment, 1 a
 * MonitorFragment and 2 a ProcessFragment, each built fresh when the pager asks for it.
 */
package com.obrotro.av.app.androidassistant.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.obrotro.av.app.androidassistant.fragment.MonitorFragment;
import com.obrotro.av.app.androidassistant.fragment.ProcessFragment;
import com.obrotro.av.app.androidassistant.fragment.ToolsFragment;

public class TabAdapter extends FragmentStatePagerAdapter {

	public TabAdapter(FragmentManager fm) {
		super(fm);
	}

	@Override
	public Fragment getItem(int index) {
		// Any index outside 0 to 2 leaves this null; getCount keeps the pager inside that range.
		Fragment frag = null;
		if(index ==0 ){
			 frag = new ToolsFragment();
		}
		
		if(index ==1 ){
			 frag = new MonitorFragment();
		}
		
		if(index ==2 ){
			 frag = new ProcessFragment();
		}
		
		return frag;
	}

	@Override
	public int getCount() {
		return 3;
	}

}
