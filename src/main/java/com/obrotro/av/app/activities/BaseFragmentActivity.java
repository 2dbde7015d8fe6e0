package com.obrotro.av.app.activities;

/**
 * Base of the welcome pagers: the FragmentActivity with tracking of BaseActivity.
 */
public class BaseFragmentActivity extends BaseActivity {
}
