package com.amazonaws.cognitoauth.devauth;

import android.content.Context;

import com.amazonaws.auth.CognitoCredentialsProvider;
import com.amazonaws.regions.Regions;

import java.util.HashMap;
import java.util.Map;

/**
 * Holds the one Cognito credentials provider of the app, backed by the developer-authenticated
 * identity provider.
 */
public class CognitoSyncClientManager {

    private static final String IDENTITY_POOL_ID = "eu-west-1:5b0e7d3a-2c91-4f6b-8e14-a7d29c0f6e38";
    private static final Regions REGION = Regions.EU_WEST_1;

    /**
     * Written only in init, under the class lock. getCredentialsProvider reads it without the
     * lock.
     */
    private static CognitoCredentialsProvider credentialsProvider = null;

    /**
     * Builds the provider on the first call; later calls keep it. No network call is made here.
     */
    public static synchronized void init(Context context) {
        if (credentialsProvider != null) {
            return;
        }
        // No account id is passed; the pool id and the region select the identity pool.
        DeveloperAuthenticationProvider developerProvider =
                new DeveloperAuthenticationProvider(null, IDENTITY_POOL_ID, context, REGION);
        credentialsProvider = new CognitoCredentialsProvider(developerProvider, REGION);
    }

    /**
     * Null until init has run.
     */
    public static CognitoCredentialsProvider getCredentialsProvider() {
        return credentialsProvider;
    }

    /**
     * Adds one login to the identity and drops the cached credentials.
     */
    public static void addLogins(String providerName, String token) {
        // Throws NullPointerException if init has not run yet.
        Map<String, String> logins = credentialsProvider.getLogins();
        if (logins == null) {
            logins = new HashMap<String, String>();
        }
        // A second login under the same provider name replaces the earlier token instead of adding
        // one.
        logins.put(providerName, token);
        credentialsProvider.setLogins(logins);
    }
}
