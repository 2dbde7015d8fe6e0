package luminous.callrecorder.utils;

import android.content.Context;

/**
 * A blacklisted number and the name of the contact it belongs to, if any.
 */
public class BlackList {

	public String number;
	public String name;

	public BlackList(Context context, String number) {
		this.number = number;
		this.name = Utils.getContactName(context, number);
	}
}
