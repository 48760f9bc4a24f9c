/*
 * Reads the app's own version code and name from the package manager, and decides whether a newer
 * release is present by comparing a current version number and name with earlier ones. One
 * instance is kept in a static field, created on the first getInstance call with that call's
 * Context.
 */
package com.dorrovo.batterycharger.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Log;

public class CheckNewReleaseUtility {

    private static CheckNewReleaseUtility mCheckNewReleaseUtility;
    private Context mContext;

    public CheckNewReleaseUtility(Context context) {
        this.mContext = context;
    }

    public static CheckNewReleaseUtility getInstance(Context context) {
        // Later calls return the same instance and ignore their Context argument.
        if (mCheckNewReleaseUtility == null) {
            mCheckNewReleaseUtility = new CheckNewReleaseUtility(context);
        }
        return mCheckNewReleaseUtility;
    }

    private int getVersionCode() {
        try {

            // If the package lookup fails, 0 is returned here, while getVersionName returns null
            // in the same case.
            return mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return 0;
    }

    public String getVersionName() {
        try {

            return mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return null;
    }

    public boolean checkNewRelease() {
        Log.i("TAG", String.valueOf(getAppVersion()) + " " + String.valueOf(getPreviousVersion()) + " " + getAppVersionName() + " " + getNewAppVersionName());

        // True when the current number exceeds the previous one or the two names differ ignoring
        // case; getAppVersionName must not return null.
        if (getAppVersion() > getPreviousVersion() || !getAppVersionName().equalsIgnoreCase(getNewAppVersionName()))
            return true;
        else
            return false;
    }

    private int getAppVersion() {
        return 0;
    }

    public void setAppVersion() {
    }

    private String getAppVersionName() {
        return "";
    }

    public void setAppVersionName() {
    }

    private int getPreviousVersion() {
        return 0;
    }

    public void setNewVersion() {
    }

    private String getNewAppVersionName() {
        return "";
    }

    public void setNewAppVersionName() {
    }
}
