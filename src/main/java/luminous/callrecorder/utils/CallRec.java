package luminous.callrecorder.utils;

import java.io.File;

/**
 * One recording found on storage. It travels to CallDetailActivity as Gson JSON, so it holds
 * only plain values.
 */
public class CallRec {

	public String title;
	public File file;
	// null when the list was read without details.
	public CallDet callDet;

	/**
	 * The call a recording belongs to: its number, its date in ms and its length in seconds. _id
	 * is the recording's place in the list it was read into.
	 */
	public static class CallDet {
		public int _id;
		public String callNumber;
		public long callDate;
		public long callDuration;
	}
}
