/*
 * Updates the user's first name, last name, phone and postal code through foundryUserPut.
 * requestProfileUpdate copies the arguments into public fields. It fills an EditProfile with them,
 * plus the user and account ids from the application's UserDetails. It returns 0 when the put
 * returns normally and 1 on ApiClientException. jsonRequestBody formats the same fields as a
 * separate JSON body.
 */
package com.dorrovo.batterycharger.rest;

import android.content.Context;

import com.amazonaws.cognitoauth.devauth.CognitoSyncClientManager;
import com.amazonaws.mobileconnectors.apigateway.ApiClientException;
import com.amazonaws.mobileconnectors.apigateway.ApiClientFactory;
import com.valvaro.smartcharger.BatteryChargerApplication;
import com.dorrovo.FoundryCustomerSideVStageClient;
import com.dorrovo.batterycharger.model.UserDetails;
import com.dorrovo.model.EditProfile;

import org.json.JSONException;
import org.json.JSONObject;

public class ProfileUpdateRequester {
    private final String TAG = "ProfileUpdateRequester";
    private Context context;

    private String mSearsAuthToken;
    public String mFirstName;
    public String mLastName;
    public String mPhone;
    public String mZipcode;
    public String mEmail;
    public String mStatus;

    public ProfileUpdateRequester(Context context) {
        this.context = context;
    }

    /**
     * Keys whose value is null, including authToken while mSearsAuthToken is unset, are dropped by
     * JSONObject.put rather than written as null.
     */
    private JSONObject jsonRequestBody() {
        JSONObject rootObject = new JSONObject();

        try {
            // the request body
            rootObject.put("authToken", mSearsAuthToken);
            rootObject.put("firstName", mFirstName);
            rootObject.put("lastName", mLastName);
            rootObject.put("phone", mPhone);
            rootObject.put("zipcode", mZipcode);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return rootObject;
    }

    /**
     * The arguments are stored in public fields first, so they stay readable on the requester
     * after the call; mEmail and mStatus are not set here.
     */
    public int requestProfileUpdate(String firstName, String lastName, String phone, String zipcode) throws InvalidAuthCredentialsException {

        mFirstName = firstName;
        mLastName = lastName;
        mPhone = phone;
        mZipcode = zipcode;
        BatteryChargerApplication bcApplication = (BatteryChargerApplication) context.getApplicationContext();
        UserDetails user =  bcApplication.getUserDetails();
        EditProfile editProfileBody = new EditProfile();

        // getUserDetails must return a logged-in user, otherwise this line throws
        // NullPointerException before any request is sent.
        editProfileBody.setId(user.getFoundryUserId());
        editProfileBody.setAccountId(user.getFoundryAccountId());
        editProfileBody.setFirstName(mFirstName);
        editProfileBody.setLastName(mLastName);
        editProfileBody.setPhone(mPhone);
        editProfileBody.setPostalCode(mZipcode);
        // Built only after the body is complete. Any ApiClientException from the put is printed
        // and collapsed into status 1.
        FoundryCustomerSideVStageClient client = new ApiClientFactory().credentialsProvider(CognitoSyncClientManager.getCredentialsProvider()).build(FoundryCustomerSideVStageClient.class);

        try {
            client.foundryUserPut(editProfileBody);
        } catch (ApiClientException e) {
            e.printStackTrace();
            return 1;
        }
        return 0;
    }
}
