/*
 * Shows the list of blocked phone numbers and lets the user add one from their contacts. The saved
 * list is read on a background thread and handed to the adapter on the UI thread, with a progress
 * dialog up until then. The add icon opens the contact picker with request code 100.
 * onActivityResult then reads the chosen contact's first phone number, saves it with
 * Utils.addToBlackList and appends it to the adapter, so the list updates without a reload.
 */
package luminous.callrecorder;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.obrotro.av.app.R;

import java.util.ArrayList;

import luminous.callrecorder.utils.BlackList;
import luminous.callrecorder.utils.BlackListAdapter;
import luminous.callrecorder.utils.Debug;
import luminous.callrecorder.utils.Utils;

public class BlackListActivity extends BaseActivity {
	
	ListView lvCallList;
	BlackListAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.black_list);
		
		init();

		initAd(R.id.adLayout);
	}

	private void init() {
		((TextView) findViewById(R.id.tvTitleText)).setText(R.string.black_list);
		
		// The adapter is created and attached before the loader thread starts, so the UI-thread
		// callback always has an adapter to fill.
		adapter = new BlackListAdapter(getActivity());
		
		lvCallList = (ListView) findViewById(R.id.lvCallList);
		lvCallList.setOnItemClickListener(itemClickListener);
		lvCallList.setAdapter(adapter);
		
		ImageView imgAddContact = (ImageView) findViewById(R.id.imgAddContact);
		imgAddContact.setOnClickListener(mContactPickListener);

		// The dialog stays up until the loader's UI-thread runnable has added the entries;
		// dismissDialog is called only there.
		showProgress("Please wait....");
		new Thread() {
			public void run() {
				final ArrayList<BlackList> files = Utils.getBlackList(getActivity());

				// The result is posted back because the adapter and list view may only be changed
				// on the UI thread.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						adapter.addAll(files);
						
						dismissDialog();
					}
				});
			};
		}.start();
	}
	
	View.OnClickListener mContactPickListener = new View.OnClickListener() {
		public void onClick(View v) {
			Intent contactPickerIntent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
			// Request code 100 has to match the case handled in onActivityResult.
			startActivityForResult(contactPickerIntent, 100);
		}
	};

	@Override
	protected void onActivityResult(int reqCode, int resultCode, Intent data) {
		super.onActivityResult(reqCode, resultCode, data);

		switch (reqCode) {
		case 100:
			if (resultCode == Activity.RESULT_OK) {
				try {
					// The picker returns one contact URI; only the first row of this cursor is
					// read.
					Cursor cur = getContentResolver().query(data.getData(), null, null, null, null);
					cur.moveToFirst();

					Debug.e("", "cur.getCount() : " + cur.getCount());
					
					String hasPhone = cur.getString(cur.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER));

					// HAS_PHONE_NUMBER is parsed as an integer; zero means the contact has no
					// number, and the user gets a toast instead.
					if (Integer.parseInt(hasPhone) > 0) {
						// Looks up the contact's numbers in the phone table by its _ID, but only
						// the first row is used, so a contact with several numbers adds just one.
						Cursor pCur = getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?", new String[] { cur.getString(cur.getColumnIndex(ContactsContract.Contacts._ID)) }, null);
						Debug.e("", "pCur.getCount() : " + pCur.getCount());

						if (pCur.getCount() > 0) {
							pCur.moveToFirst();

							String number = pCur.getString(pCur.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));

							Debug.e("", "number : " + number);

							// The entry is saved first and then added to the adapter, so the
							// stored list and the shown list stay the same.
							BlackList blackList = new BlackList(getActivity(), number);
							Utils.addToBlackList(getActivity(), blackList);
							adapter.add(blackList);
						}
						pCur.close();
					} else {
						Toast.makeText(getActivity(), "No number found", Toast.LENGTH_LONG).show();
					}
					cur.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			break;
		}
	}
	
	AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

		}
	};
}
