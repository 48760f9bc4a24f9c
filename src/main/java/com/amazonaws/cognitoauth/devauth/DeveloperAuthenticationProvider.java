/*
 * Signs users in against the app's own authentication service and turns that login into Cognito
 * credentials. login() sends an HMAC-signed login request keyed with the password's MD5 and stores
 * the device key the service returns. It then adds the email as this provider's login and calls
 * refresh(). refresh() signs a token request with that stored key and hands the returned identity
 * id and OpenID token to the SDK base class. Both requests carry a per-installation uid kept in
 * private preferences, and both go through send(), which turns any HTTP status and body into a
 * Response.
 */
package com.amazonaws.cognitoauth.devauth;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;

import com.amazonaws.auth.AWSAbstractCognitoDeveloperIdentityProvider;
import com.amazonaws.cognitoauth.devauth.client.LoginResponse;
import com.amazonaws.cognitoauth.devauth.client.LoginResponseHandler;
import com.amazonaws.cognitoauth.devauth.client.Request;
import com.amazonaws.cognitoauth.devauth.client.Response;
import com.amazonaws.cognitoauth.devauth.client.ResponseHandler;
import com.amazonaws.cognitoauth.devauth.client.Utilities;
import com.amazonaws.regions.Regions;
import com.dorrovo.batterycharger.Constants;
import com.dorrovo.batterycharger.util.BatteryChargerUtility;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.UUID;

import org.apache.commons.io.IOUtils;

/**
 * Identity provider whose logins are checked by the app's own service: login proves the password
 * and receives a device key, which then signs every request for a Cognito OpenID token.
 */
public class DeveloperAuthenticationProvider extends AWSAbstractCognitoDeveloperIdentityProvider {

    private static final String TAG = "DeveloperAuthenticationProvider";
    private static final String PROVIDER_NAME = "login.foundry.devauth";
    private static final String PREFS_NAME = "DeveloperAuthentication";
    private static final String PREF_UID = "uid";
    /**
     * Preference names under which the installation uid and the device key survive restarts; the
     * key is written by login() and read by refresh().
     */
    private static final String PREF_KEY = "key";

    private final SharedPreferences prefs;

    public DeveloperAuthenticationProvider(String accountId, String identityPoolId, Context context, Regions region) {
        super(accountId, identityPoolId, region);
        // Taking the application context keeps the preferences usable without holding on to the
        // calling activity.
        prefs = context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    @Override
    public String getProviderName() {
        return PROVIDER_NAME;
    }

    /**
     * Asks the service for a fresh identity id and OpenID token for the user in the logins map.
     * Blocking; null when no user is logged in on this device or the service refuses.
     */
    @Override
    public String refresh() {
        // The old token is cleared first, so every early return below leaves the provider without
        // a token rather than with a stale one.
        setToken(null);
        String key = prefs.getString(PREF_KEY, null);
        // A token can only be asked for when the logins map holds this provider's login (the
        // email) and a device key was stored by an earlier login.
        if (loginsMap == null || !loginsMap.containsKey(getProviderName()) || key == null) {
            return null;
        }
        try {
            Response response = send(new TokenRequest(loginsMap.get(getProviderName()), getUid(), key), new ResponseHandler());
            if (response.getResponseCode() != HttpURLConnection.HTTP_OK) {
                Log.d(TAG, "token refused: " + response.getResponseCode());
                return null;
            }
            // Both members come from the same JSON body; a missing member comes back null.
            String token = Utilities.getElementsInfo(response.getResponseMessage(), "token");
            // update() hands the identity id and token to the SDK base class, which serves them to
            // the credentials provider.
            update(Utilities.getElementsInfo(response.getResponseMessage(), "identityId"), token);
            return token;
        } catch (Exception e) {
            Log.e(TAG, "token request failed", e);
            return null;
        }
    }

    /**
     * Logs the user in off the UI thread and ends with the
     * {@link Constants#APP_NOTIFICATIONS_COGNITO_DEV_AUTH_STATUS} broadcast.
     */
    public void login(final String email, final String password, final Context context) {
        new AsyncTask<Void, Void, Intent>() {
            @Override
            protected Intent doInBackground(Void... params) {
                Intent status = new Intent(Constants.APP_NOTIFICATIONS_COGNITO_DEV_AUTH_STATUS);
                boolean success = false;
                try {
                    String passwordMd5 = BatteryChargerUtility.convertPassMd5(password);
                    // The password is hashed once and used for two things: as the signing key of
                    // the request and to build the response handler.
                    Response response = send(new LoginRequest(email, getUid(), passwordMd5),
                            new LoginResponseHandler(passwordMd5));
                    Log.d(TAG, "login status: " + response.getResponseCode());
                    if (response.getResponseCode() == HttpURLConnection.HTTP_OK) {
                        // The cast relies on LoginResponseHandler building a LoginResponse for the
                        // HTTP 200 case.
                        LoginResponse loginResponse = (LoginResponse) response;
                        // The key is committed before refresh() runs below, because refresh()
                        // reads it back from the preferences.
                        prefs.edit().putString(PREF_KEY, loginResponse.getKey()).commit();
                        CognitoSyncClientManager.addLogins(getProviderName(), email);
                        // Login counts as successful only if the service accepted the password and
                        // a token could then be fetched; an HTTP 200 followed by a refused token
                        // still reports false.
                        success = refresh() != null;
                        status.putExtra("accountId", loginResponse.getAccountId());
                        status.putExtra("userId", loginResponse.getUserId());
                        status.putExtra("userInfo", loginResponse.getUserInfo());
                        status.putExtra("userName", email);
                    }
                } catch (Exception e) {
                    Log.e(TAG, "login failed", e);
                }
                // Every path returns the intent, so a failure is broadcast too, with only
                // success=false and none of the account extras.
                return status.putExtra("success", success);
            }

            @Override
            protected void onPostExecute(Intent status) {
                // Runs on the UI thread after doInBackground, so listeners get the result even
                // when an exception was caught there.
                context.sendBroadcast(status);
            }
        }.execute();
    }

    /**
     * Random id of this installation, made once; the service ties the device key to it.
     */
    private String getUid() {
        String uid = prefs.getString(PREF_UID, null);
        if (uid == null) {
            uid = UUID.randomUUID().toString();
            // commit() writes synchronously, so later requests in the same background call see the
            // same uid.
            prefs.edit().putString(PREF_UID, uid).commit();
        }
        return uid;
    }

    private static Response send(Request request, ResponseHandler handler) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(request.buildRequestUrl()).openConnection();
        connection.setRequestProperty("Accept", "application/json");
        int responseCode = connection.getResponseCode();
        // Codes of 400 and above carry their body on the error stream; that stream can be null,
        // which gives an empty body.
        InputStream stream = responseCode < 400 ? connection.getInputStream() : connection.getErrorStream();
        String content = stream == null ? "" : IOUtils.toString(stream, "UTF-8");
        connection.disconnect();
        return handler.handleResponse(responseCode, content);
    }

    /**
     * GET login?username=&uid=&timestamp=&signature=, signed with the password's MD5 hex.
     */
    private static class LoginRequest extends Request {
        private final String username;
        private final String uid;
        private final String passwordMd5;

        LoginRequest(String username, String uid, String passwordMd5) {
            this.username = username;
            this.uid = uid;
            this.passwordMd5 = passwordMd5;
        }

        @Override
        public String buildRequestUrl() {
            try {
                String timestamp = String.valueOf(System.currentTimeMillis());
                return AWSConfiguration.CognitoSampleDeveloperAuthenticationAppEndpoint() + "login"
                        + "?username=" + URLEncoder.encode(username, "UTF-8")
                        + "&uid=" + uid
                        + "&timestamp=" + timestamp
                        + "&signature=" + Utilities.getSignature(username + uid + timestamp, passwordMd5);
            } catch (Exception e) {
                // Encoding and HMAC errors become unchecked, and the catch blocks in login() and
                // refresh() turn them into a failed result.
                throw new IllegalStateException(e);
            }
        }
    }

    /**
     * GET token?token1=&uid=&timestamp=&signature=&provider1=, signed with the device key.
     */
    private static class TokenRequest extends Request {
        private final String login;
        private final String uid;
        private final String key;

        TokenRequest(String login, String uid, String key) {
            this.login = login;
            this.uid = uid;
            this.key = key;
        }

        @Override
        public String buildRequestUrl() {
            try {
                String timestamp = String.valueOf(System.currentTimeMillis());
                return AWSConfiguration.CognitoSampleDeveloperAuthenticationAppEndpoint() + "token"
                        + "?token1=" + URLEncoder.encode(login, "UTF-8")
                        + "&uid=" + uid
                        + "&timestamp=" + timestamp
                        + "&signature=" + Utilities.getSignature(login + uid + timestamp + PROVIDER_NAME, key)
                        + "&provider1=" + URLEncoder.encode(PROVIDER_NAME, "UTF-8");
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
