/*
 * Lists the APK files in ANDROID_ASSISTANT_BACKUP on external storage, using icons read from each
 * archive, and offers install, share and delete for the tapped entry. A ViewFlipper holds two
 * pages, the list and the options. Tapping a row stores its position and slides to the options
 * page, and each button acts on that stored position. Delete removes the file, reloads the list
 * and slides back. The list is rebuilt whenever the fragment's menu becomes visible.
 */
package com.obrotro.av.app.androidassistant.fragment;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ViewFlipper;

import com.obrotro.av.app.R;
import com.obrotro.av.app.androidassistant.adapter.RestoreListAdapter;
import com.obrotro.av.app.androidassistant.model.RestoreApp;
import com.obrotro.av.app.androidassistant.utility.Sliding;

import java.io.File;
import java.util.ArrayList;

public class RestoreFragment extends Fragment implements AdapterView.OnItemClickListener,View.OnClickListener{	
	
	

	private ViewFlipper pageFlipper;
	private ListView lvrestorelist;
	private RestoreListAdapter adapter;
	private ArrayList<RestoreApp> appList;
	private Button btnRestore, btnShare, btnDelete,btnBack;
    /**
     * -1 means no row has been tapped yet; restore, share and delete do nothing until one has.
     */
    private int selposition = -1;
    
    /**
     * Child indices of pageFlipper passed to Sliding.
     */
    private static final int VIEW_TYPE_LIST = 0;
	private static final int VIEW_TYPE_OPTION = 1;
    
    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(false);
	}
    
   
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
    	
    	View root = inflater.inflate(R.layout.restore_fragment, container,false);
    	pageFlipper = (ViewFlipper)root.findViewById(R.id.pageFlipper);
    	lvrestorelist = (ListView)root.findViewById(R.id.lvrestorelist);
    	lvrestorelist.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
    	lvrestorelist.setOnItemClickListener(this);
    	
    	btnRestore = (Button)root.findViewById(R.id.btnRestore);
		btnShare = (Button)root.findViewById(R.id.btnShare);
		btnDelete = (Button)root.findViewById(R.id.btnDelete);
		btnBack = (Button)root.findViewById(R.id.btnBack);
		
		btnRestore.setOnClickListener(this);
		btnShare.setOnClickListener(this);
		btnDelete.setOnClickListener(this);
		btnBack.setOnClickListener(this);
    	return root;	
    }
    
    @Override
    public void setMenuVisibility(boolean menuVisible) {
        super.setMenuVisibility(menuVisible);
        // Rebuilds the list each time menu visibility turns on. GetList uses lvrestorelist, so
        // onCreateView must already have run.
        if(menuVisible){
        	GetList();
        }
    }
    
    /**
     * Builds a fresh list and adapter; if the folder is missing, the adapter gets an empty list.
     */
    private void GetList() {
    	appList = new ArrayList<RestoreApp>();
    	
		String path = Environment.getExternalStorageDirectory().toString();
		String dir = path + "/ANDROID_ASSISTANT_BACKUP";
		File root = new File(dir);

		if (root.exists() && root.isDirectory()) {
			for (File f : root.listFiles()) {
				// Skips empty files and names that do not end in .apk.
				if (f.length() > 0 && f.getPath().endsWith(".apk")) {
					String filePath = f.getPath();
					PackageInfo pk = getActivity().getPackageManager()
							.getPackageArchiveInfo(filePath,
									PackageManager.GET_ACTIVITIES);
					// getPackageArchiveInfo returns null for an archive it cannot parse, so such
					// files are left out.
					if (pk != null) {
						ApplicationInfo info = pk.applicationInfo;
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
							// Pointing both source paths at the archive lets loadIcon read the
							// icon from the APK, which is not installed.
							info.sourceDir = filePath;
							info.publicSourceDir = filePath;
						}
						Drawable icon = info.loadIcon(getActivity()
								.getPackageManager());
						RestoreApp app = new RestoreApp();
						app.setIcon(icon);
						app.setFile(f);
						app.setPath(filePath);
						// The shown name is the file name, not the app's label.
						app.setName(f.getName());
						appList.add(app);						
					}
				
				}
			}		

		}
		
		adapter = new RestoreListAdapter(getActivity(), appList);
		lvrestorelist.setAdapter(adapter);

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View v, int pos, long itemId) {
		selposition = pos;
		Sliding.slideFromRightToLeft(VIEW_TYPE_OPTION,pageFlipper);
		
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.btnRestore:
			if (selposition != -1) {
				RestoreApp app = adapter.getItem(selposition);
				// ACTION_VIEW with the package-archive MIME type hands the file to the system
				// installer.
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
				intent.setDataAndType(Uri.fromFile(app.getFile()),
						"application/vnd.android.package-archive");
				startActivity(intent);
			}

			break;

		case R.id.btnShare:
			if (selposition != -1) {
				RestoreApp app = adapter.getItem(selposition);
				Intent share = new Intent(Intent.ACTION_SEND);
				Uri uri = Uri.fromFile(app.getFile());
				share.putExtra(Intent.EXTRA_STREAM, uri);
				// Any MIME type is offered, and receivers get read permission on the file URI.
				share.setType("*/*");
				share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
				startActivity(share);
			}

			break;

		case R.id.btnDelete:
			if (selposition != -1) {
				RestoreApp app = adapter.getItem(selposition);
				if (app.getFile().exists())
					app.getFile().delete();
				// Reloads the list so the deleted file disappears, then returns to the list page.
				GetList();
				Sliding.slideFromLeftToRight(VIEW_TYPE_LIST,pageFlipper);
			}

			break;
			
		case R.id.btnBack:
			Sliding.slideFromLeftToRight(VIEW_TYPE_LIST,pageFlipper);
			break;

		}

	}	
	
	
}
