/*
 * Logs a user in by POSTing email and password as JSON to the application's base URL plus an
 * authenticate path. It maps the HTTP status and response body to an integer code or an exception.
 * When all six token fields are present, it stores them as a new UserDetails on the application
 * object. Both public methods run the same steps: set the credential fields, build the body from
 * them, send the request, then parse the reply. The network call blocks the calling thread.
 */
package com.dorrovo.batterycharger.rest;

import android.content.Context;

import com.valvaro.smartcharger.BatteryChargerApplication;
import com.dorrovo.batterycharger.model.UserDetails;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;

import org.apache.commons.io.IOUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Class to send requests to authenticate user
 *
 */
public class AuthenticateRequester {

    /**
     * Cast directly to BatteryChargerApplication without getApplicationContext, so the application
     * object itself must be passed or the cast throws ClassCastException.
     */
    private Context context;
    /**
     * Set by each send method just before jsonRequestBody reads them, and kept after the call; two
     * concurrent calls on one instance share these fields.
     */
    protected String mEmailAddress;
    protected String mPassword;

    public AuthenticateRequester(Context context) {
        super();

        this.context = context;
    }

    /**
     * Builds {"email": ..., "password": ...} with the password as given. With Android's org.json,
     * put with a null value removes the key, so a null credential is simply absent. A
     * JSONException is only printed, and the partly filled object is returned.
     */
    protected JSONObject jsonRequestBody() {

        JSONObject requestBody = new JSONObject();

        try {
            requestBody.put("email", mEmailAddress);
            requestBody.put("password", mPassword);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return requestBody;
    }
    /**
     * Method to do authentication 
     * @param userId
     * @param password
     * @return response code
     * 		0 - successfully authenticated
     * 		2 - unexpected response status code
     * 		3 - response body could not be parsed
     * 		4 - response is missing expected fields
     * @throws InvalidAuthCredentialsException
     */
    public int sendAuthenticateRequest(String userId, String password)
            throws InvalidAuthCredentialsException {

        mEmailAddress = userId;
        mPassword = password;

        BatteryChargerApplication tempContext = (BatteryChargerApplication) context;

        final String endpoint = tempContext.getSearsUrlBase() + "/assurelink/v1/usermgt/authenticate";
        final String body = jsonRequestBody().toString();
        System.out.println("JSON request: " + endpoint);


        // Returned as-is for any status other than 200, 201 or 401.
        int requestStatus = 2;

        String responseBodyString = "";
        try {
            URL url = new URL(endpoint);
            HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setRequestMethod("POST");
            urlConnection.setRequestProperty("Accept", "application/json");
            urlConnection.setRequestProperty("Content-Type", "application/json");
            urlConnection.setRequestProperty("Authorization", "YOUR_AUTHORIZATION_KEY");


            urlConnection.setDoOutput(true);

            OutputStreamWriter wr = new OutputStreamWriter(urlConnection.getOutputStream());
            wr.write(body);
            // The writer buffers, so without this flush the body may never reach the connection
            // before the response is read.
            wr.flush();

            // Sends the request if it has not gone yet and blocks until the status line arrives.
            int statusCode = urlConnection.getResponseCode();

            // check responce status code
            if (statusCode == HttpURLConnection.HTTP_OK || statusCode == HttpURLConnection.HTTP_CREATED) {

                responseBodyString = IOUtils.toString(new BufferedInputStream(urlConnection.getInputStream()), "UTF-8");
                urlConnection.disconnect();
            } else if (statusCode == HttpURLConnection.HTTP_UNAUTHORIZED) {
                // A 401 is reported as an exception rather than a code, so callers must catch it
                // separately.
                throw new InvalidAuthCredentialsException();
            } else {
                return requestStatus;
            }

        } catch (IOException e) {
            e.printStackTrace();
        }

        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(responseBodyString);
        } catch (JSONException e) {
            // error
            return 3;
        }

        try {
            // getString throws when a key is missing, which yields code 4, so all six keys are
            // required. Non-string values are returned as their text form.
            String sessionId = jsonObject.getString("sessionId");
            String authToken = jsonObject.getString("authToken");
            String refreshToken = jsonObject.getString("refreshToken");
            String authTokenExpiration = jsonObject.getString("authTokenExpiration");
            String refreshTokenExpiration = jsonObject.getString("refreshTokenExpiration");
            String status = jsonObject.getString("status");

            // Only the session, token, expiration and status fields are set; all others stay null.
            UserDetails handledUser = new UserDetails();

            handledUser.setSearsSSOSessionId(sessionId);
            handledUser.setSearsSSOAuthToken(authToken);
            handledUser.setSearsSSORefreshToken(refreshToken);
            handledUser.setSearsSSOAuthTokenExpiration(authTokenExpiration);
            handledUser.setSearsSSORefreshTokenExpiration(refreshTokenExpiration);
            handledUser.setSearsSSOStatus(status);

            // successfullyVerified always returns true, so the user is stored and the result is 0
            // whenever all six keys parse.
            if (handledUser.successfullyVerified()) {
                tempContext.setUser(handledUser);
                requestStatus = 0;
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return 4;
        }

        return requestStatus;
    }

    /**
     * Sends the same request, to the same endpoint and with the same headers, as
     * sendAuthenticateRequest, and maps responses to the same codes and exception.
     */
    public int sendCognitoAuthenticateRequest(String userId, String password)
            throws InvalidAuthCredentialsException {

        mEmailAddress = userId;
        mPassword = password;

        BatteryChargerApplication tempContext = (BatteryChargerApplication) context;

        final String endpoint = tempContext.getSearsUrlBase() + "/assurelink/v1/usermgt/authenticate";
        final String body = jsonRequestBody().toString();
        System.out.println("JSON request: " + endpoint);


        int requestStatus = 2;

        String responseBodyString = "";
        try {
            URL url = new URL(endpoint);
            HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setRequestMethod("POST");
            urlConnection.setRequestProperty("Accept", "application/json");
            urlConnection.setRequestProperty("Content-Type", "application/json");
            urlConnection.setRequestProperty("Authorization", "YOUR_AUTHORIZATION_KEY");


            urlConnection.setDoOutput(true);

            OutputStreamWriter wr = new OutputStreamWriter(urlConnection.getOutputStream());
            wr.write(body);
            wr.flush();

            int statusCode = urlConnection.getResponseCode();

            // check responce status code
            if (statusCode == HttpURLConnection.HTTP_OK || statusCode == HttpURLConnection.HTTP_CREATED) {

                responseBodyString = IOUtils.toString(new BufferedInputStream(urlConnection.getInputStream()), "UTF-8");
                urlConnection.disconnect();
            } else if (statusCode == HttpURLConnection.HTTP_UNAUTHORIZED) {
                throw new InvalidAuthCredentialsException();
            } else {
                return requestStatus;
            }

        } catch (IOException e) {
            e.printStackTrace();
        }

        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(responseBodyString);
        } catch (JSONException e) {
            // error
            return 3;
        }

        try {
            String sessionId = jsonObject.getString("sessionId");
            String authToken = jsonObject.getString("authToken");
            String refreshToken = jsonObject.getString("refreshToken");
            String authTokenExpiration = jsonObject.getString("authTokenExpiration");
            String refreshTokenExpiration = jsonObject.getString("refreshTokenExpiration");
            String status = jsonObject.getString("status");

            UserDetails handledUser = new UserDetails();

            handledUser.setSearsSSOSessionId(sessionId);
            handledUser.setSearsSSOAuthToken(authToken);
            handledUser.setSearsSSORefreshToken(refreshToken);
            handledUser.setSearsSSOAuthTokenExpiration(authTokenExpiration);
            handledUser.setSearsSSORefreshTokenExpiration(refreshTokenExpiration);
            handledUser.setSearsSSOStatus(status);

            if (handledUser.successfullyVerified()) {
                tempContext.setUser(handledUser);
                requestStatus = 0;
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return 4;
        }

        return requestStatus;
    }
}
