package com.obrotro.av.app;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;

import com.cyroza.engine.AVLUpdateCheckCallBack;
import com.cyroza.engine.widget.EngineUpdateDialog;
import com.obrotro.av.app.activities.BaseAVLActivity;
import com.obrotro.av.app.adapter.DrawlerMenuAdapter;
import com.obrotro.av.app.adapter.DrawlerModel;
import com.obrotro.av.app.androidassistant.MainFragmnetAa;
import com.obrotro.av.app.androidassistant.fragment.HomeFragment;
import com.obrotro.av.app.androidassistant.fragment.ProcessFragment;
import com.obrotro.av.app.avl.ScanInterfaceFragment;

import java.util.ArrayList;

/**
 * The main screen: a navigation drawer whose entries, in the order of R.array.title, show their
 * fragment in R.id.content_frame.
 */
public class NewMenuActivity extends BaseAVLActivity {

    /**
     * The drawer's entries by position; callers select them with these fixed positions.
     */
    private static final DrawlerModel.Type[] TYPES = {
            DrawlerModel.Type.HOME, DrawlerModel.Type.ANTIVIRUS, DrawlerModel.Type.VIEW_VIRUSES,
            DrawlerModel.Type.VIEW_THREATS, DrawlerModel.Type.ASSISTANT, DrawlerModel.Type.OPTIMIZE,
            DrawlerModel.Type.APPS_LOCKING, DrawlerModel.Type.WIPE_HISTORY,
            DrawlerModel.Type.FIND_MY_PHONE, DrawlerModel.Type.SYSTEM, DrawlerModel.Type.CALLRECORDER};

    private DrawerLayout mDrawerLayout;
    private ListView mDrawerList;
    private int mCurrentPosition;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_menu);
        // The options menus go to the framework action bar of MenuTheme: AppCompat's window callback
        // would pass on only menus of its own bar, so the window calls this activity directly.
        getWindow().setCallback(this);
        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        mDrawerList = (ListView) findViewById(R.id.left_drawer);

        String[] titles = title();
        ArrayList<DrawlerModel> items = new ArrayList<DrawlerModel>();
        for (int i = 0; i < TYPES.length; i++) {
            items.add(new DrawlerModel(titles[i], TYPES[i], "", R.drawable.ic_launcher));
        }
        mDrawerList.setAdapter(new DrawlerMenuAdapter(this, R.layout.drawer_list_item, items));
        mDrawerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectTab(TYPES[position], position);
            }
        });

        if (savedInstanceState == null) {
            selectTab(DrawlerModel.Type.HOME, 0);
        }
    }

    /**
     * Shows the entry's fragment and marks its position as current. An entry without a fragment
     * does nothing.
     */
    public void selectTab(DrawlerModel.Type type, int position) {
        Fragment fragment = null;
        switch (type) {
            case HOME:
                fragment = new HomeFragment();
                break;
            case ANTIVIRUS:
                fragment = new ScanInterfaceFragment();
                break;
            case VIEW_VIRUSES:
                fragment = new VirusesFragment();
                break;
            case VIEW_THREATS:
                fragment = new ThreatsListFragment();
                break;
            case ASSISTANT:
                fragment = new MainFragmnetAa();
                break;
            case OPTIMIZE:
                fragment = new ProcessFragment();
                break;
            case APPS_LOCKING:
                fragment = new AppLockingFragment();
                break;
            case WIPE_HISTORY:
                fragment = new ClearDataFragment();
                break;
            case FIND_MY_PHONE:
                fragment = new FindMyPhoneFragment();
                break;
            case SYSTEM:
                fragment = new MonitorFragment();
                break;
            case CALLRECORDER:
                fragment = new luminous.callrecorder.CallRecorderMainFragment();
                break;
            default:
                break;
        }
        if (fragment == null) {
            return;
        }
        mCurrentPosition = position;
        getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, fragment).commit();
        mDrawerList.setItemChecked(position, true);
        setTitle(title()[position]);
        mDrawerLayout.closeDrawer(mDrawerList);
    }

    /**
     * Rebuilds the framework action bar's menu, as a fragment with its own menu asks on showing.
     */
    @Override
    public void supportInvalidateOptionsMenu() {
        getWindow().invalidatePanelMenu(Window.FEATURE_OPTIONS_PANEL);
    }

    public int getCurrentPosition() {
        return mCurrentPosition;
    }

    /**
     * The update entry opens the engine update dialog and asks the service for the newest versions;
     * the dialog shows them and runs the update from its own button.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_update) {
            final EngineUpdateDialog dialog = new EngineUpdateDialog(this);
            setCheckUpdateListener(new AVLUpdateCheckCallBack() {
                @Override
                public void UpdateCheckStart() {
                }

                @Override
                public void UpdateCheckEnd(String result) {
                    dialog.setVirusDatabaseVersion(result);
                    dialog.setEngineVersion(result);
                    dialog.setState(3);
                }
            });
            dialog.show();
            request(CHECK_UPDATE);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
