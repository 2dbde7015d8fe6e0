package com.obrotro.av.app;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

/**
 * An alert with a title, a message and an OK button.
 */
public class MyAlertDialogFragment extends DialogFragment {

    /**
     * @param cancelable whether Back or a touch outside closes the alert
     */
    public static MyAlertDialogFragment newInstance(String title, String message, boolean cancelable) {
        MyAlertDialogFragment fragment = new MyAlertDialogFragment();
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putString("message", message);
        args.putBoolean("cancelable", cancelable);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        setCancelable(getArguments().getBoolean("cancelable"));
        return new AlertDialog.Builder(getActivity())
                .setTitle(getArguments().getString("title"))
                .setMessage(getArguments().getString("message"))
                .setPositiveButton(android.R.string.ok, null)
                .create();
    }
}
