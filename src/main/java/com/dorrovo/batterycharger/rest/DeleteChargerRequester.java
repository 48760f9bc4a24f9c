/*
 * Removes one charger from the user's account through the API Gateway client generated for the
 * Foundry service, with each request signed by the shared Cognito credentials provider. The
 * outcome is reported as a plain status code rather than an exception.
 */
package com.dorrovo.batterycharger.rest;

import android.content.Context;

import com.amazonaws.cognitoauth.devauth.CognitoSyncClientManager;
import com.amazonaws.mobileconnectors.apigateway.ApiClientException;
import com.amazonaws.mobileconnectors.apigateway.ApiClientFactory;
import com.valvaro.smartcharger.BatteryChargerApplication;
import com.dorrovo.FoundryCustomerSideVStageClient;

public class DeleteChargerRequester {
    private Context context;

    public DeleteChargerRequester(Context context) {
        this.context = context;

    }

    public int requestDeviceDeletion(String deviceId) throws InvalidAuthCredentialsException {
        BatteryChargerApplication bcApplication = (BatteryChargerApplication) context.getApplicationContext();
        FoundryCustomerSideVStageClient client = new ApiClientFactory().credentialsProvider(CognitoSyncClientManager.getCredentialsProvider()).build(FoundryCustomerSideVStageClient.class);
        try {
            // Any ApiClientException from the delete call maps to status 1 after its stack trace
            // is printed, so callers get no detail beyond the code; 0 means the call returned
            // normally.
            client.foundryDeviceDeviceIdDelete(deviceId);
        } catch (ApiClientException e) {
            e.printStackTrace();
            return 1;
        }

        return 0;
    }
}
