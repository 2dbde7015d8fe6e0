/*
 * Shows a grid of device tools whose icons and active flags follow the live system state. Each
 * time the fragment resumes, and each time a Bluetooth scan-mode or Wi-Fi network-state broadcast
 * arrives, GetToolsList rebuilds the whole list from ToolsGridColumn, reads the current settings,
 * and installs a fresh ToolsGridAdapter on the grid. onCreateView must run first because it sets
 * the grid view and the Bluetooth, Wi-Fi and location handles that GetToolsList reads. The options
 * menu hooks hide four shared action buttons while this fragment is shown.
 */
package com.obrotro.av.app.androidassistant.fragment;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.obrotro.av.app.R;
import com.obrotro.av.app.androidassistant.adapter.ToolsGridAdapter;
import com.obrotro.av.app.androidassistant.model.ToolsColumn;
import com.obrotro.av.app.androidassistant.model.ToolsGridColumn;
import com.obrotro.av.app.androidassistant.utility.NetworkManager;

import java.lang.reflect.Method;
import java.util.ArrayList;

public class ToolsFragment extends Fragment {
    private ToolsGridAdapter adapter;
	private GridView gridViewTools;
	private ArrayList<ToolsColumn> tools;
    /**
     * Null when the device has no Bluetooth adapter; GetToolsList then keeps the default Bluetooth
     * icon.
     */
    private BluetoothAdapter bAdapter;
    private WifiManager wifiManager;
    private LocationManager locationManager;
    private String tag = "ToolsFragment";

    
    /**
     * Rebuilds the grid when the Bluetooth scan mode changes, the only action its filter in
     * onResume admits.
     */
    private BroadcastReceiver bReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (BluetoothAdapter.ACTION_SCAN_MODE_CHANGED.equals(action)) {
                GetToolsList();
            }

        }
    };
    
    /**
     * Rebuilds the grid on every Wi-Fi network state broadcast without inspecting the intent.
     */
    private BroadcastReceiver wifiListener = new BroadcastReceiver() {

        @Override
        public void onReceive(Context ctx, Intent data) {
        	GetToolsList();
        }
    };
    
   
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this, onCreateOptionsMenu and onPrepareOptionsMenu are not called for this
        // fragment.
        setHasOptionsMenu(true);
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater,
                ViewGroup container, Bundle savedInstanceState) {

        View root = inflater.inflate(R.layout.tools_fragment_layout, container, false);
        this.gridViewTools = (GridView)root.findViewById(R.id.gridViewTools);
        this.bAdapter = BluetoothAdapter.getDefaultAdapter();
        this.wifiManager = (WifiManager) getContext().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        this.locationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
        
        boolean isInternetAvailable = NetworkManager.isInternetAvailable(getActivity());
        
        if(isInternetAvailable){
        	
        }
        
        return root;
    }
    
	/**
	 * Hides the quick-boost, system-clean, kill-selected and refresh items; the null checks let
	 * this work with menus that lack any of them.
	 */
	@Override
	public void onCreateOptionsMenu(Menu menu,MenuInflater menuInflater) {
		//Hide Action Button
		MenuItem action_quickboost = menu.findItem(R.id.action_quickboost); 
    	if (action_quickboost != null)
    		action_quickboost.setVisible(false);
    	MenuItem action_systemclean = menu.findItem(R.id.action_systemclean); 
    	if (action_systemclean != null)
    		action_systemclean.setVisible(false);
    	MenuItem action_killselected = menu.findItem(R.id.action_killselected); 
    	if (action_killselected != null)
    		action_killselected.setVisible(false);
    	MenuItem action_refresh = menu.findItem(R.id.action_refresh); 
    	if (action_refresh != null)
    		action_refresh.setVisible(false);
		
		super.onCreateOptionsMenu(menu, menuInflater);	
	}
	
	/**
	 * Repeats the hiding each time the menu is prepared, so items made visible again after
	 * creation stay hidden while this fragment is shown.
	 */
	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);
		
		//Hide Action Button
		MenuItem action_quickboost = menu.findItem(R.id.action_quickboost); 
    	if (action_quickboost != null)
    		action_quickboost.setVisible(false);
    	MenuItem action_systemclean = menu.findItem(R.id.action_systemclean); 
    	if (action_systemclean != null)
    		action_systemclean.setVisible(false);
    	MenuItem action_killselected = menu.findItem(R.id.action_killselected); 
    	if (action_killselected != null)
    		action_killselected.setVisible(false);
    	MenuItem action_refresh = menu.findItem(R.id.action_refresh); 
    	if (action_refresh != null)
    		action_refresh.setVisible(false);
	}
    
    @Override
	public void onResume () {
		super.onResume();
		// Icons are refreshed before the receivers are registered, so changes made while the
		// fragment was paused show up at once.
		this.GetToolsList();
		
		 // System Broadcasts
        getActivity().registerReceiver(bReceiver, new IntentFilter(BluetoothAdapter.ACTION_SCAN_MODE_CHANGED));
        getActivity().registerReceiver(wifiListener, new IntentFilter(WifiManager.NETWORK_STATE_CHANGED_ACTION));
        
	}
    
    @Override
	public void onDestroy () {
		// unregisterReceiver throws for a receiver that is not registered; the catch logs this
		// instead of letting onDestroy fail before super.onDestroy runs.
		try {
			if (bReceiver != null)
				getActivity().unregisterReceiver(bReceiver);
			
			if (wifiListener != null)
				getActivity().unregisterReceiver(wifiListener);
        	
		}
		catch (Exception ex) {
			Log.e(tag, "Could not unregister receivers: " + ex.getMessage());
		}
		
		super.onDestroy();
	}

	
    /**
     * Recreates the tool list and adapter from scratch on each call, so no state carries over from
     * the previous adapter. Items start with the default icons and ids from ToolsGridColumn, and
     * the switch then overrides icon and active flag by id, not by position.
     */
    @SuppressWarnings("static-access")
	private void GetToolsList()
    {
    	tools = new ArrayList<ToolsColumn>();
        
    	for (int i = 0;i<ToolsGridColumn.columns.length;i++) {
    		tools.add(new ToolsColumn(ToolsGridColumn.columns[i],ToolsGridColumn.gridicons[i], ToolsGridColumn.idmap[i]));
		}
    	
    	
    	 for (int i = 0; i<tools.size();i++)
    	 {    		 
    		 switch (tools.get(i).getId()) {
			case ToolsGridColumn.BLUETOOTH:
				
				 // Bluetooth sets only the icon and does not call setActive.
				 if (bAdapter != null) {
					 boolean enabled = bAdapter.isEnabled();
	            	 
	            	 if (enabled) {
	            		 tools.get(i).setIcon(R.drawable.bluetooth_active);	            		 
	            	 }
	            	 else {
	            		tools.get(i).setIcon(R.drawable.bluetooth_norm);
	            	 }
				 }
				 
				break;
				
			case ToolsGridColumn.WIFI:
				// Wi-Fi, like Bluetooth, sets only the icon.
				boolean isWifiEnabled = wifiManager.isWifiEnabled();
                 
                if (isWifiEnabled) {
                	tools.get(i).setIcon(R.drawable.wifi_active);
                }
                else {
                	tools.get(i).setIcon(R.drawable.wifi_norm);
                }
				break;
				
			case ToolsGridColumn.MOBILE:
				
				// Stays false if the reflective lookup or call fails, so the disabled branch is
				// taken.
				boolean mobileDataEnabled = false; // Assume disabled
                ConnectivityManager cm = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
                try {
                    // Calls getMobileDataEnabled on the runtime class of the ConnectivityManager
                    // by reflection; getDeclaredMethod finds only methods declared on that exact
                    // class, not inherited ones.
                    Class<?> cmClass = Class.forName(cm.getClass().getName());
                    Method method = cmClass.getDeclaredMethod("getMobileDataEnabled");
                    method.setAccessible(true); // Make the method callable
                    // get the setting for "mobile data"
                    mobileDataEnabled = (Boolean)method.invoke(cm);
                } catch (Exception e) {
                    // Some problem accessible private API
                    e.printStackTrace();
                }
                
                if (mobileDataEnabled) {                   	 
                	 tools.get(i).setIcon(R.drawable.network_norm);
                	 tools.get(i).setActive(true);
                }
                else {
                    tools.get(i).setIcon(R.drawable.network_norm_ac);
                    tools.get(i).setActive(false);
                }
                
				break;
				
			case ToolsGridColumn.SYNC:
				
				try {
	                 // Reads contact auto-sync for the first Google account only. With no such
	                 // account the index 0 access throws, and the catch shows sync as active.
	                 Account account = AccountManager.get(getActivity()).getAccountsByType("com.google")[0];
	                 boolean isAutoSyncEnabled = ContentResolver.getSyncAutomatically(account , ContactsContract.AUTHORITY);
	                 
	                 if (isAutoSyncEnabled) {     
	                	 tools.get(i).setActive(true);
	                	 tools.get(i).setIcon(R.drawable.sync_active);
	                 }
	                 else {         
	                	 tools.get(i).setActive(false);
	                	 tools.get(i).setIcon(R.drawable.sync_norm);	        	 
	                 }

	            } catch (Exception e) {
                   e.printStackTrace();  
                   tools.get(i).setActive(true);
                   tools.get(i).setIcon(R.drawable.sync_active);
	           }
				break;
				
			case ToolsGridColumn.GPS:
				
				 if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
					 tools.get(i).setActive(true);
					 tools.get(i).setIcon(R.drawable.gps_active);
				 }
				 else {
					 tools.get(i).setActive(false);
					 tools.get(i).setIcon(R.drawable.gps_norm);
				 }
				 
				break;
				
			case ToolsGridColumn.ROTATE:
				
				// The rotation setting defaults to 0, so a missing value counts as auto-rotate
				// off.
				if (Settings.System.getInt(getActivity().getContentResolver(), 
						   Settings.System.ACCELEROMETER_ROTATION, 0) == 1) {	                		
            		tools.get(i).setActive(true);
                	tools.get(i).setIcon(R.drawable.rotate_active); 
                	 
	               }
	               else {
	            	tools.get(i).setActive(false);
	        		tools.get(i).setIcon(R.drawable.rotate_normal); 
	            }
				
				break;
				
			case ToolsGridColumn.VIBRATE:
				
				// Haptic feedback defaults to 1, so a missing value counts as enabled; any nonzero
				// value means on.
				boolean isVibrateOnTouchEnabled = Settings.System.getInt(getActivity()
		                 .getContentResolver(), Settings.System.HAPTIC_FEEDBACK_ENABLED, 1) != 0;
				
				if (isVibrateOnTouchEnabled) { 
					tools.get(i).setActive(true);
					tools.get(i).setIcon(R.drawable.vibrate_active); 
				}
				else {
					tools.get(i).setActive(false);
					tools.get(i).setIcon(R.drawable.vibrate_norm); 
				}
				
				break;
				
			case ToolsGridColumn.AIRPLANE:
				
				// Airplane mode defaults to 0 (off); any nonzero value means it is on.
				boolean isAirplaneMode = Settings.System.getInt(getActivity()
		                 .getContentResolver(), Settings.System.AIRPLANE_MODE_ON, 0) != 0;
				
				if (isAirplaneMode) { 
					tools.get(i).setActive(true);
					tools.get(i).setIcon(R.drawable.airmode_active); 
				}
				else {
					tools.get(i).setActive(false);
					tools.get(i).setIcon(R.drawable.airmode_norm);
				}
				
				break;
				
			// Brightness, sleep, volume and ringtone always show as active with a fixed icon,
			// whatever the device state.
			case ToolsGridColumn.BRIGHTNESS:
				tools.get(i).setActive(true);
				tools.get(i).setIcon(R.drawable.brightness_active);
				
				break;
				
			case ToolsGridColumn.SLEEP:
				tools.get(i).setActive(true);
				tools.get(i).setIcon(R.drawable.sleep_active);
				break;
				
			case ToolsGridColumn.VOLUME:
				tools.get(i).setActive(true);
				tools.get(i).setIcon(R.drawable.volume_active);
				break;
				
			case ToolsGridColumn.RINGTONE:
				tools.get(i).setActive(true);
				tools.get(i).setIcon(R.drawable.ring_norm);
				break;
				
			// These tools keep the default icon and flag from ToolsGridColumn.
			case ToolsGridColumn.UNINSTALL:
				
				break;
				
			case ToolsGridColumn.BACKUP:
				
				break;
				
			case ToolsGridColumn.BATTERY:
				
				break;
				
			case ToolsGridColumn.CACHE:
				
				break;
				
			case ToolsGridColumn.SYSTEM:
				
				break;
				
			case ToolsGridColumn.SYS_INFO:
				
				break;

			default:
				break;
			}	
		}
    	
    	// The new adapter replaces the old one, so the grid redraws every cell on each refresh.
    	adapter = new ToolsGridAdapter(getActivity(), tools, getFragmentManager());
        gridViewTools.setAdapter(adapter);
        
    }
}
