package com.obrotro.av.app;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;

import com.obrotro.av.app.activities.BaseRegularActivity;
import com.obrotro.av.app.utils.LocalNotificationScheduler;

/**
 * Always sends users to the A flow and clears the B flag first.
 */
public class WelcomeChooser extends BaseRegularActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);
    	SharedPreferences.Editor editor = sharedPrefs.edit(); 
    	editor.putBoolean("using_b_flow", false);
    	// commit writes synchronously, so the next screen reads the stored flag.
    	editor.commit();		
    	
    	Intent intent = new Intent(WelcomeChooser.this, WelcomeContainerActivityA.class);
    	new LocalNotificationScheduler(this).makeOngoingNotification();
		
		startActivity(intent);
		// finish removes this screen, so Back does not return here.
		finish();
	}

}
