/*
 * Shows the find-my-phone screen. onCreateView inflates the layout and wires one button to a
 * device-manager web page and another to the system security settings, then logs a screen view
 * with the analytics tracker. onActivityCreated groups setting ids into a general list and an
 * email list, wraps each in a SettingsAdapter, and adds the general one as an upper-cased section
 * of a SeparatedListAdapter. SettingsAdapter turns each Id into a row and writes check-box changes
 * straight to the default shared preferences, keyed by the Id's enum name. MyAlertDialogFragment
 * edits one string preference under the same kind of key.
 */
package com.obrotro.av.app;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.obrotro.av.app.adapter.SeparatedListAdapter;

import java.util.ArrayList;

public class FindMyPhoneFragment extends Fragment {

	private static Id currentId;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Order in this list is the row order, since SettingsAdapter maps a position straight to a
		// list index.
		ArrayList<Id> prefsGeneral = new ArrayList<Id>();
		prefsGeneral.add(Id.ID_ACTIVE_SERVICE);
		prefsGeneral.add(Id.ID_SECRET_TEXT);
		prefsGeneral.add(Id.ID_PLAY_ALERT);
		SettingsAdapter generalSettingsAdapter=new SettingsAdapter(getActivity(), prefsGeneral);
		ArrayList<Id> prefsEmail = new ArrayList<Id>();
		prefsEmail.add(Id.ID_EMAIL_TRIGGER);
		prefsEmail.add(Id.ID_EMAIL_ON_SMS);
		prefsEmail.add(Id.ID_EMAIL_PREFIX);
		prefsEmail.add(Id.ID_GMAIL_USER);
		prefsEmail.add(Id.ID_GMAIL_PASS);
		
		new SettingsAdapter(getActivity(), prefsEmail);

		SeparatedListAdapter adapter=new SeparatedListAdapter(getActivity());

		// The section header is the localized title in upper case, so a title of General settings
		// shows as GENERAL SETTINGS.
		adapter.addSection(
				getString(R.string.title_general_settings).toUpperCase(),
				generalSettingsAdapter);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// attachToRoot is false because the fragment framework adds the returned view to the
		// container itself.
		View v = inflater.inflate(R.layout.fragment_find_my_phone,
				container, false);
		Button deviceManagerButton=(Button)v.findViewById(R.id.buttonADM);
		deviceManagerButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				// Opens the device-manager web page in whichever app handles ACTION_VIEW for an
				// http URI.
				Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.google.com/android/devicemanager"));
				startActivity(browserIntent);		
			}
		});
		
		Button adminSettingsButton=(Button)v.findViewById(R.id.buttonAdminSettings);
		adminSettingsButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Opens the platform's security settings screen through the hosting activity.
				getActivity().startActivity(new Intent(
						Settings.ACTION_SECURITY_SETTINGS));
			}
		});
		//Analytics:
		Tracker t = ((PLApplication)getActivity().getApplication()).getDefaultTracker();
        t.setScreenName("Find My Phone");
        t.send(new HitBuilders.ScreenViewBuilder().build());
		return v;
	}
	
	/**
	 * Adapts a fixed list of Id values into preference rows. getView picks each row's layout and
	 * texts from its Id, and the list passed in is read on every call.
	 */
	private class SettingsAdapter extends BaseAdapter{
		
		private final LayoutInflater lInflater;
		private final ArrayList<Id> objects;
		private final Context ctx;

		public SettingsAdapter(Context context, ArrayList<Id> settings) {
			super();
			this.ctx=context;
			this.objects=settings;
			lInflater = (LayoutInflater) context
		            .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() {
			return objects.size();
		}

		@Override
		public Object getItem(int position) {
			return objects.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Positions double as ids, because the rows have no stable ids of their own.
			return position;
		}

		/**
		 * One listener is shared by every check box, and the Id stored as the button's tag tells
		 * it which preference to write. commit() writes synchronously, so the value is saved
		 * before the callback returns.
		 */
		private CompoundButton.OnCheckedChangeListener checkedChangeListener=new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				SharedPreferences prefs = 
						PreferenceManager.getDefaultSharedPreferences(ctx);
				Id settings=(Id)buttonView.getTag();
				// The key is the enum name, so checking the alert row stores ID_PLAY_ALERT = true.
				prefs.edit().putBoolean(settings.toString(), isChecked).commit();
			}
		};
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A fresh row is inflated on every call and convertView is never reused, so a recycled
			// row of the other layout kind is never handed back.
			View view = null;
			Id settings = (Id) getItem(position);
			// Only the three on/off settings get the check-box layout, and every other Id gets the
			// text layout.
			switch(settings){
			case ID_ACTIVE_SERVICE:
			case ID_PLAY_ALERT:
			case ID_EMAIL_TRIGGER:
				view = lInflater.inflate(R.layout.item_list_prefs_check_box, parent, false);
				break;
			default:
				view = lInflater.inflate(R.layout.item_list_prefs_text, parent, false);
				break;
			}

			TextView title=(TextView)view.findViewById(R.id.text_title);

			TextView subtitle=(TextView)view.findViewById(R.id.text_subtitle);

			// check is used only in the three check-box cases, which are the same rows inflated
			// with the check-box layout above.
			CompoundButton check=(CompoundButton)view.findViewById(R.id.enabled);
			SharedPreferences prefs = 
					PreferenceManager.getDefaultSharedPreferences(ctx);
			
			switch(settings){
			case ID_ACTIVE_SERVICE:
				// The listener is attached before setChecked, so when restoring the stored state
				// changes the box, it fires and writes the same value back.
				check.setOnCheckedChangeListener(checkedChangeListener);
				check.setTag(settings);
				subtitle.setText(getString(R.string.summary_service_active));
				title.setText(getString(R.string.title_service_active));
				// The service row defaults to on when nothing is stored, while the alert and email
				// rows default to off.
				boolean b = prefs.getBoolean(settings.toString(), true);
				if (b){
					check.setChecked(true);
				} else {
					check.setChecked(false);
				}
				break;
			case ID_PLAY_ALERT:
				check.setOnCheckedChangeListener(checkedChangeListener);
				check.setTag(settings);
				subtitle.setText(getString(R.string.summary_alert_sound_active));
				title.setText(getString(R.string.title_alert_sound_active));
				b = prefs.getBoolean(settings.toString(), false);
				if (b){
					check.setChecked(true);
				} else {
					check.setChecked(false);
				}
				break;
			// Text rows only set their labels, and getView reads none of their stored values.
			case ID_SECRET_TEXT:
				subtitle.setText(getString(R.string.summary_secret_text));
				title.setText(getString(R.string.title_secret_text));
				break;
			case ID_EMAIL_TRIGGER:
				check.setOnCheckedChangeListener(checkedChangeListener);
				check.setTag(settings);
				subtitle.setText(getString(R.string.summary_email_active));
				title.setText(getString(R.string.title_email_active));
				b = prefs.getBoolean(settings.toString(), false);
				if (b){
					check.setChecked(true);
				} else {
					check.setChecked(false);
				}
				break;
			case ID_EMAIL_ON_SMS:
				subtitle.setText(getString(R.string.summary_send_email_on_sms));
				title.setText(getString(R.string.title_send_email_on_sms));
				break;
			case ID_EMAIL_PREFIX:
				subtitle.setText(getString(R.string.summary_email_text));
				title.setText(getString(R.string.title_email_text));
				break;
			case ID_GMAIL_USER:
				subtitle.setText(getString(R.string.summary_email_user));
				title.setText(getString(R.string.title_email_user));
				break;
			case ID_GMAIL_PASS:
				subtitle.setText(getString(R.string.summary_email_password));
				title.setText(getString(R.string.title_email_password));
				break;				
			}

			return view;
		}
		
	}
	/**
	 * Single-field editor for one string preference. Its arguments carry the preference key (an
	 * Id's name), the header text and the starting text, so create it through newInstance so that
	 * onCreateDialog finds all three.
	 */
	public static class MyAlertDialogFragment extends DialogFragment {

		public static MyAlertDialogFragment newInstance(Id id, String title, String msg) {
			MyAlertDialogFragment frag = new MyAlertDialogFragment();
			Bundle args = new Bundle();
			// Stored as the enum name so the OK handler can use it directly as the preference key.
			args.putString("id", id.toString());
			args.putString("title", title);
			args.putString("msg", msg);
			frag.setArguments(args);
			return frag;
		}

		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			String title = getArguments().getString("title");
			String msg = getArguments().getString("msg");

			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			LayoutInflater inflater = getActivity().getLayoutInflater();

			// The parent is null because the AlertDialog supplies its own container, so layout
			// params on the root element are not applied.
			View view = inflater.inflate(R.layout.dialog_prefs, null);
			TextView header = (TextView) view.findViewById(R.id.text_header);
			header.setText(title);
			final EditText edit = (EditText) view.findViewById(R.id.edit_msg);
			edit.setText(msg);
			builder.setView(view)
			.setPositiveButton("OK", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int id) {
					SharedPreferences prefs = PreferenceManager
							.getDefaultSharedPreferences(getActivity());
					// OK overwrites the key with whatever is in the field, including an empty
					// string, and the dialog closes itself after either button.
					prefs.edit()
							.putString(getArguments().getString("id"),
									edit.getText().toString()).commit();		
				
				}
			}).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int id) {
					MyAlertDialogFragment.this.dismiss();
				}
			});

			return builder.create();
		}
	}
}
