/*
 * Trades the stored refresh token for a new auth token by POSTing it as JSON to the refresh path
 * under the application's base URL, then stores the returned tokens on the application.
 * requestAuthTokenRefresh reads the refresh token from the current UserDetails and sends it with
 * HttpURLConnection. On a 200 or 201 reply it parses the JSON into a new UserDetails holding the
 * four token fields, merges the remaining fields from the old user, and installs it with setUser.
 * It returns 0 on success, and 2 for no user or an unexpected status. It returns 3 for I/O
 * failures or a reply that is not JSON, and 4 when one of the four keys is missing. A 401 throws
 * InvalidAuthCredentialsException.
 */
package com.dorrovo.batterycharger.rest;

import android.content.Context;

import com.valvaro.smartcharger.BatteryChargerApplication;
import com.dorrovo.batterycharger.model.UserDetails;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;

import org.apache.commons.io.IOUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class RefreshAuthTokenRequester {

    protected String mRefreshToken;
    private Context context;

    /**
     * Uses mRefreshToken as set by requestAuthTokenRefresh; when the user has no refresh token,
     * the key is left out entirely.
     */
    protected JSONObject jsonRequestBody() {
        JSONObject rootObject = new JSONObject();

        try {
            // the request body
            rootObject.put("refreshToken", mRefreshToken);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return rootObject;
    }

    public RefreshAuthTokenRequester(Context context) {
        this.context = context;
    }

    public int requestAuthTokenRefresh() throws InvalidAuthCredentialsException {
        String refreshedAuthToken = "";
        HttpURLConnection connection;
        OutputStreamWriter request = null;

        // this.context must be the BatteryChargerApplication itself, because the cast is direct
        // and not through getApplicationContext.
        BatteryChargerApplication bcApplication = (BatteryChargerApplication) this.context;
        String url = bcApplication.getSearsUrlBase() + "/assurelink/v1/usermgt/refreshauthenticationtoken";

        UserDetails user =  bcApplication.getUserDetails();

        // Without user details there is no refresh token to send, so 2 is returned before any
        // network work.
        if(user == null) {
            return 2;
        }
        mRefreshToken = user.getSearsSSORefreshToken();

        String jsonBody = jsonRequestBody().toString();

        System.out.println("JSON request: " + url);


        String response = "";

        try {
            URL urlObj = new URL(url);
            connection = (HttpURLConnection) urlObj.openConnection();
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Accept", "application/json");
            connection.setRequestProperty("Content-Type", "application/json");
            connection.setRequestProperty("Authorization", "<AUTHORIZATION_KEY>");
            connection.setDoOutput(true);

            // send the request
            request = new OutputStreamWriter(connection.getOutputStream());
            request.write(jsonBody);
            request.flush();

        } catch (IOException e) {
            e.printStackTrace();

            // there is no response to parse
            return 3;
        }

        // check the response
        int statusCode = 0;
        try {
            statusCode = connection.getResponseCode();
        } catch (IOException e) {
            e.printStackTrace();

            // there is no response to parse
            return 3;
        }

        // 200 OK or 201 Created carry the new tokens, 401 is reported as an exception
        InputStream responseStream;
        if (statusCode == HttpURLConnection.HTTP_OK || statusCode == HttpURLConnection.HTTP_CREATED) {
            try {
                responseStream = new BufferedInputStream(connection.getInputStream());
                // The whole body is read as UTF-8 text into response, which is parsed after the
                // connection is closed.
                response = IOUtils.toString(responseStream, "UTF-8");
            } catch (IOException e) {
                e.printStackTrace();

                // there is no response to parse
                return 3;
            }

            // everything seems fine
            connection.disconnect();
        } else if (statusCode == HttpURLConnection.HTTP_UNAUTHORIZED) {
            throw new InvalidAuthCredentialsException();
        } else {
            // Any status other than 200, 201 or 401, for example 500, returns 2 without reading
            // the body.
            return 2;
        }

        try {
            JSONObject data = new JSONObject(response);
            try {
                refreshedAuthToken = data.getString("authToken");
                String refreshToken = data.getString("refreshToken");
                String authTokenExpiration = data.getString("authTokenExpiration");
                String refreshTokenExpiration = data.getString("refreshTokenExpiration");

                // string to user
                UserDetails userObject = new UserDetails();

                userObject.setSearsSSOAuthToken(refreshedAuthToken);
                userObject.setSearsSSORefreshToken(refreshToken);
                userObject.setSearsSSOAuthTokenExpiration(authTokenExpiration);
                userObject.setSearsSSORefreshTokenExpiration(refreshTokenExpiration);
                UserDetails oldUser = bcApplication.getUserDetails();
                // mRefreshToken is set back to the old user's refresh token, so the field keeps
                // the value that was sent rather than the newly returned one.
                mRefreshToken = oldUser.getSearsSSORefreshToken();
                userObject.mergeFieldsFromPreviousUserObject(oldUser);

                bcApplication.setUser(userObject);
                return 0;
            } catch (JSONException e) {
                // If any of the four keys is missing, execution falls through to return 4 after
                // the stack trace, and the user is not replaced because setUser is never reached.
                e.printStackTrace();
            }
        } catch (JSONException e) {
            // A reply body that is not a JSON object returns 3, the same code as transport
            // failures.
            return 3;
        }
        return 4;
    }
}
