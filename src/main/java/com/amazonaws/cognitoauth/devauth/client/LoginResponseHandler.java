/*
 * Turns a raw HTTP reply into a LoginResponse. For a 200 reply, the body is decrypted with AES and
 * its key, account_id, id and user elements are read out; any other code passes through unchanged.
 */
package com.amazonaws.cognitoauth.devauth.client;

import java.net.HttpURLConnection;

public class LoginResponseHandler extends ResponseHandler {
    private final String decryptionKey;

    public LoginResponseHandler(final String decryptionKey) {
        this.decryptionKey = decryptionKey;
    }

    @Override
    public Response handleResponse(final int responseCode, final String content) {
        String responseDetails = null;

        if (responseCode == HttpURLConnection.HTTP_OK) {
            try {
                // Only the first 32 characters of the key are used. A shorter or null key, or any
                // decrypt or parse error, is caught below and reported as a 500 with the exception
                // message.
                String unwrappedContent = AESEncryption.unwrap(content, decryptionKey.substring(0,32));
                responseDetails = Utilities.getElementsInfo(unwrappedContent, "key");
                String accountId = Utilities.getElementsInfo(unwrappedContent, "account_id");
                String userId = Utilities.getElementsInfo(unwrappedContent, "id");
                String userInfo = Utilities.getElementsInfo(unwrappedContent, "user");
                return new LoginResponse(responseDetails, accountId, userId, userInfo);
            } catch (Exception e) {
                return new LoginResponse(HttpURLConnection.HTTP_INTERNAL_ERROR, e.getMessage());
            }
        }

        return new LoginResponse(responseCode, content);
    }
}
