/*
 * Renames a charger on the server side by sending an EditDevice body through foundryDevicePut.
 * requestDeviceRename stores the id and the new name in fields, and builds an EditDeviceAttributes
 * holding only that name. It fills the device body with the id, the caller's type id and the
 * account id from the application's UserDetails. It returns 0 when the put returns normally and 1
 * on ApiClientException. jsonRequestBody builds a JSON form of the same two fields, so it reflects
 * whatever the latest rename call stored.
 */
package com.dorrovo.batterycharger.rest;

import android.content.Context;
import android.util.Log;

import com.amazonaws.cognitoauth.devauth.CognitoSyncClientManager;
import com.amazonaws.mobileconnectors.apigateway.ApiClientException;
import com.amazonaws.mobileconnectors.apigateway.ApiClientFactory;
import com.valvaro.smartcharger.BatteryChargerApplication;
import com.dorrovo.FoundryCustomerSideVStageClient;
import com.dorrovo.batterycharger.model.UserDetails;
import com.dorrovo.model.EditDevice;
import com.dorrovo.model.EditDeviceAttributes;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * helper class to prepare and send request to ThingLogix to edit the name of charger
 * Does NOT change anything on charger itself and doesn't have to be connected.
 */
public class EditChargerRequester {
    private Context context;
    private String logTag = "EditChargerRequester";
    private String mDeviceId; // what are we changing
    private String mDeviceName; // to what new name


    public EditChargerRequester(Context context) {
        this.context = context;

    }

    /**
     * Builds an object with DeviceId and Name from the fields set by requestDeviceRename. Before
     * any such call both fields are null, and JSONObject.put with a null value removes the key, so
     * the result is then an empty object.
     */
    protected JSONObject jsonRequestBody() {
        JSONObject rootObject = new JSONObject();

        try {
            // the request body
            //DeviceId, Name
            rootObject.put("DeviceId", mDeviceId);
            rootObject.put("Name", mDeviceName);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return rootObject;
    }

    /**
     * A fresh client is built on each call. The requester can be reused, because each call
     * overwrites mDeviceId and mDeviceName before the body is built.
     */
    public int requestDeviceRename(String deviceId, String newDeviceName, String typeId) throws InvalidAuthCredentialsException {
        mDeviceId = deviceId;
        mDeviceName = newDeviceName;
        EditDevice deviceBody = new EditDevice();
        EditDeviceAttributes attributesBody = new EditDeviceAttributes();
        BatteryChargerApplication bcApplication = (BatteryChargerApplication) context.getApplicationContext();
        FoundryCustomerSideVStageClient client = new ApiClientFactory().credentialsProvider(CognitoSyncClientManager.getCredentialsProvider()).build(FoundryCustomerSideVStageClient.class);
        UserDetails user =  bcApplication.getUserDetails();


        attributesBody.setName(mDeviceName);

        deviceBody.setDeviceId(mDeviceId);
        // getUserDetails must return a user here, or this line throws NullPointerException before
        // any request is sent.
        deviceBody.setAccountId(user.getFoundryAccountId());
        deviceBody.setTypeId(typeId);
        deviceBody.setAttributes(attributesBody);

        Log.d(logTag, "getFoundryAccountId: " + user.getFoundryAccountId());

        try {
            client.foundryDevicePut(deviceBody);
        } catch (ApiClientException e) {
            e.printStackTrace();
            return 1;
        }

        return 0;
    }

}
