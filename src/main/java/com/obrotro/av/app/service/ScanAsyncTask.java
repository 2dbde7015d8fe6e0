/*
 * Scans a caller-supplied package list for non-system apps that request permissions from three
 * risk levels, then saves the findings. doInBackground resets the static PrivacyThreats state and
 * copies params[0] into its items. For each dangerous, moderate and low permission, it walks every
 * package and records matches in that level's package set, noting the permission once in the
 * level's list. A cancelled run returns before anything is saved. Otherwise the sets, the total
 * and the scan time go to preferences, where PLRequest and PLPushClassRequest read the total.
 * Packages must carry requestedPermissions, or no package is ever flagged.
 */
package com.obrotro.av.app.service;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.AsyncTask;
import android.os.Handler;
import android.widget.ImageView;

import com.obrotro.av.app.PLApplication;
import com.obrotro.av.app.utils.PLConstants;
import com.obrotro.av.app.utils.PLUtils;
import com.obrotro.av.app.utils.PrivacyThreats;

import java.text.DateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

/**
 * Class is responsible for scanning system to find threats
 */

public class ScanAsyncTask extends AsyncTask<List<PackageInfo>, Void, Void> {


    private Context context;


    public ScanAsyncTask(Context ctx) {
        this.context = ctx;
    }

    public ScanAsyncTask(Context ctx, ProgressDialog pd) {
        this.context = ctx;
    }

    public ScanAsyncTask(Context ctx, ImageView iv, Handler h) {
        this.context = ctx;
    }


    @Override
    protected Void doInBackground(List<PackageInfo>... params) {

        // The shared state is reset before items is refilled, and the passes below read items, not
        // params, so params[0] must be present.
        PrivacyThreats.clearArrays();
        PrivacyThreats.items.addAll(params[0]);

        // Packages on this list are never flagged at any level.
        String[] excludedApps = PLUtils.getExcludedApps();

        String[] dPermissions = PLUtils.getDangerousPermissions();
        for (String permission : dPermissions) {
            try {
                for (PackageInfo p : PrivacyThreats.items) {
                    // A package is flagged only when it requests the permission, is not excluded,
                    // and has FLAG_SYSTEM clear. For example, a user-installed app asking for a
                    // dangerous permission is flagged, while a preinstalled system app with the
                    // same request is not.
                    if (p.requestedPermissions != null && Arrays.
                            asList(p.requestedPermissions)
                            .contains(permission) && !
                            Arrays.asList(excludedApps).contains(p.packageName))
                        if ((p.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {

                            // A package that requests several dangerous permissions still ends up
                            // as a single entry here.
                            PrivacyThreats.dThreatApps.add(p.packageName);
                            // Each matched permission is listed once, in the order it was first
                            // matched.
                            if (!PrivacyThreats.DThreats.contains(permission))
                                PrivacyThreats.DThreats.add(permission);
                        }


                    // a cancelled scan stops without saving its results
                    if (isCancelled())
                        return null;
                }
            } catch (Exception e) {
                // cancel(true) marks the task as cancelled, so the check in the next pass returns
                // before the save block runs.
                cancel(true);
                e.printStackTrace();
            }

        }
        // This is the same pass for moderate permissions, and a package already flagged as severe
        // can be flagged here too.
        String[] mPermissions = PLUtils.getModeratePermissions();
        for (String mPermission : mPermissions) {
            try {
                for (PackageInfo p : PrivacyThreats.items) {
                    if (p.requestedPermissions != null && Arrays.
                            asList(p.requestedPermissions)
                            .contains(mPermission) && !
                            Arrays.asList(excludedApps).contains(p.packageName))
                        if ((p.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
                            PrivacyThreats.mThreatApps.add(p.packageName);
                            if (!PrivacyThreats.MThreats.contains(mPermission))
                                PrivacyThreats.MThreats.add(mPermission);
                        }
                    if (isCancelled())
                        return null;
                }
            } catch (Exception e) {
                cancel(true);
                e.printStackTrace();
            }
        }
        // This is the same pass for low permissions, feeding lThreatApps and LThreats.
        String[] lPermissions = PLUtils.getLowPermissions();

        for (String permission : lPermissions) {
            try {
                for (PackageInfo p : PrivacyThreats.items) {

                    if (p.requestedPermissions != null && Arrays.
                            asList(p.requestedPermissions)
                            .contains(permission) && !
                            Arrays.asList(excludedApps).contains(p.packageName))
                        if ((p.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
                            PrivacyThreats.lThreatApps.add(p.packageName);
                            if (!PrivacyThreats.LThreats.contains(permission))
                                PrivacyThreats.LThreats.add(permission);
                        }
                    if (isCancelled())
                        return null;
                }
            } catch (Exception e) {
                cancel(true);
                e.printStackTrace();
            }
        }
        // Reached only when the task was not cancelled. It stores the three sets, the total count
        // that PLRequest later sends as threatsNum, and the scan time as text for the threats screen.
        try {
            PLApplication.putSetToPrefs(PrivacyThreats.dThreatApps, PLConstants.H_THREATS);
            PLApplication.putSetToPrefs(PrivacyThreats.mThreatApps, PLConstants.M_THREATS);
            PLApplication.putSetToPrefs(PrivacyThreats.lThreatApps, PLConstants.L_THREATS);
            PLApplication.putIntToPrefs(PLConstants.TH_COUNT, PrivacyThreats.getTotalThreatsCount());
            // The time is formatted in the device's default locale, so reading it back assumes the
            // same locale.
            PLApplication.putStringToPrefs("LAST_SCAN", DateFormat.getDateTimeInstance().format(Calendar.getInstance().getTime()));
        } catch (Exception e) {
            // Save failures are only printed, and the in-memory PrivacyThreats results stay
            // filled.
            e.printStackTrace();
        }


        return null;
    }


    /**
     * Nothing runs on completion, so callers learn the outcome through PrivacyThreats or
     * preferences.
     */
    @Override
    protected void onPostExecute(Void result) {


    }


}
