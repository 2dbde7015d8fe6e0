/*
 * Base fragment: returns false from onBackPressed and ignores activity results by default. It lets
 * subclasses refill one PrivacyThreats package set from a pipe-separated preference.
 */
package com.obrotro.av.app;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.obrotro.av.app.utils.PLConstants;
import com.obrotro.av.app.utils.PrivacyThreats;

import java.util.Arrays;
import java.util.HashSet;

public class BaseFragment extends Fragment {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}


	public boolean onBackPressed() {

		return false;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

		
		/**
		 * Type 1 fills dThreatApps from H_THREATS, type 2 fills mThreatApps and type 3 fills
		 * lThreatApps; other values change nothing. The pipe is escaped because split takes a
		 * regex, and the set drops repeats, so a|b|a gives {a, b}.
		 */
		protected void loadThreats(int type){
	String res;
	    	switch (type) {
		case 1:
		    res = PLApplication.getStringFromPrefs(PLConstants.H_THREATS);
		    PrivacyThreats.dThreatApps = new HashSet<String>(
			    Arrays.asList(res.split("\\|")));
		    break;
		case 2:
		    res = PLApplication.getStringFromPrefs(PLConstants.M_THREATS);
		    PrivacyThreats.mThreatApps = new HashSet<String>(
			    Arrays.asList(res.split("\\|")));
		    break;
		case 3:
		    res = PLApplication.getStringFromPrefs(PLConstants.L_THREATS);
		    PrivacyThreats.lThreatApps = new HashSet<String>(
			    Arrays.asList(res.split("\\|")));
		    break;
		default:
		    break;
		}
		    	
		    }
	
	

}
