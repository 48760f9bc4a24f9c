/*
 * Asks the backend to start a password reset for an email address by POSTing a JSON body with the
 * email to the forgot-password path of the developer-authentication endpoint from
 * AWSConfiguration. It uses a plain HttpURLConnection. sendPasswordResetRequest first sets the
 * application's user search result code to -1, then sends the body and maps the outcome to a
 * status. HTTP 200 gives 0, a 401 throws InvalidAuthCredentialsException, any other status gives
 * 2, and I/O failures while sending or reading give 4.
 */
package com.dorrovo.batterycharger.rest;

import android.content.Context;

import com.amazonaws.cognitoauth.devauth.AWSConfiguration;
import com.valvaro.smartcharger.BatteryChargerApplication;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class PasswordResetRequester {

    protected String mEmailAddress;

    private Context context;

    /**
     * Reads mEmailAddress, so it yields the intended body only after sendPasswordResetRequest has
     * stored the address; a null address leaves the email key out.
     */
    protected JSONObject jsonRequestBody() {
        JSONObject rootObject = new JSONObject();

        try {
            // the request body
            rootObject.put("email", mEmailAddress);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return rootObject;
    }

    public PasswordResetRequester(Context context) {
        this.context = context;
    }

    /**
     * The context must itself be the BatteryChargerApplication object, since it is cast directly;
     * any other Context throws ClassCastException before any request is made.
     */
    public int sendPasswordResetRequest(String emailAddress) throws InvalidAuthCredentialsException {
        HttpURLConnection connection;
        OutputStreamWriter request = null;
        ((BatteryChargerApplication) this.context).setUserSearchResultCode(-1);

        mEmailAddress = emailAddress;

        String url = AWSConfiguration.CognitoSampleDeveloperAuthenticationAppEndpoint() + "forgot-password";

        String jsonBody = jsonRequestBody().toString();

        System.out.println("JSON request: " + url);
        System.out.println("JSON request: " + jsonBody);




        try {
            URL urlObj = new URL(url);
            connection = (HttpURLConnection) urlObj.openConnection();
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Accept", "application/json");
            connection.setRequestProperty("Content-Type", "application/json");
            // setDoOutput must precede getOutputStream, which opens the connection and lets the
            // JSON body be written.
            connection.setDoOutput(true);

            // send the request
            request = new OutputStreamWriter(connection.getOutputStream());
            request.write(jsonBody);
            request.flush();
        } catch (IOException e) {
            e.printStackTrace();

            return 4;
        }

        // check the response
        int statusCode = 0;
        try {
            // getResponseCode waits for the reply's status line; an IOException here also maps to
            // 4.
            statusCode = connection.getResponseCode();
        } catch (IOException e) {
            e.printStackTrace();

            return 4;
        }

        // 200 OK means success, 401 is reported as an exception
        InputStream responseStream;
        if (statusCode == HttpURLConnection.HTTP_OK) {
            try {
                // The body of the 200 reply is opened but its content is not inspected; reaching
                // this point counts as success.
                responseStream = new BufferedInputStream(connection.getInputStream());
            } catch (IOException e) {
                e.printStackTrace();

                return 4;
            }

            // everything seems fine
            connection.disconnect();

            return 0;
        } else if (statusCode == HttpURLConnection.HTTP_UNAUTHORIZED) {
            throw new InvalidAuthCredentialsException();
        }

        // otherwise, the request failed.
        return 2;
    }
}
