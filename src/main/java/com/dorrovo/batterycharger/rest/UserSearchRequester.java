/*
 * Checks whether an account exists for an email address and reports the outcome two ways: the
 * documented return code and a search result code stored on BatteryChargerApplication. The stored
 * code is reset to -1 first. It becomes 1000 for an active user, 1002 for an inactive one and 1003
 * when a 400 response carries error "user not found"; every other path leaves -1. Callers must
 * read both, since a return of 0 accompanies 1000, 1002 or 1003.
 */
package com.dorrovo.batterycharger.rest;

import android.content.Context;

import com.amazonaws.cognitoauth.devauth.AWSConfiguration;
import com.valvaro.smartcharger.BatteryChargerApplication;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.apache.commons.io.IOUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class UserSearchRequester
{
    /**
     * Cast directly to BatteryChargerApplication later, so this must be the application object.
     */
    private Context context;

    protected String mEmailAddress;

    // Constructor
    public UserSearchRequester(Context ctx)
    {
        context = ctx;
    }

    protected JSONObject jsonRequestBody()
    {
        JSONObject json = new JSONObject();
        try
        {
            json.put("email", mEmailAddress);

        } catch (JSONException e)
        {
            e.printStackTrace();
        }
        return json;
    }

    /**
     *
     * @param emailAddress - user name
     * @return result code:
     * 0 - success
     * 1 - Could not URLEncoder the search username.  Is the username invalid UTF-8?
     * 2 - Got invalid response code from endpoint.  See statusCode for what was returned.
     * 3 - exception encode json from server.  Invalid json content.
     * 4 - exception trying to perform users search.  Server not available or something... try later
     * @throws InvalidAuthCredentialsException
     */
    public int sendUserSearchRequest(String emailAddress) throws InvalidAuthCredentialsException {

        // initialize to fail = -1
        ((BatteryChargerApplication) (context)).setUserSearchResultCode(-1);

        // Kept in the field so jsonRequestBody can put it under "email".
        mEmailAddress = emailAddress;
        String user = mEmailAddress;
        try {
            user = URLEncoder.encode(user, "utf-8");
        } catch (UnsupportedEncodingException exception) {
            //XXX if we get here, the username is invalid UTF-8...
            return 1;  //invalid username

        }

        String endpointURL = AWSConfiguration.CheckUserAccountUrl() + "?username=" + user + "&root_account_id=" + AWSConfiguration.FOUNDRY_ROOT_ACCOUNT_ID();
        // The request is a GET, so this body is only printed below, never sent.
        String jsonString = jsonRequestBody().toString();

        System.out.println("JSON request: " + endpointURL);
        System.out.println("JSON request: " + jsonString);

        int responseCode;
        String responseContent = "";
        try {
            URL url = new URL(endpointURL);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setRequestMethod("GET");
            connection.setRequestProperty("Accept", "application/json");
            connection.setRequestProperty("Content-Type", "application/json");
            connection.setRequestProperty("x-api-key", AWSConfiguration.CheckUserAccountKey());

            responseCode = connection.getResponseCode();
            System.out.println("statusCode: " + responseCode);
            // Only 200 and 400 go on to JSON parsing; each needs its own stream.
            if (responseCode == HttpURLConnection.HTTP_OK) {
                InputStream inputStream = new BufferedInputStream(connection.getInputStream());
                responseContent = IOUtils.toString(inputStream, "UTF-8");
                System.out.println("responseBody: " + responseContent);

                connection.disconnect();
            } else if (responseCode == HttpURLConnection.HTTP_BAD_REQUEST) {
                // HttpURLConnection throws on getInputStream for error statuses, so a 400 body
                // must be read from the error stream.
                InputStream inputStream = new BufferedInputStream(connection.getErrorStream());
                responseContent = IOUtils.toString(inputStream, "UTF-8");
                System.out.println("responseBody: " + responseContent);

                connection.disconnect();
            } else {
                // A 401 raises the exception. Other unexpected codes return 2 without reading a
                // body, leaving the stored code at -1.
                if (responseCode == HttpURLConnection.HTTP_UNAUTHORIZED) {
                    throw new InvalidAuthCredentialsException();
                }
                return 2;
            }
        } catch (IOException e) {
            e.printStackTrace();
            // Unlike a parse failure (3), a network or stream failure returns 4.
            return 4;
        }

        JSONObject json;
        try {
            json = new JSONObject(responseContent);
        } catch (JSONException e) {
            return 3;
        }

        try {
            if (responseCode == HttpURLConnection.HTTP_OK) {
                // getInt throws JSONException when "active" is missing or not numeric, which
                // returns 4. Any value other than 0 counts as active.
                int activeFlag = json.getInt("active");
                if (activeFlag == 0) {
                    // inactive user
                    ((BatteryChargerApplication) (context)).setUserSearchResultCode(1002);
                    return 0;
                } else {
                    ((BatteryChargerApplication) (context)).setUserSearchResultCode(1000);
                }
            } else if (responseCode == HttpURLConnection.HTTP_BAD_REQUEST) {
                String errorStr = json.getString("error");
                // The match ignores case, so "User Not Found" also yields 1003; any other error
                // text returns 4.
                if (errorStr != null  && errorStr.equalsIgnoreCase("user not found") ) {
                    ((BatteryChargerApplication) (context)).setUserSearchResultCode(1003);
                } else {
                    //XXX unknown error condition
                    return 4;
                }
            } else {
                //XXX undefined
                return 0;
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return 4;
        }

        return 0;   // Success
    }
}
