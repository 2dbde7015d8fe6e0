/*
 * Shows a dialog warning that a newly installed app carries risks, built from the launching
 * intent's "App" and "Message" extras inside a custom layout with a checkbox. Each checkbox change
 * writes SCAN_NEW_INSTALLED_APP through PLApplication's static preference helpers, so
 * PLApplication.onCreate must already have set up its preferences. The only button opens
 * NewMenuActivity, and any dismissal finishes this activity.
 */
package com.obrotro.av.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

/**
 * Popup warning about a newly installed app and its risks
 */
public class PopupActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		final Intent intent = getIntent();
		
		// Tracking errors are logged and swallowed so the warning is still shown.
		try
        {
            Tracker tracker = ((PLApplication)this.getApplication()).getDefaultTracker();
            tracker.setScreenName("App Permissions Warning Popup");
            tracker.send(new HitBuilders.ScreenViewBuilder().build()); 
        }
        catch (Exception ex)
        {
            Log.d("PopupActivity", "Error while tracking view " + ex.getMessage());
        }
        
        final String RisksString = intent.getStringExtra("Message");
        final String Appname = intent.getStringExtra("App");
        final String AppPackageName = intent.getStringExtra("Package");
        AlertDialog.Builder builder = new AlertDialog.Builder(PopupActivity.this);
        builder.setTitle(R.string.app_name);
        builder.setIcon(R.drawable.ic_launcher);
        // The format string receives the app name first and the risks text second.
        String message = String.format(getString(R.string.install_app_event),Appname,RisksString) ;
        
        SpannableString coloredMessage = new SpannableString(message);
        
        // color the text up to and including the first "s:" red
        int i1 = 0;
        // The red span ends just past the first "s:"; for "Risks: camera" "s:" sits at index 4, so
        // indices 0 to 5 ("Risks:") turn red. Without "s:" indexOf gives -1, so only the first
        // character is colored.
        int i2 = message.indexOf("s:")+2;
        coloredMessage.setSpan(new ForegroundColorSpan(Color.RED), i1, i2, 0);
        
        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.alert_custom,null);
        CheckBox chkb = (CheckBox) layout.findViewById(R.id.AOPcheckBox);
        chkb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Stores true or false on each toggle; PLApplication writes the default true only
                // when the key is missing, so an unchecked box stays off across restarts.
                PLApplication.putBoolToPrefs("SCAN_NEW_INSTALLED_APP", isChecked);
            }
        });
        TextView tv = (TextView) layout.findViewById(R.id.text);
        // Lets any link spans in the message respond to taps.
        tv.setMovementMethod(LinkMovementMethod.getInstance());
        
        tv.setText(coloredMessage);
        
        builder.setView(layout);
        // This is the dialog's only button. It opens NewMenuActivity; closing the dialog, by this
        // button or by back, finishes this activity.
        builder.setNegativeButton(getString(R.string.button_ok),new DialogInterface.OnClickListener() {
            
            @Override
            public void onClick(DialogInterface dialog, int which) {
                
                Intent screenIntent;
                screenIntent=new Intent(PopupActivity.this,NewMenuActivity.class);
                startActivity(screenIntent);
            }
        });
       AlertDialog alertDialog =builder.create();
       // The activity has no content of its own besides the dialog, so finishing here keeps it
       // from remaining open and empty.
       alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
           @Override
           public void onDismiss(DialogInterface dialog) {
               finish();
           }
       });
       alertDialog.show();
	}
}
