/*
 * Shows the viruses saved in ObjectStore, under a header that gives their count. onCreateView
 * sends a screen view and adds a non-selectable header with singular or plural wording. onResume
 * reads the store again and replaces the adapter, so the list follows the store, while the header
 * count is computed only when the view is created.
 */
package com.obrotro.av.app;

import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.obrotro.av.app.adapter.VirusesAdapter;
import com.obrotro.av.app.model.Virus;
import com.obrotro.av.app.utils.ObjectStore;

import java.util.ArrayList;
import java.util.List;

public class VirusesFragment extends ListFragment {

	public VirusesFragment() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_viruses, container,
				false);
		
		Tracker tracker = ((PLApplication)getActivity().getApplication()).getDefaultTracker();
		tracker.setScreenName("View Viruses");
		tracker.send(new HitBuilders.ScreenViewBuilder().build());
		
		ListView listView = (ListView)rootView.findViewById(android.R.id.list);
		
		View header = getActivity().getLayoutInflater().inflate(R.layout.header_viruses, null, false);
		listView.addHeaderView(header, null, false);
		
		TextView text = (TextView)header.findViewById(R.id.text_viruses_header);
		ObjectStore store = new ObjectStore(this.getActivity());
		List<Virus> list = store.getMyObjects();
		// A null or empty list leaves the header's layout text unchanged. A size of 1 gives "1
		// Possible Virus Detected", and 3 gives "3 Possible Viruses Detected".
		if(list != null && !list.isEmpty()) {
			if(list.size() > 1) text.setText(String.format("%d Possible Viruses Detected",list.size()));
			else text.setText(String.format("%d Possible Virus Detected",list.size()));
		}

		return rootView;
	}

	@Override
	public void onResume() {
		super.onResume();

		fillAdapter();
	}

	private void fillAdapter() {
		ObjectStore store = new ObjectStore(this.getActivity());
		List<Virus> list = store.getMyObjects();

		// The cast requires the store to return an ArrayList, or null.
		VirusesAdapter adapter = new VirusesAdapter(getActivity(),
				R.layout.list_item_viruses, (ArrayList<Virus>) list);
		setListAdapter(adapter);
	}
}
