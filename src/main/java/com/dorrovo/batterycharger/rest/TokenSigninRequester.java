/*
 * Exchanges a single sign-on token for access and refresh tokens with a GET to the tokensignin
 * endpoint, then stores a new logged-in UserDetails in the application and in SessionUtils. It
 * rejects an empty token with 2 and sends the request. A 401 becomes
 * InvalidAuthCredentialsException and any other code except 200 and 201 becomes 2. It then parses
 * the body (3 on bad JSON) and reads the three token fields (4 if any is missing) before returning
 * 0.
 */
package com.dorrovo.batterycharger.rest;

import android.content.Context;
import android.net.Uri;

import com.valvaro.smartcharger.BatteryChargerApplication;
import com.dorrovo.batterycharger.model.UserDetails;
import com.dorrovo.batterycharger.util.SessionUtils;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.apache.commons.io.IOUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sears Token SignIn - {Sears URL base}/assurelink/v1/usermgt/tokensignin?token={oauth_pass_token}
 */
public class TokenSigninRequester
{
    private Context context;

    // Constructor
    public TokenSigninRequester(Context ctx)
    {
        context = ctx;
    }

    /**
     * rememberMe is applied only to the new user object built from the response, not to searsUser.
     */
    public int requestTokenSignIn(UserDetails searsUser, boolean rememberMe) throws InvalidAuthCredentialsException {

        String searsSSOAuthToken = searsUser.getSearsSSOAuthToken();
        if (searsSSOAuthToken == null || searsSSOAuthToken.length() == 0) {
            return 2;
        }

        // Validate claim with Sears side and get token details and store token to ThingLogix details
        BatteryChargerApplication batteryChargerApplication = (BatteryChargerApplication) context;

        // Uri.encode percent-escapes the token so characters such as & or = cannot break the query
        // string.
        String endpointURL = batteryChargerApplication.getSearsUrlBase() + "/assurelink/v1/usermgt/tokensignin?token=" + Uri.encode(searsSSOAuthToken);
        int responseCode;
        String responseContent = "";
        try {
            URL url = new URL(endpointURL);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setRequestMethod("GET");
            connection.setRequestProperty("Accept", "application/json");
            connection.setRequestProperty("Content-Type", "application/json");
            connection.setRequestProperty("Authorization", "YOUR_SEARS_APP_KEY");

            responseCode = connection.getResponseCode();
            // Both 200 and 201 count as success; only then is the body read.
            if (responseCode == HttpURLConnection.HTTP_OK || responseCode == HttpURLConnection.HTTP_CREATED) {
                InputStream inputStream = new BufferedInputStream(connection.getInputStream());
                responseContent = IOUtils.toString(inputStream, "UTF-8");

                connection.disconnect();
            } else {
                if (responseCode == HttpURLConnection.HTTP_UNAUTHORIZED) {
                    throw new InvalidAuthCredentialsException();
                }
                return 2;
            }
        } catch (IOException e) {
            // An IOException is only printed; responseContent stays "", the JSONObject parse below
            // fails on it, and the method returns 3.
            e.printStackTrace();
        }

        JSONObject json;
        try {
            json = new JSONObject(responseContent);
        } catch (JSONException e) {
            return 3;
        }

        try {
            String accessToken = json.getString("access_token");
            String refreshToken = json.getString("refresh_token");
            // getString coerces a numeric expires_in into its string form, so either JSON type is
            // accepted.
            String expiresIn = json.getString("expires_in");

            UserDetails userDetails = new UserDetails();
            userDetails.setThingLogixAccessToken(accessToken);
            userDetails.setThingLogixRefreshToken(refreshToken);
            userDetails.setThingLogixAccessTokenExpiresIn(expiresIn);
            // If the new object does not report successful verification, nothing is stored, yet
            // the method still returns 0.
            if (userDetails.successfullyVerifiedWithThingLogix()) {
                if (userDetails.getThingLogixAccessTokenExpiresIn() != null) {
                    userDetails.storeCurrentTimeWhenTLExpirationReceived();
                }
                userDetails.setRememberMe(rememberMe);
                userDetails.setLoggedIn(true);
                // Runs after the token fields are set; which other fields come over from searsUser
                // is decided inside UserDetails.
                userDetails.mergeFieldsFromPreviousUserObject(searsUser);
                batteryChargerApplication.setUser(userDetails);
                SessionUtils.getInstance(this.context).storeUser(userDetails);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return 4;
        }

        return 0;   // Success
    }

}
