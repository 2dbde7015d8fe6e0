/*
 * Two helper checks: PLUtils.getUniqueID returns the ANDROID_ID from secure settings, and clearing
 * a SeparatedListAdapter drops earlier sections, so both the header at position 0 and the indexer
 * map show only the section added afterwards.
 */
package com.obrotro.av.app.utils;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.provider.Settings;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.obrotro.av.app.R;
import com.obrotro.av.app.adapter.SeparatedListAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HelpersTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void uniqueIdIsTheDevicesOwn() {
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "3f1c2a9b7e5d4c60");
        assertEquals("3f1c2a9b7e5d4c60", PLUtils.getUniqueID(app));
    }

    private ArrayAdapter<String> rows(String... texts) {
        // The list_header layout serves as the row layout, so each row view is the text view the
        // adapter fills.
        return new ArrayAdapter<String>(app, R.layout.list_header, texts);
    }

    @Test
    public void clearedListShowsOnlyTheNewSections() {
        SeparatedListAdapter list = new SeparatedListAdapter(app);
        list.addSection("Old", rows("a"));
        list.clear();
        list.addSection("New", rows("b", "c"));
        // Position 0 is the first section's header, which must be "New", not "Old".
        assertEquals("New", ((TextView) list.getView(0, null, new ListView(app))).getText().toString());
        assertEquals(Integer.valueOf(0), list.indexer.get("New"));
    }
}
