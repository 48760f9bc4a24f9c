/*
 * Checks that a logged-in user with an auth token exists. It returns 0 if so, and 2 when either
 * the user details or the token is null. requestLogout only caches the token in mSearsAuthToken
 * and sends nothing over the network; jsonRequestBody would wrap that cached token under the
 * authToken key.
 */
package com.dorrovo.batterycharger.rest;

import android.content.Context;

import com.valvaro.smartcharger.BatteryChargerApplication;
import com.dorrovo.batterycharger.model.UserDetails;

import org.json.JSONException;
import org.json.JSONObject;

public class LogoutRequester {
    private final String TAG = LogoutRequester.class.getSimpleName();
    private Context context;

    private String mSearsAuthToken;

    public LogoutRequester(Context context) {
        this.context = context;
    }

    private JSONObject jsonRequestBody() {
        JSONObject rootObject = new JSONObject();

        try {
            // the request body
            rootObject.put("authToken", mSearsAuthToken);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return rootObject;
    }

    /**
     * Each null check returns 2 before the next step, so the token is read only when user details
     * exist.
     */
    public int requestLogout() throws InvalidAuthCredentialsException {

        BatteryChargerApplication bcApplication = (BatteryChargerApplication) context.getApplicationContext();

        UserDetails user =  bcApplication.getUserDetails();

        if(user == null) {
            return 2;
        }
        mSearsAuthToken = user.getSearsSSOAuthToken();
        if(mSearsAuthToken == null) {
            return 2;
        }
        return 0;
    }
}
