/*
 * Process-wide Android application object that keeps the signed-in user, a user-search result code
 * and the dev-server flag, and builds server URLs from that flag. onCreate must run first: it
 * stores the context used by refreshUseDevServers and the static context used by
 * loadCertAsInputStream. It then loads the saved user and the flag through SessionUtils. The
 * static launchActivity helpers start another screen with a fade transition.
 */
package com.valvaro.smartcharger;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.multidex.MultiDex;

import com.dorrovo.batterycharger.model.UserDetails;
import com.dorrovo.batterycharger.util.SessionUtils;
import com.galneren.smartcharger.R;

import java.io.InputStream;

public class BatteryChargerApplication extends Application{

    private Context mContext;

    private int mUserSearchRestCallResultCode;
    private UserDetails mUserDetails;
    public final static int APPLICATION_ID = 2054;
    private final String APPLICATION_NAME="ChargerService";

    /**
     * Read by the URL getters. It stays false until refreshUseDevServers loads the stored setting,
     * so until then the non-dev bases are returned.
     */
    private boolean useDevServers = false;

    public BatteryChargerApplication() {

    }

    public void setUserSearchResultCode(final int resultCode) {

        mUserSearchRestCallResultCode = resultCode;
    }

    public int getUserSearchResultCode() {

        return mUserSearchRestCallResultCode;
    }

    public UserDetails getUserDetails() {
        return mUserDetails;
    }

    public void setUser(final UserDetails user) {
        mUserDetails = user;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mContext = this;
        // Fills the static field that loadCertAsInputStream reads; that method throws a
        // NullPointerException if called before this line runs.
        BatteryChargerApplication.context = getApplicationContext();

        final SessionUtils sessionUtils = SessionUtils.getInstance(mContext);
        mUserDetails = sessionUtils.loadUserFromPersistentStorage();

        // Runs after mContext is set, since refreshUseDevServers passes it to SessionUtils.
        refreshUseDevServers();
    }

    @Override
    protected void attachBaseContext(final Context base) {
        super.attachBaseContext(base);
        // Installs MultiDex while the base context is attached, which happens before onCreate, so
        // classes in secondary dex files can be loaded from then on.
        MultiDex.install(this);
    }

    /**
     * Launch new activity and close the existing activity based on close flag.
     *
     * @param srcActivity
     *            Source Activity.
     * @param destActivityClass
     *            Destination Activity Class.
     * @param closeActivity
     *            Finishes the source activity when <code>true</code>.
     */
    public static void launchActivity(final Activity srcActivity,
            final Class<? extends Activity> destActivityClass,
            final boolean closeActivity) {
        srcActivity.startActivity(new Intent(srcActivity, destActivityClass));

        if (closeActivity) {
            // Android applies overridePendingTransition to the transition just requested by
            // startActivity or finish, so the override comes after both calls.
            srcActivity.finish();
        }

        srcActivity.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    /**
     * Launch new activity and close the existing activity based on close flag.
     *
     * @param srcActivity
     *            Source Activity.
     * @param destActivityClass
     *            Destination Activity Class.
     * @param closeActivity
     *            Finishes the source activity when <code>true</code>.
     * @param bundle
     *            Extras passed to the destination activity.
     */
    public static void launchActivity(final Activity srcActivity,
            final Class<? extends Activity> destActivityClass,
              final boolean closeActivity, final Bundle bundle) {
        final Intent batteryChargerIntent = new Intent(srcActivity, destActivityClass);
        // The bundle's entries are copied into the intent as extras for the destination activity
        // to read.
        batteryChargerIntent.putExtras(bundle);
        srcActivity.startActivity(batteryChargerIntent);

        if (closeActivity) {
            srcActivity.finish();
        }

        srcActivity.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }
    private static Context context;

    /**
     * Opens the bundled certificate resource.
     *
     * @return stream of the raw certificate resource
     */
    public static InputStream loadCertAsInputStream() {
        return context.getResources().openRawResource(R.raw.awscert);
    }

    public boolean shouldUseDevServers() {
        return this.useDevServers;
    }

    /**
     * Re-reads the stored dev-server flag; call it after that setting changes so that later URL
     * getters switch base.
     */
    public void refreshUseDevServers() {
        final SessionUtils sessionUtils = SessionUtils.getInstance(mContext);
        this.useDevServers = sessionUtils.loadUseDevServer();
    }

    /**
     * Returns one of two fixed bases chosen by useDevServers; neither base ends in a slash.
     */
    public String getSearsUrlBase() {

        if (useDevServers) {
            return "https://www.stag.assure.example";
        } else {
            return "https://www.test.assure.example";
        }
    }

    private String getThingLogixUrlBase() {

        if (useDevServers) {
            return "https://www.charger-api.example/develop";
        } else {
            return "https://www.charger-api.example/release";
        }
    }

    /**
     * All four device path getters return the same URL: the base plus /api/device. For example,
     * with useDevServers false it is the release base followed by /api/device.
     */
    public String getRegisterDevicePath() {

        return getThingLogixUrlBase() + "/api/device";
    }

    public String getEditDevicePath() {

        return getThingLogixUrlBase() + "/api/device";
    }

    public String getDeleteDevicePath() {

        return getThingLogixUrlBase() + "/api/device";
    }

    public String getGetDevicesPath() {

        return getThingLogixUrlBase() + "/api/device";
    }
}
