package com.obrotro.av.app.utils;

import android.util.Xml;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Reads the permission descriptions of res/raw/permission:
 * {@code <permissions><permission><title/><desc/><short_desc/></permission>...</permissions>}.
 */
public class PermissionParser {

	public static class Entry {
		public final String title;
		public final String desc;
		public final String short_desc;

		private Entry(String title, String desc, String short_desc) {
			this.title = title;
			this.desc = desc;
			this.short_desc = short_desc;
		}
	}

	/**
	 * Parses the stream and closes it; unknown tags are skipped.
	 */
	public List<Entry> parse(InputStream in) throws XmlPullParserException, IOException {
		try {
			XmlPullParser parser = Xml.newPullParser();
			parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
			parser.setInput(in, null);
			parser.nextTag();
			return readPermissions(parser);
		} finally {
			in.close();
		}
	}

	private List<Entry> readPermissions(XmlPullParser parser) throws XmlPullParserException, IOException {
		List<Entry> entries = new ArrayList<Entry>();
		parser.require(XmlPullParser.START_TAG, null, "permissions");
		while (parser.next() != XmlPullParser.END_TAG) {
			if (parser.getEventType() != XmlPullParser.START_TAG)
				continue;
			if (parser.getName().equals("permission"))
				entries.add(readEntry(parser));
			else
				skip(parser);
		}
		return entries;
	}

	private Entry readEntry(XmlPullParser parser) throws XmlPullParserException, IOException {
		String title = null, desc = null, shortDesc = null;
		while (parser.next() != XmlPullParser.END_TAG) {
			if (parser.getEventType() != XmlPullParser.START_TAG)
				continue;
			String name = parser.getName();
			if (name.equals("title"))
				title = parser.nextText();
			else if (name.equals("desc"))
				desc = parser.nextText();
			else if (name.equals("short_desc"))
				shortDesc = parser.nextText();
			else
				skip(parser);
		}
		return new Entry(title, desc, shortDesc);
	}

	private void skip(XmlPullParser parser) throws XmlPullParserException, IOException {
		int depth = 1;
		while (depth != 0) {
			switch (parser.next()) {
			case XmlPullParser.END_TAG:
				depth--;
				break;
			case XmlPullParser.START_TAG:
				depth++;
				break;
			}
		}
	}
}
