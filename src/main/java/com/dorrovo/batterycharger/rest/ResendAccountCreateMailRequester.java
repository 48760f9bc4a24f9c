/*
 * Asks the Foundry backend to send the account activation mail again. It POSTs JSON with the
 * username, host, sender, subject and root account id to the resend-activation path, with the
 * x-api-key header taken from AWSConfiguration. requestAnotherAccountCreateMail sets the
 * application's user search result code to -1 and sends the body over HttpURLConnection. On a 200
 * or 201 reply it reads the body before disconnecting. It returns 0 on success, 2 for any other
 * status except 401, and 4 for I/O failures; a 401 throws InvalidAuthCredentialsException.
 */
package com.dorrovo.batterycharger.rest;

import android.content.Context;
import android.util.Log;

import com.amazonaws.cognitoauth.devauth.AWSConfiguration;
import com.valvaro.smartcharger.BatteryChargerApplication;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;

import org.apache.commons.io.IOUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class ResendAccountCreateMailRequester {
    private final String TAG = "ResendAccountCreateMailRequester";

    protected String mEmailAddress;
    private Context context;

    /**
     * The username is the email address stored by requestAnotherAccountCreateMail, so this must
     * run after it. The root account id is sent both here and in the query string.
     */
    protected JSONObject jsonRequestBody() {
        JSONObject jsonBody = new JSONObject();

        try {
            // the request body
            jsonBody.put("username", mEmailAddress);
            jsonBody.put("host", AWSConfiguration.ResendActivationHost());
            jsonBody.put("from_email", "Example Sender <no-reply@sender.example>");
            jsonBody.put("subject_email", "Activate your Account");
            jsonBody.put("root_account_id", AWSConfiguration.FOUNDRY_ROOT_ACCOUNT_ID());


        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jsonBody;
    }


    public ResendAccountCreateMailRequester(Context context) {
        this.context = context;
    }

    /**
     * The context must be the BatteryChargerApplication object itself, because it is cast
     * directly; any other Context throws ClassCastException before the request.
     */
    public int requestAnotherAccountCreateMail(String emailAddress) throws InvalidAuthCredentialsException {
        HttpURLConnection connection;
        OutputStreamWriter request = null;
        ((BatteryChargerApplication) this.context).setUserSearchResultCode(-1);

        mEmailAddress = emailAddress;

        // The root account id is appended as the root_account query parameter without URL
        // encoding, so it must already be URL-safe.
        String url = AWSConfiguration.FoundryUrl() + "/foundry/user/resend-activation?root_account=" + AWSConfiguration.FOUNDRY_ROOT_ACCOUNT_ID();
        String jsonBody = jsonRequestBody().toString();

        Log.d(TAG, "JSON request: " + url);
        Log.d(TAG, "JSON request: " + jsonBody);


        String response = "";

        try {
            URL urlObj = new URL(url);
            connection = (HttpURLConnection) urlObj.openConnection();
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Accept", "application/json");
            connection.setRequestProperty("Content-Type", "application/json");
            connection.setRequestProperty("x-api-key", AWSConfiguration.CheckUserAccountKey());
            connection.setDoOutput(true);

            // send the request
            request = new OutputStreamWriter(connection.getOutputStream());
            request.write(jsonBody);
            request.flush();

        } catch (IOException e) {
            // Failures while opening the connection or writing the body return 4, the same code as
            // failures reading the status or the reply.
            e.printStackTrace();

            return 4;
        }



        // check the response
        int statusCode = 0;
        try {
            statusCode = connection.getResponseCode();
        } catch (IOException e) {
            e.printStackTrace();

            return 4;
        }

        // 200 OK or 201 Created mean success, 401 is reported as an exception
        InputStream responseStream;
        if (statusCode == HttpURLConnection.HTTP_OK || statusCode == HttpURLConnection.HTTP_CREATED) {
            try {
                responseStream = new BufferedInputStream(connection.getInputStream());
                // The reply is read fully into response, but only its successful arrival matters;
                // its content does not change the result.
                response = IOUtils.toString(responseStream, "UTF-8");
            } catch (IOException e) {
                e.printStackTrace();

                return 4;
            }
        } else if (statusCode == HttpURLConnection.HTTP_UNAUTHORIZED) {
            throw new InvalidAuthCredentialsException();
        } else {
            // Any other status, for example 404 or 500, returns 2 without reading the body.
            return 2;
        }

        // at this point, the activation mail request seems to have gone through
        connection.disconnect();

        return 0;
    }
}
