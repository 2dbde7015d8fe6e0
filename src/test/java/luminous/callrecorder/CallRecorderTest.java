/*
 * Tests for the call recorder: the recordings list built from files in the CallRecorder folder on
 * external storage, deleting a recording, the playback screen, leaving the list during a load, and
 * the settings path to the black list with a fake contacts provider. recording() creates an empty
 * file with a chosen date and registers a duration for it with the metadata shadow. showList and
 * waitForList attach the list fragment, poll until the refresh icon is gone, and lay the list out
 * so its rows exist. The Contacts provider answers the contact and phone queries, and its static
 * gate can hold name look-ups until a test releases it.
 */
package luminous.callrecorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.ContactsContract;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.obrotro.av.app.NewMenuActivity;
import com.obrotro.av.app.R;
import com.obrotro.av.app.adapter.DrawlerModel;
import com.obrotro.av.app.avl.OpenAVLService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.concurrent.CountDownLatch;

import luminous.callrecorder.utils.Utils;

/**
 * The recordings list, its delete action, the player and the black list.
 */
@RunWith(RobolectricTestRunner.class)
public class CallRecorderTest {

	private File folder;

	@Before
	public void setUp() {
		// Created before every test; mkdirs does nothing when the folder already exists.
		folder = new File(Environment.getExternalStorageDirectory(), "CallRecorder");
		folder.mkdirs();
	}

	/**
	 * The file is empty; its last-modified time is the date the list shows and sorts by. The
	 * duration is registered under the absolute path, so "65000" is read back as 65 s and shown as
	 * "01:05".
	 */
	private File recording(String name, long date, String durationMs) throws Exception {
		File file = new File(folder, name);
		new FileOutputStream(file).close();
		file.setLastModified(date);
		ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(file.getAbsolutePath()), MediaMetadataRetriever.METADATA_KEY_DURATION, durationMs);
		return file;
	}

	/** Shows the list in an activity and waits for its loading thread. */
	private ListView showList(FragmentActivity host) throws Exception {
		CallRecorderMainFragment fragment = new CallRecorderMainFragment();
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
		return waitForList(fragment);
	}

	private ListView waitForList(Fragment fragment) throws Exception {
		View refresh = fragment.getView().findViewById(R.id.imgRefresh);
		// Up to 500 rounds of 10 ms, about 5 s, while the refresh icon is visible; each round
		// idles the main looper so the loading thread's result can be delivered.
		for (int i = 0; i < 500 && refresh.getVisibility() == View.VISIBLE; i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(View.GONE, refresh.getVisibility());
		ListView list = (ListView) fragment.getView().findViewById(R.id.lvCallList);
		// Measure and layout make the ListView create child views, which getChildAt needs; 0, 0 is
		// an unspecified measure spec.
		list.measure(0, 0);
		list.layout(0, 0, 480, 800);
		return list;
	}

	private String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	@Test
	public void listShowsRecordingsNewestFirstWithTheirDetailsOrTheEmptyText() throws Exception {
		// the menu's base activity binds the scan service
		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(new ComponentName(RuntimeEnvironment.getApplication(), OpenAVLService.class),
				Robolectric.setupService(OpenAVLService.class).onBind(new Intent()));
		NewMenuActivity menu = Robolectric.buildActivity(NewMenuActivity.class).setup().get();
		// Position 10 opens the call recorder; with the folder still empty the list must have no
		// rows and show the no-calls text.
		menu.selectTab(DrawlerModel.Type.CALLRECORDER, 10);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(10, menu.getCurrentPosition());
		Fragment shown = menu.getSupportFragmentManager().findFragmentById(R.id.content_frame);
		assertTrue(shown instanceof CallRecorderMainFragment);
		ListView empty = waitForList(shown);
		assertEquals(0, empty.getAdapter().getCount());
		assertEquals(View.VISIBLE, shown.getView().findViewById(R.id.crNoCallsText).getVisibility());

		recording("5551001_a.3gp", 1500000000000L, "65000");
		recording("5552002_b.3gp", 1600000000000L, "5000");
		// Opening the entry again reads the folder again.
		menu.selectTab(DrawlerModel.Type.CALLRECORDER, 10);
		shadowOf(Looper.getMainLooper()).idle();
		shown = menu.getSupportFragmentManager().findFragmentById(R.id.content_frame);
		ListView list = waitForList(shown);
		assertEquals(View.GONE, shown.getView().findViewById(R.id.crNoCallsText).getVisibility());
		// Newest first: the 1600000000000 ms recording comes before the 1500000000000 ms one.
		assertEquals(2, list.getChildCount());
		View newest = list.getChildAt(0);
		// Title and number both read 5552002, the part of the file name before the underscore.
		assertEquals("5552002", text(newest, R.id.tvCallTitle));
		assertEquals("5552002", text(newest, R.id.tvCallNumber));
		// Formatted with the app's own helper and pattern, so the expectation follows the test
		// machine's time zone.
		assertEquals(Utils.format(1600000000000L, "dd MMM yyyy hh:mm a"), text(newest, R.id.tvCallDate));
		// 5000 ms shows as 00:05; the older row's 65000 ms shows as 01:05.
		assertEquals("00:05", text(newest, R.id.tvCallDuration));
		assertEquals("01:05", text(list.getChildAt(1), R.id.tvCallDuration));
	}

	@Test
	public void deleteAsksThenRemovesTheFileAndItsRow() throws Exception {
		File older = recording("5551001_a.3gp", 1500000000000L, "65000");
		File newer = recording("5552002_b.3gp", 1600000000000L, "5000");
		FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		ListView list = showList(host);

		// Row 1 is the older recording. Picking Delete from its popup only asks first, so the file
		// must still exist until the dialog's positive button is pressed.
		list.getChildAt(1).findViewById(R.id.imgMore).performClick();
		ViewGroup actions = (ViewGroup) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		assertEquals("Delete", ((TextView) actions.getChildAt(0)).getText().toString());
		actions.getChildAt(0).performClick();
		assertTrue(older.exists());

		ShadowDialog.getLatestDialog().findViewById(R.id.btnDialogPositive).performClick();
		assertFalse(older.exists());
		assertTrue(newer.exists());
		// The confirmed delete removes only the older file and drops its row, leaving 5552002.
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("5552002", ((luminous.callrecorder.utils.CallRec) list.getAdapter().getItem(0)).title);
	}

	@Test
	public void detailScreenPlaysPausesSeeksAndStopsTheRecording() throws Exception {
		File file = recording("5551001_a.3gp", 1500000000000L, "90000");
		FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		ListView list = showList(host);
		// Clicking a row starts CallDetailActivity; its intent is reused to build the detail
		// screen.
		list.performItemClick(list.getChildAt(0), 0, 0);
		Intent open = shadowOf(host).getNextStartedActivity();
		assertEquals(CallDetailActivity.class.getName(), open.getComponent().getClassName());

		// The player opens the file itself (a missing file gives no player); what it holds is 90 s.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(90000, 0));
		CallDetailActivity detail = Robolectric.buildActivity(CallDetailActivity.class, open).setup().get();
		assertEquals("5551001", text(detail.getWindow().getDecorView(), R.id.tvCallDetNumber));
		assertEquals("01:30", text(detail.getWindow().getDecorView(), R.id.tvCallDetTimer));
		assertEquals(View.VISIBLE, detail.findViewById(R.id.imgController).getVisibility());
		SeekBar seekBar = (SeekBar) detail.findViewById(R.id.seekBar1);
		// The seek bar counts seconds: 90 for 90 s.
		assertEquals(90, seekBar.getMax());

		detail.findViewById(R.id.imgPlay).performClick();
		assertTrue(detail.mp.isPlaying());
		// 10.5 s of looper time moves the playing fake player and the screen's periodic update on;
		// progress reads 10 s and the timer shows elapsed over total.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10500));
		assertEquals(10, seekBar.getProgress());
		assertEquals("00:10/01:30", text(detail.getWindow().getDecorView(), R.id.tvCallDetTimer));

		detail.findViewById(R.id.imgPause).performClick();
		assertFalse(detail.mp.isPlaying());
		// setProgress alone does not call the tracking callbacks, so onStopTrackingTouch is called
		// by hand; the screen then seeks to 42 × 1000 = 42000 ms.
		seekBar.setProgress(42);
		shadowOf(seekBar).getOnSeekBarChangeListener().onStopTrackingTouch(seekBar);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(42000, detail.mp.getCurrentPosition());

		// Kept to check that Stop ends this player while detail.mp is replaced by one at position
		// 0.
		MediaPlayer stopped = detail.mp;
		detail.findViewById(R.id.imgStop).performClick();
		assertEquals(0, seekBar.getProgress());
		assertEquals(0, detail.mp.getCurrentPosition());
		assertFalse(detail.mp.isPlaying());
		// Stop and the end of playback each release the player they replace.
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(stopped).getState());
		MediaPlayer finished = detail.mp;
		detail.findViewById(R.id.imgPlay).performClick();
		// 91 s passes the 90 s end, so completion runs and the finished player ends up released
		// and replaced.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(91000));
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(finished).getState());
		assertFalse(detail.mp == finished);
	}

	@Test
	public void leavingTheListBeforeItsLoadEndsKeepsTheAppRunning() throws Exception {
		recording("5551001_a.3gp", 1500000000000L, "65000");
		// Holds the provider's name look-up until the test counts the latch down.
		Contacts.gate = new CountDownLatch(1);
		Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
		FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		CallRecorderMainFragment fragment = new CallRecorderMainFragment();
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
		// Idling starts the load, whose name look-up now blocks on the gate.
		shadowOf(Looper.getMainLooper()).idle();
		Contacts.gate.countDown();
		// Waits up to about 5 s until the released load has posted its result to the main looper.
		for (int i = 0; i < 500 && shadowOf(Looper.getMainLooper()).isIdle(); i++) {
			Thread.sleep(10);
		}
		// The load's result waits for the main thread while the user leaves the screen.
		assertFalse(shadowOf(Looper.getMainLooper()).isIdle());
		// The fragment is removed before that result is handled; the test passes if idling then
		// throws nothing.
		host.getSupportFragmentManager().beginTransaction().remove(fragment).commitNow();
		shadowOf(Looper.getMainLooper()).idle();
		// Reset so later tests using the provider never block.
		Contacts.gate = null;
	}

	/** Contact 1 has the number 5553003, contact 2 has none. */
	public static class Contacts extends ContentProvider {
		/** When set, a name look-up waits for it. */
		static CountDownLatch gate;

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
			// Routes by path: /contacts/<id> returns the id with a has-phone flag that is "1" only
			// for id 1.
			if (uri.getPath().startsWith("/contacts/")) {
				MatrixCursor cur = new MatrixCursor(new String[] { ContactsContract.Contacts._ID, ContactsContract.Contacts.HAS_PHONE_NUMBER });
				cur.addRow(new Object[] { uri.getLastPathSegment(), "1".equals(uri.getLastPathSegment()) ? "1" : "0" });
				return cur;
			}
			if (uri.getPath().startsWith("/data/phones")) {
				MatrixCursor cur = new MatrixCursor(new String[] { ContactsContract.CommonDataKinds.Phone.NUMBER });
				// args[0] is the contact id; only contact 1 gets a number row.
				if ("1".equals(args[0])) {
					cur.addRow(new Object[] { "5553003" });
				}
				return cur;
			}
			// Any other query is a name look-up, answered with "Ann" once the gate, if set, is
			// open.
			try {
				if (gate != null) {
					gate.await();
				}
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
			MatrixCursor cur = new MatrixCursor(new String[] { ContactsContract.PhoneLookup.DISPLAY_NAME });
			cur.addRow(new Object[] { "Ann" });
			return cur;
		}

		@Override public boolean onCreate() { return true; }
		@Override public String getType(Uri uri) { return null; }
		@Override public Uri insert(Uri uri, ContentValues values) { return null; }
		@Override public int delete(Uri uri, String selection, String[] args) { return 0; }
		@Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
	}

	private BlackListActivity openBlackList() throws Exception {
		BlackListActivity activity = Robolectric.buildActivity(BlackListActivity.class).setup().get();
		// Polls up to about 5 s while the loading dialog shows, idling the main looper each round.
		for (int i = 0; i < 500 && activity.progressDialog.isShowing(); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertFalse(activity.progressDialog.isShowing());
		return activity;
	}

	private void pickContact(BlackListActivity activity, String id) {
		activity.findViewById(R.id.imgAddContact).performClick();
		Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		// Answers the ACTION_PICK request with a contacts URI ending in the given id, as the
		// contact picker would.
		shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, id)));
	}

	@Test
	public void settingsLeadToTheBlackListWhichKeepsAPickedContactsNumberOrSaysNoneWasFound() throws Exception {
		// Registering under the contacts authority sends the black list's queries to the fake
		// provider.
		Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
		FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		showList(host);
		host.findViewById(R.id.imgSetting).performClick();
		Intent settings = shadowOf(host).getNextStartedActivity();
		SettingActivity setting = Robolectric.buildActivity(SettingActivity.class, settings).setup().get();
		setting.findViewById(R.id.tvBlackList).performClick();
		assertEquals(BlackListActivity.class.getName(), shadowOf(setting).getNextStartedActivity().getComponent().getClassName());

		BlackListActivity blackList = openBlackList();
		// Contact 2 has no phone, so the toast appears and nothing is added.
		pickContact(blackList, "2");
		assertEquals("No number found", ShadowToast.getTextOfLatestToast());
		assertEquals(0, blackList.adapter.getCount());

		pickContact(blackList, "1");
		assertEquals(1, blackList.adapter.getCount());

		// A new activity instance reads the saved list back, with the number from the phones query
		// and the name from the look-up.
		BlackListActivity reopened = openBlackList();
		assertEquals(1, reopened.adapter.getCount());
		assertEquals("5553003", reopened.adapter.getItem(0).number);
		assertEquals("Ann", reopened.adapter.getItem(0).name);
	}
}
