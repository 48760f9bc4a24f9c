/*
 * Fetches the devices of the user's Foundry account, hands them to the DeviceManager singleton for
 * parsing, and then has that manager subscribe to AWS topics for its devices. requestDeviceList
 * reads the account id from the application's UserDetails, calls foundryDevicesGet, and wraps the
 * returned list in a JSONArray. It reports 0 for success, 2 for an API client failure and 3 for a
 * JSON failure. Parsing runs before the subscription call on the same manager, and a JSON failure
 * skips the subscription entirely.
 */
package com.dorrovo.batterycharger.rest;

import android.content.Context;
import android.util.Log;

import com.amazonaws.cognitoauth.devauth.CognitoSyncClientManager;
import com.amazonaws.mobileconnectors.apigateway.ApiClientException;
import com.amazonaws.mobileconnectors.apigateway.ApiClientFactory;
import com.valvaro.smartcharger.BatteryChargerApplication;
import com.dorrovo.FoundryCustomerSideVStageClient;
import com.dorrovo.batterycharger.model.DeviceManager;
import com.dorrovo.batterycharger.model.UserDetails;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Top level logic in charge of HTTP call to retrieve device list from ThingLogix
 */
public class DeviceListRequester {
    private Context context;

    /**
     * The context must be the BatteryChargerApplication object itself, not an Activity, because
     * requestDeviceList casts it directly instead of going through getApplicationContext; any
     * other Context throws ClassCastException.
     */
    public DeviceListRequester(Context context) {
        this.context = context;
    }

    public int requestDeviceList() throws InvalidAuthCredentialsException {

        BatteryChargerApplication bcApplication = (BatteryChargerApplication) this.context;
        String url = bcApplication.getGetDevicesPath();
        UserDetails user =  bcApplication.getUserDetails();
        String tlToken = user.getThingLogixAccessToken();
        FoundryCustomerSideVStageClient client = new ApiClientFactory().credentialsProvider(CognitoSyncClientManager.getCredentialsProvider()).build(FoundryCustomerSideVStageClient.class);

        Log.d("asass", "getFoundryAccountId: " + user.getFoundryAccountId());

        List responseArray;

        try {

            // The account id selects whose devices are listed; an ApiClientException is printed
            // and collapsed into status 2.
            responseArray =  client.foundryDevicesGet(user.getFoundryAccountId());
            Log.d("asass", "response: " + responseArray);
        } catch (ApiClientException e) {
            e.printStackTrace();
            return 2;
        }

        JSONArray jsonArray = null;
        try {
            Log.d("asass", "responseArray: " + responseArray);
            // The raw List from the client is turned into an array so that JSONArray wraps each
            // element; a JSONException here or during parsing returns 3.
            jsonArray = new JSONArray(responseArray.toArray());
            DeviceManager dm = DeviceManager.getInstance(this.context);
            dm.parseReceivedDevicesFromJSON(jsonArray);
            // Reached only after parsing succeeded, so the subscriptions follow the device set
            // that was just loaded.
            DeviceManager.getInstance(this.context).connectToAwsAndSubscribeToTopicsForAllDevices();
        } catch (JSONException e) {
            Log.e("DLR", "DeviceListRequester error parsing device list JSON from ThingLogix" + e);
            return 3;
        }
        return 0;
    }
}
