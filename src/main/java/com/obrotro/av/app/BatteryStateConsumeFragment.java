/*
 * Shows one list of battery-usage statistics, where a single integer picks both the loader id and
 * the StatsProvider query that fills the list. onCreateView reports a screen view to the analytics
 * tracker, reads that integer from the "state" argument and finds the list and progress bar.
 * onResume then starts or reattaches the loader under that id. The loader's background work
 * returns the chosen list, and onLoadFinished wraps it in a StatsAdapter, hides the progress bar
 * and reveals the list. The integer is saved with the instance state, so a recreated fragment asks
 * for the same statistics.
 */
package com.obrotro.av.app;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.asksven.android.common.privateapiproxies.StatElement;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.obrotro.av.app.adapter.ArrayListAsyncLoader;
import com.obrotro.av.app.adapter.StatsAdapter;
import com.obrotro.av.app.data.StatsProvider;

import java.util.ArrayList;

public class BatteryStateConsumeFragment extends Fragment implements LoaderManager.LoaderCallbacks<ArrayList<StatElement>> {
    private int mState = 0;         // Id of the loader, selects which statistics are shown
    private ListView list;
    private StatsAdapter statsListViewAdapter;
    private ProgressBar progress;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Obtain the shared Tracker instance.
        PLApplication application = (PLApplication) getActivity().getApplication();
        Tracker mTracker = application.getDefaultTracker();
        mTracker.setScreenName("Battery State Fragment");
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
        View v = inflater.inflate(R.layout.fragment_battery_state, container, false);
        try {
            // Bundle.getInt returns 0 when the key is absent. If there is no argument Bundle at
            // all, getArguments() returns null and the call throws, so the catch also falls back
            // to id 0.
            mState = getArguments().getInt("state");
        }
        catch (Exception ex) {
            mState = 0;
        }
        list = (ListView) v.findViewById(R.id.listView);
        progress = (ProgressBar) v.findViewById(R.id.progressBar);

        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (savedInstanceState != null) {
            // onActivityCreated runs after onCreateView, so a saved value overrides the one just
            // read from the arguments.
            mState = savedInstanceState.getInt("mState");

        }
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        savedInstanceState.putInt("mState", mState);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The activity's loader manager is used, so the id is shared across that activity.
        // initLoader reuses a loader that already exists under this id and hands back its last
        // result rather than starting a new load.
        if (getActivity() != null)
            getActivity().getSupportLoaderManager().initLoader(mState, null, this);
    }

   @Override
   public Loader<ArrayList<StatElement>> onCreateLoader(final int id, Bundle args) {
        // The id parameter is final so that this anonymous loader can capture it and choose its
        // query on the background thread.
        return new ArrayListAsyncLoader<StatElement>(getActivity()) {
            @Override
            public ArrayList<StatElement> loadInBackground() {
                ArrayList<StatElement> result = null;

                StatsProvider sp = StatsProvider.getInstance(getContext());
                // Only ids 0, 1, 2, 5 and 6 have a query. Ids 3, 4 and any other value fall to
                // default and return null. A query that throws has its stack trace printed and
                // also leaves result null.
                switch (id) {
                    case 0:
                        try {
                            result = sp.getCurrentOtherUsageStatList(true, false, false);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                        break;
                    case 1:
                        try {
                            result = sp.getCurrentNativeKernelWakelockStatList(false, 0, 0);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                        break;
                    case 2:
                        try {
                            result = sp.getCurrentWakelockStatList(false, 0, 0);

                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                        break;
                    case 5:
                        try {
                            result = sp.getCurrentCpuStateList(false);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                        break;
                    case 6:
                        try {
                            result = sp.getCurrentProcessStatList(false, 0);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                        break;
                    default:
                        break;
                }

                return result;
            }
        };
    }

    @Override
    public void onLoadFinished(Loader<ArrayList<StatElement>> objectLoader, ArrayList<StatElement> stats) {
        // stats is null when the id had no query or the query threw; it is passed to StatsAdapter
        // as is.
        statsListViewAdapter = new StatsAdapter(getActivity(), stats);
        list.setAdapter(statsListViewAdapter);
        progress.setVisibility(View.GONE);
        list.setVisibility(View.VISIBLE);
    }

    /**
     * Nothing is released here, so the list keeps the adapter built from the last delivered
     * result.
     */
    @Override
    public void onLoaderReset(Loader<ArrayList<StatElement>> stats) {

    }


}
