/*
 * Registers a charger with the user's account by sending a RegisterDevice body through
 * foundryDevicePost. requestRegisterCharger stores the serial number, password and name in fields.
 * It copies them into the body together with the account and user ids from the application's
 * UserDetails and a fixed device type. It returns 0 when the post returns normally and 1 on
 * ApiClientException. jsonRequestBody renders the same three fields as JSON under the keys
 * SerialNumber, Password and DeviceName.
 */
package com.dorrovo.batterycharger.rest;

import android.content.Context;

import com.amazonaws.cognitoauth.devauth.CognitoSyncClientManager;
import com.amazonaws.mobileconnectors.apigateway.ApiClientException;
import com.amazonaws.mobileconnectors.apigateway.ApiClientFactory;
import com.valvaro.smartcharger.BatteryChargerApplication;
import com.dorrovo.FoundryCustomerSideVStageClient;
import com.dorrovo.batterycharger.model.UserDetails;
import com.dorrovo.model.RegisterDevice;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Helper class to prepare the call that registers a charger with the user's account
 */
public class RegisterChargerRequester {
    public String mErrorMessage;
    private Context context;
    private String mSerialNumber;
    private String mPassword;
    private String mDeviceName;

    public RegisterChargerRequester(Context context) {
        this.context = context;

    }

    /**
     * Gives the intended body only after requestRegisterCharger has stored the fields; a field
     * that is null produces no key.
     */
    protected JSONObject jsonRequestBody() {
        JSONObject rootObject = new JSONObject();

        try {
            // the request body
            rootObject.put("SerialNumber", mSerialNumber);
            rootObject.put("Password", mPassword);
            rootObject.put("DeviceName", mDeviceName);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return rootObject;
    }

    public int requestRegisterCharger(String serialNumber, String password, String deviceName) throws InvalidAuthCredentialsException {
        mSerialNumber = serialNumber;
        mPassword = password;
        mDeviceName = deviceName;

        BatteryChargerApplication bcApplication = (BatteryChargerApplication) context.getApplicationContext();
        FoundryCustomerSideVStageClient client = new ApiClientFactory().credentialsProvider(CognitoSyncClientManager.getCredentialsProvider()).build(FoundryCustomerSideVStageClient.class);

        // user must be non-null; its account and user ids tie the new device to the logged-in
        // account.
        UserDetails user =  bcApplication.getUserDetails();
        RegisterDevice registerDeviceBody = new RegisterDevice();

        registerDeviceBody.setDeviceName(mDeviceName);
        registerDeviceBody.setSerialNumber(mSerialNumber);
        registerDeviceBody.setPassword(mPassword);
        registerDeviceBody.setAccountId(user.getFoundryAccountId());
        registerDeviceBody.setUserId(user.getFoundryUserId());
        // The device type is always the literal "charger". The password is sent as given, without
        // the MD5 hashing that PasswordChangeRequester applies to account passwords.
        registerDeviceBody.setSmrDevice("charger");

        try {
            client.foundryDevicePost(registerDeviceBody);
        } catch (ApiClientException e) {
            e.printStackTrace();
            return 1;
        }
        return 0;
    }
}
