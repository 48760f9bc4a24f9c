/*
 * Removes a user's cloud data through an API Gateway client signed with the Cognito credentials
 * provider. It deletes each BatteryCharger held by DeviceManager by its TL device id, then the
 * user, then the account, using the ids in the application's current UserDetails. The first
 * ApiClientException stops the sequence and returns 1, and deletions already made are not undone.
 * It returns 0 only after every call succeeds, and each call blocks the calling thread.
 */
package com.dorrovo.batterycharger.rest;

import android.content.Context;
import android.util.Log;

import com.amazonaws.cognitoauth.devauth.CognitoSyncClientManager;
import com.amazonaws.mobileconnectors.apigateway.ApiClientException;
import com.amazonaws.mobileconnectors.apigateway.ApiClientFactory;
import com.valvaro.smartcharger.BatteryChargerApplication;
import com.dorrovo.FoundryCustomerSideVStageClient;
import com.dorrovo.batterycharger.model.BatteryCharger;
import com.dorrovo.batterycharger.model.DeviceManager;
import com.dorrovo.batterycharger.model.UserDetails;

import java.util.List;

public class DeleteAccountRequester {

	private Context context;
	
	private final String TAG = DeleteAccountRequester.class.getSimpleName();
	
	public DeleteAccountRequester(Context context) {
		
		super();
		
		this.context = context;
	}
	
	
	public int requestAccountDeletion() throws InvalidAuthCredentialsException {
		
		// Uses getApplicationContext, so any Context from the same application works here.
		BatteryChargerApplication currContext = ((BatteryChargerApplication) context.getApplicationContext());
		
		// Create client object with the Cognito credentials provider
        FoundryCustomerSideVStageClient client = new ApiClientFactory().credentialsProvider(
                CognitoSyncClientManager.getCredentialsProvider())
                .build(FoundryCustomerSideVStageClient.class);
        
        // Must be non-null and hold both ids; they are first read only after all devices are
        // deleted.
        UserDetails currCognitoUser = currContext.getUserDetails();
		
        // we need to delete all devices that belong to this user
        List<BatteryCharger> devicesList = (List) DeviceManager.getInstance(context).getDevicesListForClass(BatteryCharger.class);
        Log.d(TAG, "devicesList: "+devicesList);
        if (devicesList.size() > 0) {
        	for (int i=0; i<devicesList.size(); i++) {
        		
        		BatteryCharger currDevice = devicesList.get(i);
        		
        		Log.d(TAG, "Delete device: "+currDevice.getTLDeviceId());
        		
        		// A failure here returns 1 and leaves the remaining devices, the user and the
        		// account in place.
        		try {
            		client.foundryDeviceDeviceIdDelete(currDevice.getTLDeviceId());
            	} catch (ApiClientException ace) {
            		ace.printStackTrace();
            		Log.e(TAG, "Delete Device Error: " + ace.getErrorMessage());
            		return 1;
            	}
        		
        		Log.d(TAG, "Device Deleted");
        	}
        }
        Log.d(TAG, "All devices deleted");
        
        // delete the user itself
        Log.d(TAG, "Delete user: "+currCognitoUser.getFoundryUserId());
        // Runs only after every device call has succeeded; the account is deleted last.
        try {
    		client.foundryUserUserIdDelete(currCognitoUser.getFoundryUserId());
    	} catch (ApiClientException ace) {
    		ace.printStackTrace();
    		Log.e(TAG, "Delete User Error: " + ace.getErrorMessage());
    		return 1;
    	}
        Log.d(TAG, "User deleted");
        
        // delete the account belonging to this user
        Log.d(TAG, "Delete Account: "+currCognitoUser.getFoundryAccountId());
        // If this fails, the devices and the user are already gone but the account remains, and
        // the result is 1.
        try {
        	client.foundryAccountAccountIdDelete(currCognitoUser.getFoundryAccountId());
    	} catch (ApiClientException ace) {
    		ace.printStackTrace();
    		Log.e(TAG, "Delete Account Error: " + ace.getErrorMessage());
    		return 1;
    	}
        Log.d(TAG, "Account deleted");
		
	    return 0;
	}
}
