/*
 * Checks one package, named by the "package" extra, and shows a warning popup. It collects
 * descriptions of risky permissions from a raw XML table, adds a line when the package is in the
 * known-virus database, and starts PopupActivity when either part applies. scanViruses reports
 * through its returned text, the isVirus field and the list saved to ObjectStore. onStartCommand
 * also refreshes the launcher activity list that checkCertificate takes APK paths from.
 */
package com.obrotro.av.app.service;

import android.app.Service;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.os.IBinder;

import com.obrotro.av.app.PopupActivity;
import com.obrotro.av.app.R;
import com.obrotro.av.app.db.VirusDataBase;
import com.obrotro.av.app.model.Virus;
import com.obrotro.av.app.utils.ObjectStore;
import com.obrotro.av.app.utils.PLNotificationManager;
import com.obrotro.av.app.utils.PLUtils;
import com.obrotro.av.app.utils.PermissionParser;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.DigestInputStream;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.xmlpull.v1.XmlPullParserException;

public class PLInstallService  extends Service {

	
	/**
	 * Launcher activities, rebuilt on every start command; read only by checkCertificate.
	 */
	private List<ResolveInfo> pkgAppsList;
	
	@Override
    public IBinder onBind(Intent intent) {
        return null;
    }
	
	@Override
    public int onStartCommand(Intent intent, int flags, int startId) {
		
		Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
		mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
		pkgAppsList = getPackageManager().queryIntentActivities(mainIntent, 0);
		
		handleStart(intent, startId);
		return START_STICKY;
	}
	
	private ScanAsyncTask mTask;
	private boolean isVirus = false;
	
	void handleStart(Intent intent, int startId){
		// A sticky restart delivers a null intent, in which case nothing is checked.
		if (intent != null) {
			PackageManager p = getPackageManager();
	        try {
				// Throws NameNotFoundException when the package is not installed; it is printed
				// and the check ends.
				PackageInfo pInfo = p.getPackageInfo(intent.getExtras().getString("package"), PackageManager.GET_PERMISSIONS);
				
				PermissionParser parser = new PermissionParser();
		    	ArrayList<PermissionParser.Entry> mEntries = (ArrayList<PermissionParser.Entry>) parser.parse(getResources().openRawResource(R.raw.permission));
		    	
		    	String permissions[] = PLUtils.getScanOnInstallPermissions();
		    	String excludedApps[] = PLUtils.getExcludedApps();
		    	
		    	String mPopupMessage = "";
		    	
				// When the app requests a listed permission, is not excluded and lacks
				// FLAG_SYSTEM, every table entry whose title occurs inside that permission name
				// adds "title: desc" followed by a blank line.
				for(String s : permissions){
					if(pInfo.requestedPermissions != null && Arrays.asList(pInfo.requestedPermissions).contains(s) &&
						!Arrays.asList(excludedApps).contains(pInfo.packageName) &&
						((pInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0)){
						
						for(PermissionParser.Entry entry : mEntries){
							if(s.contains(entry.title)){
								mPopupMessage += entry.title + ": " + entry.desc + "\n\n";
							}
						}
					}
		        }
		        
		        // Scan package for virus (known packages)
		        try{
		        	// A failing lookup is printed and only the virus part is left out; permission
		        	// text already collected still shows.
		        	mPopupMessage += scanViruses(intent.getExtras().getString("package"));
		        }catch(Exception e){ e.printStackTrace(); }
		        
		        Intent it = new Intent(getApplicationContext(), PopupActivity.class);
				it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				it.putExtra("Message", mPopupMessage);
				it.putExtra("Package", intent.getExtras().getString("package"));
				it.putExtra("App", pInfo.applicationInfo.loadLabel(getPackageManager()).toString());
				
				 // The popup opens for a virus match or any permission text; with neither, nothing
				 // is shown.
				 if(isVirus || mPopupMessage.length() > 0){
					 startActivity(it);
				 } else if (mPopupMessage.length() > 0) { // Show Notification and provide a window with a message
					String NotificationString = pInfo.applicationInfo.loadLabel(getPackageManager()).toString() + " has potential privacy threats.";
					PLNotificationManager.makeNewThreatNotification(getApplicationContext(), 4, NotificationString, it);
				 
				}
				
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			} catch (Resources.NotFoundException e) {
				e.printStackTrace();
			} catch (XmlPullParserException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}

			 
	    }
	}
	
	
	
	// ---- SCANNING FOR VIRUSES ----
	
	private String scanViruses(String packageName){
		
		// Sets isVirus as a side effect, and handleStart reads it afterwards. Saves the match list
		// to ObjectStore every time, empty when there is no match, replacing the previous list.
		// The flag is cleared first, so a lookup that throws leaves no earlier match behind.
		isVirus = false;
		VirusDataBase dataBase = new VirusDataBase(this);
		
		List<String> mPackageList = new ArrayList<String>();

		mPackageList.add(packageName);
		
		// Loads every package name and tests membership in memory before fetching the one record.
		ArrayList<String> viruses = dataBase.getAllVirusPackages();
        ArrayList<Virus> virusList = new ArrayList<Virus>();
        String msg = "";
		if(viruses.contains(packageName)){
			Virus v = dataBase.getVirus(packageName);
			// The record's package is replaced with the queried name.
			v.setPackage(packageName);
			
			virusList.add(v);
			
			msg += "Virus detected: " + packageName + "\n\n";
			isVirus = true;
		}
		
		// Written on each call, so ObjectStore holds at most this one match.
		ObjectStore store = new ObjectStore(this);
		store.setMyObject(virusList);
        
		return msg;
	}
	
	// MD5 digest of the launcher app's APK as a hex string, or null if not found or on error
	private String checkCertificate(String packageName){
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");

			// Only packages with a launcher activity can be found, since the list comes from
			// onStartCommand.
			for(ResolveInfo resolveInfo:pkgAppsList){
				if(resolveInfo.activityInfo.packageName.equals(packageName)){
					File file = new File(resolveInfo.activityInfo.applicationInfo.publicSourceDir);
					
					InputStream is = new FileInputStream(file);
					DigestInputStream dis = new DigestInputStream(is, md);
					
					BufferedInputStream bis = new BufferedInputStream(dis);
						
					// Reading every byte through the DigestInputStream feeds the whole APK into
					// md; the bytes themselves are discarded.
					@SuppressWarnings("unused")
					int data = bis.read();
			        while(data != -1){
			        	data = bis.read();
			        }
			        
			        byte[] digest = md.digest();
			
					// Get the result
			         String s = bytesToHex(digest);
			         
			          bis.close();
					  dis.close();
					  is.close();
					  
					// Returns the digest of the first matching activity's APK.
					return s;
				}
			}
			
		} catch(Exception ex) {
		    return null;
		}
	   
	    
		return null;
	}
	
	/**
	 * Uppercase digit table indexed by a 4-bit value.
	 */
	protected static final char[] hexArray = "0123456789ABCDEF".toCharArray();
	/**
	 * Turns each byte into two uppercase hex digits, high nibble first; example: byte -1 masks to
	 * 255, giving "FF", and 0x0A gives "0A"; an empty array gives an empty string.
	 */
	public String bytesToHex(byte[] bytes) {
	    char[] hexChars = new char[bytes.length * 2];
	    for ( int j = 0; j < bytes.length; j++ ) {
	        int v = bytes[j] & 0xFF;
	        hexChars[j * 2] = hexArray[v >>> 4];
	        hexChars[j * 2 + 1] = hexArray[v & 0x0F];
	    }
	    return new String(hexChars);
	}
}
