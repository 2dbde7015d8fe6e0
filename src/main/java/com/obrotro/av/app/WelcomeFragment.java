package com.obrotro.av.app;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * One welcome page: its text and a continue button that reports the page's class name to the
 * hosting ContinueButtonCallback.
 */
abstract class WelcomeFragment extends Fragment {

    /**
     * @return the string resource shown on this page
     */
    abstract int getTextId();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_welcome, container, false);
        ((TextView) view.findViewById(R.id.welcomeText)).setText(getTextId());
        view.findViewById(R.id.continueButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((ContinueButtonCallback) getActivity()).click(WelcomeFragment.this.getClass().getSimpleName());
            }
        });
        return view;
    }
}
