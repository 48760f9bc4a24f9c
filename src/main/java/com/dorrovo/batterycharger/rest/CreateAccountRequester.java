/*
 * Creates an account by POSTing a username and a converted password to the signup path of the
 * endpoint from AWSConfiguration. For non-2xx replies it reads the error body and matches known
 * message text to pick a code. A 2xx body is parsed for an optional success flag. Unlike
 * AuthenticateRequester, an IOException returns its own code, 4, and the context is cast for a
 * result-code reset before sending.
 */
package com.dorrovo.batterycharger.rest;

import android.content.Context;
import android.util.Log;

import com.amazonaws.cognitoauth.devauth.AWSConfiguration;
import com.valvaro.smartcharger.BatteryChargerApplication;
import com.dorrovo.batterycharger.util.BatteryChargerUtility;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;

import org.apache.commons.io.IOUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Class to send requests to create a user account
 *
 */
public class CreateAccountRequester {

    private Context context;
    protected String mEmailAddress;
    protected String mPassword;

    public CreateAccountRequester(Context context) {
        super();

        this.context = context;
    }

    /**
     * The password is sent after BatteryChargerUtility.convertPassMd5, under the key "password",
     * with the email under "username".
     */
    protected JSONObject jsonRequestBody() {

        JSONObject requestBody = new JSONObject();

        try {
            requestBody.put("username", mEmailAddress);
            requestBody.put("password", BatteryChargerUtility.convertPassMd5(mPassword));

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return requestBody;
    }
    /**
     * Method to create account
     * @param userId
     * @param password
     * @return response code
     * 		0 - account successfully created
     * 		1 - password doesn't meet security requirement
     * 		2 - other server error
     * 		3 - response could not be parsed or reported failure
     * 		4 - network error
     * 		5 - account already exists
     * @throws InvalidAuthCredentialsException
     */
    public int requestAccountCreation(String userId, String password)
            throws InvalidAuthCredentialsException {

        BatteryChargerApplication currContext = ((BatteryChargerApplication) context);
        // Every attempt first sets the application's user search result code to -1, whatever the
        // outcome; the cast needs the application object itself.
        currContext.setUserSearchResultCode(-1);

        mEmailAddress = userId;
        mPassword = password;

        // "signup" is appended with no separator, so the configured endpoint must already end with
        // one.
        final String endpoint = AWSConfiguration.CognitoSampleDeveloperAuthenticationAppEndpoint() + "signup";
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

            urlConnection.setDoOutput(true);

            OutputStreamWriter wr = new OutputStreamWriter(urlConnection.getOutputStream());
            wr.write(body);
            wr.flush();

            int statusCode = urlConnection.getResponseCode();
            Log.d("asass", "statusCode: "+statusCode);

            // check response status code
            if (statusCode == HttpURLConnection.HTTP_OK || statusCode == HttpURLConnection.HTTP_CREATED) {

                responseBodyString = IOUtils.toString(new BufferedInputStream(urlConnection.getInputStream()), "UTF-8");
                urlConnection.disconnect();
            } else if (statusCode == HttpURLConnection.HTTP_UNAUTHORIZED) {
                throw new InvalidAuthCredentialsException();
            } else {
                // Any other status reads the error stream and matches substrings. A body
                // containing "password doesn't meet security requirement" returns 1, one
                // containing "is already exists" returns 5, and anything else returns 2.
                responseBodyString = IOUtils.toString(new BufferedInputStream(urlConnection.getErrorStream()), "UTF-8");
                urlConnection.disconnect();
                Log.d("CreateAccountRequester", responseBodyString);
                if (responseBodyString.indexOf("password doesn't meet security requirement") > -1) {
                    return 1;
                } else if (responseBodyString.indexOf("is already exists") > -1) {
                    return 5;
                } else {
                    return requestStatus;
                }
            }

        } catch (IOException e) {
            e.printStackTrace();
            // Any IOException, whether on connect, write or read, returns 4.
            return 4;
        }

        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(responseBodyString);
        } catch (JSONException e) {
            // error
            return 3;
        }

        try {
            // A 2xx body maps as follows: {"success": true} gives 0, {"success": false} gives 3,
            // and a body without "success" also gives 0. A value that getBoolean cannot read as a
            // boolean throws and gives 4.
            if (jsonObject.has("success")) {
                if (jsonObject.getBoolean("success"))
                    return 0;
                else
                    return 3;
            }
            return 0;
        } catch (JSONException e) {
            e.printStackTrace();
            return 4;
        }

    }
}
