/*
 * Shows a non-cancelable PIN prompt for a locked app. The activity copies the expected PIN and the
 * package name from its launching intent into PinDialogFragment's arguments. A correct PIN marks
 * that package's entry in the stored app-lock list as activated, saves the list, moves the task to
 * the back and finishes. Cancel instead sends the user to the home screen and finishes.
 */
package com.obrotro.av.app;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.obrotro.av.app.activities.BaseActivity;
import com.obrotro.av.app.model.AppsLockingSettings;
import com.obrotro.av.app.utils.JSONPreferenceHelper;

import java.util.ArrayList;

public class LockActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		 setContentView(R.layout.activity_lock);
		 long pin = getIntent().getLongExtra("PIN", 0);
		 String packageName = getIntent().getStringExtra("PACKAGE_NAME");
		 PinDialogFragment dialog = new PinDialogFragment();
			Bundle b = new Bundle();
			b.putString("title", "Type Pin code!");
			b.putString("package", packageName);
			b.putLong("pin", pin);
			dialog.setArguments(b);
			dialog.setCancelable(false);
			// The dialog is shown only on first creation, because after a rotation the fragment
			// manager restores the dialog it already holds and showing it again would stack a
			// second one.
			if (savedInstanceState == null)
				dialog.show(getSupportFragmentManager(), "DIALOG_SCAN");
		 
	}
	@SuppressLint("ValidFragment") 
	public static class PinDialogFragment extends DialogFragment {
		private View.OnClickListener cancelClickListener = new View.OnClickListener() {
			@Override
	        public void onClick(View v) {
	        	backToLaunchScreen();
	        }
		};
		private View.OnClickListener okClickListener = new View.OnClickListener() {
			@Override
	        public void onClick(View v) {
	        	// Checks run in order: empty, then under four characters, then a match. For
	        	// example, 123 is too short, and 1234 against a stored 1234 is accepted.
	        	if (TextUtils.isEmpty(pin.getText().toString())) {
	    			error.setVisibility(View.VISIBLE);
	    			error.setText("Pins is empty!");
	    		} else if (!TextUtils.isEmpty(pin.getText().toString())
	    				&& pin.getText().length() < 4) {
	    			error.setVisibility(View.VISIBLE);
	    			error.setText("Pins is too short!");
	    		} else if (pin.getText().length() < 19 && mPin == Long.valueOf(pin.getText().toString()) ){
	    			error.setVisibility(View.GONE);
	    			PLApplication.getStringFromPrefs("APP_LOCK_JSON");
	    			// The list is loaded, changed and saved back whole, and only the first entry
	    			// whose package name matches case-insensitively is activated.
	    			ArrayList<AppsLockingSettings> mTempSett = JSONPreferenceHelper.loadJsonFromPrefs();
	    			for (AppsLockingSettings sett : mTempSett) {
						if (sett.getPackageName().equalsIgnoreCase(mPackageName) ){
							sett.setActivated(true);
							break;
						}
					}
	    			JSONPreferenceHelper.saveJsonToPrefs(mTempSett);
					getActivity().moveTaskToBack(true);
	    			dismiss();
	    			getActivity().finish();
	    		} else {
	    			error.setVisibility(View.VISIBLE);
	    			error.setText("Pin is wrong!");
	    		}
	          
	        }
		};
		private TextView error;
		private long mPin;
		private EditText pin;
		private EditText repin;
		private String mPackageName;
		/**
		 * Starts the home screen as a new task and finishes the lock activity, so the user lands
		 * on home with the PIN screen gone.
		 */
		private void backToLaunchScreen() {

			Intent homeIntent = new Intent(Intent.ACTION_MAIN);
			homeIntent.addCategory(Intent.CATEGORY_HOME);
			homeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(homeIntent);
			getActivity().finish();
		}
		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			String title = getArguments().getString("title");
			getArguments().getString("msg");
			mPin = getArguments().getLong("pin");
			mPackageName = getArguments().getString("package");
			
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			LayoutInflater inflater = getActivity().getLayoutInflater();
			View view = inflater.inflate(R.layout.dialog_pin, null);
			pin = (EditText) view.findViewById(R.id.edit_pin);
			repin = (EditText) view.findViewById(R.id.edit_re_pin);
			// The shared pin layout's confirmation field is hidden, so only one entry is checked
			// here.
			repin.setVisibility(View.GONE);
			error = (TextView)view.findViewById(R.id.error_textView);
			Button btnOk = (Button)view.findViewById(R.id.button_ok);
			Button btnCancel = (Button)view.findViewById(R.id.button_cancel);
			btnOk.setOnClickListener(okClickListener);
			btnCancel.setOnClickListener(cancelClickListener);
			pin.setRawInputType(Configuration.KEYBOARD_12KEY);
			repin.setRawInputType(Configuration.KEYBOARD_12KEY);
			//Analytics:
			Tracker t = ((PLApplication)getActivity().getApplication()).getDefaultTracker();
	        t.setScreenName("Lock Application");
	        t.send(new HitBuilders.ScreenViewBuilder().build());
			builder.setView(view).setTitle(title);

			return builder.create();
		}
	}
}
