package luminous.callrecorder.utils;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Environment;
import android.provider.ContactsContract;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.obrotro.av.app.R;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;

/**
 * Reads the recordings folder and keeps the black list. A recording is named
 * "<number>_<anything>.<ext>"; its date is the file's time and its length is read from the file.
 */
public class Utils {

	private static final String RECORDINGS_FOLDER = "CallRecorder";
	private static final String PREFS = "callrecorder";
	private static final String KEY_BLACK_LIST = "black_list";

	public static ArrayList<CallRec> getRecCallList(Context context, final boolean newestFirst, boolean withDetails) {
		ArrayList<CallRec> list = new ArrayList<CallRec>();

		File[] files = new File(Environment.getExternalStorageDirectory(), RECORDINGS_FOLDER).listFiles();
		if (files == null) {
			return list;
		}

		ArrayList<File> recordings = new ArrayList<File>();
		for (File file : files) {
			if (file.isFile()) {
				recordings.add(file);
			}
		}

		Collections.sort(recordings, new Comparator<File>() {
			@Override
			public int compare(File lhs, File rhs) {
				int order = Long.compare(lhs.lastModified(), rhs.lastModified());
				return newestFirst ? -order : order;
			}
		});

		for (File file : recordings) {
			CallRec callRec = new CallRec();
			callRec.file = file;
			callRec.title = file.getName();

			if (withDetails) {
				String number = file.getName();
				if (number.lastIndexOf('.') > 0) {
					number = number.substring(0, number.lastIndexOf('.'));
				}
				if (number.indexOf('_') > 0) {
					number = number.substring(0, number.indexOf('_'));
				}

				CallRec.CallDet callDet = new CallRec.CallDet();
				callDet._id = list.size();
				callDet.callNumber = number;
				callDet.callDate = file.lastModified();
				callDet.callDuration = getDuration(file);
				callRec.callDet = callDet;

				String contact = getContactName(context, callDet.callNumber);
				callRec.title = contact != null ? contact : callDet.callNumber;
			}

			list.add(callRec);
		}

		return list;
	}

	/**
	 * Length of the recording in seconds, 0 when it cannot be read.
	 */
	private static long getDuration(File file) {
		MediaMetadataRetriever retriever = new MediaMetadataRetriever();
		try {
			retriever.setDataSource(file.getAbsolutePath());
			return Long.parseLong(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)) / 1000;
		} catch (Exception e) {
			Debug.e("Utils", "duration of " + file + ": " + e);
			return 0;
		} finally {
			try {
				retriever.release();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Name of the contact the number belongs to, or null.
	 */
	public static String getContactName(Context context, String number) {
		String name = null;
		Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number));
		Cursor cur = context.getContentResolver().query(uri, new String[] { ContactsContract.PhoneLookup.DISPLAY_NAME }, null, null, null);
		if (cur != null) {
			if (cur.moveToFirst()) {
				name = cur.getString(0);
			}
			cur.close();
		}
		return name;
	}

	public static String format(long time, String pattern) {
		return new SimpleDateFormat(pattern).format(new Date(time));
	}

	/**
	 * The list's rows fade in one shortly after another.
	 */
	public static LayoutAnimationController getRowFadeSpeedAnimation(Context context) {
		Animation anim = AnimationUtils.loadAnimation(context, android.R.anim.fade_in);
		anim.setDuration(300);
		return new LayoutAnimationController(anim, 0.2f);
	}

	/**
	 * Shows a two-button dialog. Each button gets the Dialog as its tag; the listeners dismiss it.
	 */
	public static void showDialog(Context context, String title, String message, String positive, String negative, View.OnClickListener positiveListener, View.OnClickListener negativeListener, boolean cancelable) {
		Dialog dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.cr_dialog);
		dialog.setCancelable(cancelable);

		((TextView) dialog.findViewById(R.id.tvDialogTitle)).setText(title);
		((TextView) dialog.findViewById(R.id.tvDialogMessage)).setText(message);

		TextView btnPositive = (TextView) dialog.findViewById(R.id.btnDialogPositive);
		btnPositive.setText(positive);
		btnPositive.setTag(dialog);
		btnPositive.setOnClickListener(positiveListener);

		TextView btnNegative = (TextView) dialog.findViewById(R.id.btnDialogNegative);
		btnNegative.setText(negative);
		btnNegative.setTag(dialog);
		btnNegative.setOnClickListener(negativeListener);

		dialog.show();
	}

	public static ArrayList<BlackList> getBlackList(Context context) {
		String json = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(KEY_BLACK_LIST, null);
		if (json == null) {
			return new ArrayList<BlackList>();
		}
		return new Gson().fromJson(json, new TypeToken<ArrayList<BlackList>>() {}.getType());
	}

	public static void addToBlackList(Context context, BlackList blackList) {
		ArrayList<BlackList> list = getBlackList(context);
		list.add(blackList);

		SharedPreferences.Editor editor = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit();
		editor.putString(KEY_BLACK_LIST, new Gson().toJson(list));
		editor.commit();
	}
}
