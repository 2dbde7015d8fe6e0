package com.obrotro.av.app.adapter;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;

import java.util.ArrayList;

/**
 * Loads a list in the background; subclasses say how in loadInBackground. The last list is kept and
 * handed out again when the loader restarts.
 */
public abstract class ArrayListAsyncLoader<T> extends AsyncTaskLoader<ArrayList<T>> {

	private ArrayList<T> mData;

	public ArrayListAsyncLoader(Context context) {
		super(context);
	}

	@Override
	protected void onStartLoading() {
		if (mData != null)
			deliverResult(mData);
		else
			forceLoad();
	}

	@Override
	public void deliverResult(ArrayList<T> data) {
		mData = data;
		super.deliverResult(data);
	}
}
