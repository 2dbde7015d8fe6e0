package com.obrotro.av.app.activities;

import android.support.v7.app.ActionBarActivity;

/**
 * ActionBarActivity base of the threat reminder's screens. Subclasses set up their trackers
 * themselves.
 */
public class BaseActionBarActivity extends ActionBarActivity {
}
