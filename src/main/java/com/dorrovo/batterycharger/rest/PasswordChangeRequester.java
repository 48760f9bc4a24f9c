/*
 * Changes the user's password through foundryUserPut after checking the current password on the
 * device. requestPasswordChange hashes the entered current password with generateMD5 and compares
 * it to the saved hash that the caller supplies. Only on a match does it send an EditProfile
 * carrying the user id, the account id and the hash of the new password. A mismatch and an API
 * failure both return 1, and success returns 0, so callers cannot tell the two failures apart.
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
import com.dorrovo.model.EditProfile;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.json.JSONException;
import org.json.JSONObject;

public class PasswordChangeRequester {
    private final String TAG = PasswordChangeRequester.class.getSimpleName();
    private Context context;

    private String mSearsAuthToken;
    public String mNewPassword;
    public String mStatus;

    public PasswordChangeRequester(Context context) {
        this.context = context;
    }

    /**
     * authToken is present only when mSearsAuthToken is non-null, because JSONObject.put with a
     * null value removes the key instead of writing null.
     */
    private JSONObject jsonRequestBody() {
        JSONObject rootObject = new JSONObject();

        try {
            // the request body
            rootObject.put("authToken", mSearsAuthToken);
            rootObject.put("newPassword", mNewPassword);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return rootObject;
    }



    public int requestPasswordChange(String currentPassword, String newPassword, String savedPasswordHash) throws InvalidAuthCredentialsException {
        Log.d("requestPasswordChange","send request");
        // Hashed first so the comparison below works on hex strings. savedPasswordHash must be a
        // lowercase 32-character hex digest in the same form, or equals fails and 1 is returned.
        String inputHash = generateMD5(currentPassword);

        mNewPassword = newPassword;
        BatteryChargerApplication bcApplication = (BatteryChargerApplication) context.getApplicationContext();
        FoundryCustomerSideVStageClient client = new ApiClientFactory().credentialsProvider(CognitoSyncClientManager.getCredentialsProvider()).build(FoundryCustomerSideVStageClient.class);

        UserDetails user =  bcApplication.getUserDetails();
        EditProfile editProfileBody = new EditProfile();

        editProfileBody.setId(user.getFoundryUserId());
        editProfileBody.setAccountId(user.getFoundryAccountId());
        // The server receives the MD5 hex of the new password, not the plain text. The body is
        // built before the check but is sent only when the check passes.
        editProfileBody.setPassword(generateMD5(newPassword));

        if (!inputHash.equals(savedPasswordHash)) {
            return 1;
        } else {
            try {
                client.foundryUserPut(editProfileBody);
            } catch (ApiClientException e) {
                e.printStackTrace();
                return 1;
            }
            return 0;
        }
    }

    /**
     * Returns the MD5 digest of the string as lowercase hex, two characters per byte, so 32
     * characters in all. getBytes uses the platform default charset, and the result depends on it.
     * Returns null only if the MD5 algorithm is unavailable.
     */
    public static final String generateMD5(final String stringToHash) {
        try {
            MessageDigest messageDigest = MessageDigest.getInstance("MD5");
            messageDigest.update(stringToHash.getBytes());
            byte messageDigestBytes[] = messageDigest.digest();

            StringBuilder hexString = new StringBuilder();

            for (byte messageDigestByte : messageDigestBytes) {
                // Masking with 0xFF turns the signed byte into the range 0..255. For example, byte
                // -1 becomes 255 and prints as "ff" rather than "ffffffff".
                String hexValue = Integer.toHexString(0xFF & messageDigestByte);

                // Pads single-digit values so every byte adds exactly two characters; for example,
                // 0x0a gives "a", which becomes "0a".
                while (hexValue.length() < 2) {
                    hexValue = "0" + hexValue;
                }

                hexString.append(hexValue);
            }

            return hexString.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }

        return null;
    }
}
