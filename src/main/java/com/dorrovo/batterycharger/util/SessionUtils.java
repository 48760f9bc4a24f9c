/*
 * Persists the signed-in user's session in one private SharedPreferences file. It holds single
 * sign-on fields, a second access/refresh token pair with expiry data and account and user
 * identifiers, plus remember-me, logged-in, quick-start, terms and dev-server flags. One instance
 * is kept in a static field: getInstance creates it, while sharedInstance only returns it and
 * yields null until getInstance has run. storeUser writes a UserDetails,
 * loadUserFromPersistentStorage rebuilds one only when both the logged-in and remember-me flags
 * are true, and clearUserFromNSUserDefaults removes the same keys. All writes go through one
 * shared editor and are committed synchronously.
 */
package com.dorrovo.batterycharger.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.valvaro.smartcharger.BatteryChargerApplication;
import com.dorrovo.batterycharger.Constants;
import com.dorrovo.batterycharger.model.UserDetails;

public class SessionUtils {

    /**
     * Holds the single instance, and the Context from the first getInstance call is the one kept.
     * isUserLoggedIn and setUserLoggedIn later cast it to BatteryChargerApplication, so that first
     * call needs the application object.
     */
    private static SessionUtils mSessionUtils;
    // Shared Preferences
    private SharedPreferences pref;
    // Editor for Shared preferences
    private SharedPreferences.Editor editor;
    // Context
    private Context _context;
    // Shared pref mode
    private static final int PRIVATE_MODE = Context.MODE_PRIVATE;
    // Shared preferences file name
    private static final String PREF_NAME = "ValvaRo";
    private static final String SEARS_SSO_SESSION_ID = "sessionId";
    private static final String SEARS_SSO_AUTH_TOKEN = "authToken";
    private static final String SEARS_SSO_REFRESH_TOKEN = "refreshToken";
    private static final String SEARS_SSO_AUTH_TOKEN_EXPIRATION = "authTokenExpiration";
    private static final String SEARS_SSO_REFRESH_TOKEN_EXPIRATION = "refreshTokenExpiration";
    private static final String SEARS_SSO_STATUS = "status";
    /**
     * Set directly by callers and never persisted, so it is lost when the process ends;
     * isSetupMonitor needs it non-null.
     */
    public String setupDeviceType;
    private static final String THINGLOGIX_ACCESS_TOKEN = "thingLogixAccessToken";
    private static final String THINGLOGIX_REFRESH_TOKEN = "thingLogixRefreshToken";
    private static final String THINGLOGIX_ACCESS_TOKEN_EXPIRES_IN = "thingLogixAccessTokenExpiresIn";
    private static final String RECEIVED_DATE_FOR_THINGLOGIX_ACCESS_TOKEN_EXPIRES_IN = "receivedDateForThingLogixAccessTokenExpiresIn";
    private static final String USER_LOGGED_IN = "userLoggedIn";
    private static final String REMEMBER_ME = "rememberMe";
    private static final String HAVE_SHOWN_QUICK_START = "QuickStartShown";
    private static final String HAS_ACCEPTED_INITIAL_TERMS = "hasAcceptedInitialTerms";
    private static final String FOUNDRY_ACCOUNT_ID = "foundryAccountId";
    private static final String FOUNDRY_USER_ID = "foundryUserId";
    private static final String FOUNDRY_USER_INFO = "foundryUserInfo";
    private static final String FOUNDRY_USER_NAME = "foundryUserName";

    public boolean isSetupMonitor(){
        // Compares ignoring case, so "Monitor" and "MONITOR" both count.
        return setupDeviceType.equalsIgnoreCase("monitor");
    }

    public static SessionUtils sharedInstance() {
        return mSessionUtils;
    }

    public static SessionUtils getInstance(Context context) {
        if (mSessionUtils == null) {
            mSessionUtils = new SessionUtils(context);
        }
        return mSessionUtils;
    }

    // Constructor
    private SessionUtils(Context context) {
        this._context = context;
        pref = _context.getSharedPreferences(PREF_NAME, PRIVATE_MODE);
        // One editor is created here and reused by every write method; each method commits, which
        // also flushes anything left pending on it.
        editor = pref.edit();
    }

    public void storeUseDevServer(boolean useDevServer) {
        editor.putBoolean(Constants.DEV_SERVER_PERSISTENT_KEY, useDevServer);
        editor.commit();
    }

    public boolean loadUseDevServer() {
        // Defaults to false when the flag was never stored.
        return pref.getBoolean(Constants.DEV_SERVER_PERSISTENT_KEY, false);
    }

    public void storeUser(UserDetails userModel) {

        // A null model leaves the stored session untouched.
        if (userModel == null)
            return;
        editor.putString(SEARS_SSO_SESSION_ID, userModel.getSearsSSOSessionId());
        editor.putString(SEARS_SSO_AUTH_TOKEN, userModel.getSearsSSOAuthToken());
        editor.putString(SEARS_SSO_REFRESH_TOKEN, userModel.getSearsSSORefreshToken());
        editor.putString(SEARS_SSO_AUTH_TOKEN_EXPIRATION, userModel.getSearsSSOAuthTokenExpiration());
        editor.putString(SEARS_SSO_REFRESH_TOKEN_EXPIRATION, userModel.getSearsSSORefreshTokenExpiration());
        editor.putString(SEARS_SSO_STATUS, userModel.getSearsSSOStatus());
        editor.putString(THINGLOGIX_ACCESS_TOKEN, userModel.getThingLogixAccessToken());
        editor.putString(THINGLOGIX_REFRESH_TOKEN, userModel.getThingLogixRefreshToken());
        editor.putString(THINGLOGIX_ACCESS_TOKEN_EXPIRES_IN, userModel.getThingLogixAccessTokenExpiresIn());
        editor.putString(RECEIVED_DATE_FOR_THINGLOGIX_ACCESS_TOKEN_EXPIRES_IN, userModel.getTimeWhenThingLogixAccessTokenExpiresInReceived());
        Log.d("alksjdklsajd", "set REMEMBER_ME = " + userModel.getRememberMe());
        editor.putBoolean(REMEMBER_ME, userModel.getRememberMe());
        Log.d("alksjdklsajd", "set USER_LOGGED_IN = " + userModel.successfullyVerifiedWithThingLogix());
        // The logged-in flag comes from the model's verification method, not from a separate
        // logged-in field. A user who failed that verification is stored as logged out and will
        // not be reloaded.
        editor.putBoolean(USER_LOGGED_IN, userModel.successfullyVerifiedWithThingLogix());
        editor.putString(FOUNDRY_ACCOUNT_ID, userModel.getFoundryAccountId());
        editor.putString(FOUNDRY_USER_ID, userModel.getFoundryUserId());
        editor.putString(FOUNDRY_USER_INFO, userModel.getFoundryUserInfo());
        editor.putString(FOUNDRY_USER_NAME, userModel.getFoundryUserName());
        // commit writes synchronously, and its success result is ignored.
        editor.commit();
    }

    /* Loads the saved Sears SSO, ThingLogix and Foundry session data from shared preferences. */
    public UserDetails loadUserFromPersistentStorage() {

        Log.d("alksjdklsajd", "wasUserLoggedInAndRememberedLastTimeAppRan = " + wasUserLoggedInAndRememberedLastTimeAppRan());

        /* Returns null unless the user was logged in and remembered last time. */
        if (!wasUserLoggedInAndRememberedLastTimeAppRan()) {
            return null;
        }

        UserDetails user = new UserDetails();
        // Both flags are re-read here; having passed the check above, they are always true in the
        // returned object.
        user.setRememberMe(pref.getBoolean(REMEMBER_ME, false));
        user.setLoggedIn(pref.getBoolean(USER_LOGGED_IN, false));
        // Missing string keys come back as null rather than empty strings.
        user.setSearsSSOSessionId(pref.getString(SEARS_SSO_SESSION_ID, null));
        user.setSearsSSOAuthToken(pref.getString(SEARS_SSO_AUTH_TOKEN, null));
        user.setSearsSSORefreshToken(pref.getString(SEARS_SSO_REFRESH_TOKEN, null));
        user.setSearsSSOAuthTokenExpiration(pref.getString(SEARS_SSO_AUTH_TOKEN_EXPIRATION, null));
        user.setSearsSSORefreshTokenExpiration(pref.getString(SEARS_SSO_REFRESH_TOKEN_EXPIRATION, null));
        user.setSearsSSOStatus(pref.getString(SEARS_SSO_STATUS, null));
        user.setThingLogixAccessToken(pref.getString(THINGLOGIX_ACCESS_TOKEN, null));
        user.setThingLogixRefreshToken(pref.getString(THINGLOGIX_REFRESH_TOKEN, null));
        user.setThingLogixAccessTokenExpiresIn(pref.getString(THINGLOGIX_ACCESS_TOKEN_EXPIRES_IN, null));
        user.setTimeWhenThingLogixAccessTokenExpiresInReceived(pref.getString(RECEIVED_DATE_FOR_THINGLOGIX_ACCESS_TOKEN_EXPIRES_IN, null));
        user.setFoundryAccountId(pref.getString(FOUNDRY_ACCOUNT_ID, null));
        user.setFoundryUserId(pref.getString(FOUNDRY_USER_ID, null));
        user.setFoundryUserInfo(pref.getString(FOUNDRY_USER_INFO, null));
        user.setFoundryUserName(pref.getString(FOUNDRY_USER_NAME, null));
        return user;
    }


    public void clearUserFromNSUserDefaults() {
        // Removes every key storeUser writes, including both flags, but keeps the quick-start,
        // terms and dev-server values.
        editor.remove(SEARS_SSO_SESSION_ID);
        editor.remove(SEARS_SSO_AUTH_TOKEN);
        editor.remove(SEARS_SSO_REFRESH_TOKEN);
        editor.remove(SEARS_SSO_AUTH_TOKEN_EXPIRATION);
        editor.remove(SEARS_SSO_REFRESH_TOKEN_EXPIRATION);
        editor.remove(SEARS_SSO_STATUS);
        editor.remove(THINGLOGIX_ACCESS_TOKEN);
        editor.remove(THINGLOGIX_REFRESH_TOKEN);
        editor.remove(THINGLOGIX_ACCESS_TOKEN_EXPIRES_IN);
        editor.remove(RECEIVED_DATE_FOR_THINGLOGIX_ACCESS_TOKEN_EXPIRES_IN);
        editor.remove(FOUNDRY_ACCOUNT_ID);
        editor.remove(FOUNDRY_USER_ID);
        editor.remove(FOUNDRY_USER_INFO);
        editor.remove(FOUNDRY_USER_NAME);
        editor.remove(REMEMBER_ME);
        editor.remove(USER_LOGGED_IN);
        editor.commit();
    }

    public boolean wasUserLoggedInAndRememberedLastTimeAppRan() {
        boolean wasLoggedIn = pref.getBoolean(USER_LOGGED_IN, false);
        boolean remembered = pref.getBoolean(REMEMBER_ME, false);
        Log.d("alksjdklsajd", "loggedIn = " + wasLoggedIn);
        Log.d("alksjdklsajd", "remembered = " + remembered);
        // Both must be true; a missing key counts as false.
        return wasLoggedIn && remembered;
    }

    public boolean isUserLoggedIn() {
        // Three checks run in order: the stored flag, an in-memory user held by the application
        // object, and a non-empty access token on that user.
        boolean userIsLoggedIn = pref.getBoolean(USER_LOGGED_IN, false);
        Log.d("alksjdklsajd", "loggedIn = "+ String.valueOf(userIsLoggedIn));
        if (!userIsLoggedIn)
            return false;

        // The cast requires the Context kept by getInstance to be the application instance; any
        // other Context throws ClassCastException here.
        UserDetails user = ((BatteryChargerApplication) _context).getUserDetails();
        Log.d("alksjdklsajd", "user = "+ user);

        if (user == null) {
            return false;
        }

        String tlAccessToken = user.getThingLogixAccessToken();
        // Example: a set flag and a user whose access token is "" gives false, as does a null
        // token.
        boolean hasAccessToken = (tlAccessToken != null && tlAccessToken.length() != 0);
        Log.d("alksjdklsajd", "tlAccessToken present = "+ hasAccessToken);
        return hasAccessToken;
    }

    public boolean isQuickStartShown() {
        return pref.getBoolean(HAVE_SHOWN_QUICK_START, false);
    }

    public boolean hasAcceptedFirstLaunchTerms() {
        return pref.getBoolean(HAS_ACCEPTED_INITIAL_TERMS, false);
    }

    /**
     * Reads the stored flag only; it does not check whether a user was saved.
     */
    public boolean getRememberMe() {
        return pref.getBoolean(REMEMBER_ME, false);
    }

    public void setUserLoggedIn(boolean userLoggedIn) {
        editor.putBoolean(USER_LOGGED_IN, userLoggedIn);

        // On logout, the stored session keys, including this flag, are removed and the
        // application's in-memory user is set to null. Later reads of the flag then return false,
        // and isUserLoggedIn fails.
        if (!userLoggedIn) {
            clearUserFromNSUserDefaults();
            ((BatteryChargerApplication) _context).setUser(null);
        }
        editor.commit();
    }

    public void setRememberMe(boolean rememberMe) {
        editor.putBoolean(REMEMBER_ME, rememberMe);
        editor.commit();
    }

    public void setQuickStartShown() {
        // Only ever set to true; no method here resets it, and clearUserFromNSUserDefaults leaves
        // it in place.
        editor.putBoolean(HAVE_SHOWN_QUICK_START, true);
        editor.commit();
    }

    public void setAcceptedFirstLaunchTerms(boolean hasAccepted) {
        // Unlike the quick-start flag, this one can be set back to false by passing false.
        editor.putBoolean(HAS_ACCEPTED_INITIAL_TERMS, hasAccepted);
        editor.commit();
    }
}
