package com.obrotro.av.app;

import android.support.v7.app.ActionBarActivity;

/**
 * The scan screen that ScanInterfaceFragment's frame animation task keeps a reference to. The scan
 * itself runs in ScanInterfaceFragment, so this screen adds nothing of its own.
 */
public class ScanActivity extends ActionBarActivity {
}
