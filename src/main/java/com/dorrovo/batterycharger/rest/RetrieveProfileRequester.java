/*
 * Fetches the signed-in user's profile through an API Gateway client and copies its fields into
 * public strings for the caller to read afterwards. requestProfile builds the client with the
 * Cognito credentials provider and takes the user id from the application's UserDetails. On
 * success it fills mEmail, mFirstName, mLastName, mPhone, mZipcode and mOldPassword and returns 0.
 * If the call throws ApiClientException, it returns 1.
 */
package com.dorrovo.batterycharger.rest;

import android.content.Context;

import com.amazonaws.cognitoauth.devauth.CognitoSyncClientManager;
import com.amazonaws.mobileconnectors.apigateway.ApiClientException;
import com.amazonaws.mobileconnectors.apigateway.ApiClientFactory;
import com.valvaro.smartcharger.BatteryChargerApplication;
import com.dorrovo.FoundryCustomerSideVStageClient;
import com.dorrovo.batterycharger.model.UserDetails;
import com.dorrovo.model.Profile;

import org.json.JSONException;
import org.json.JSONObject;

public class RetrieveProfileRequester
{
    private Context context;

    private String mSearsAuthToken;
    public String mFirstName;
    public String mLastName;
    public String mPhone;
    public String mZipcode;
    public String mOldPassword;
    public String mEmail;
    public String mStatus;

    // Constructor
    public RetrieveProfileRequester(Context ctx)
    {
        context = ctx;
    }

    /**
     * Builds {"authToken": token}; a JSONException from put is only printed, so the object is
     * still returned, possibly without the key.
     */
    private JSONObject jsonRequestBody()
    {
        JSONObject json = new JSONObject();
        try
        {
            json.put("authToken", mSearsAuthToken);

        } catch (JSONException e)
        {
            e.printStackTrace();
        }
        return json;
    }

    public int requestProfile() throws InvalidAuthCredentialsException {
        // The cast requires the application context to be a BatteryChargerApplication, or a
        // ClassCastException is thrown.
        BatteryChargerApplication batteryChargerApplication = (BatteryChargerApplication) context.getApplicationContext();
        FoundryCustomerSideVStageClient client = new ApiClientFactory().credentialsProvider(CognitoSyncClientManager.getCredentialsProvider()).build(FoundryCustomerSideVStageClient.class);
        UserDetails user = batteryChargerApplication.getUserDetails();

        Profile profile = null;
        try {
            // The profile is returned directly, so the fields below are set before this method
            // returns and can be read as soon as it gives 0.
            profile = client.foundryUserUserIdGet(user.getFoundryUserId());
            mEmail = profile.getEmail();
            mFirstName = profile.getFirstName();
            mLastName = profile.getLastName();
            mPhone = profile.getPhone();
            mZipcode = profile.getPostalCode();
            mOldPassword = profile.getPassword();
            return 0;
        } catch (ApiClientException e) {
            e.printStackTrace();
            return 1;

        }

    }

}
