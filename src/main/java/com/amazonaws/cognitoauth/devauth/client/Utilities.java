package com.amazonaws.cognitoauth.devauth.client;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONException;
import org.json.JSONObject;

public class Utilities {

    /**
     * Text of one member of a JSON object (an object member comes back as its JSON); null when
     * the member is missing or the text is not a JSON object.
     */
    public static String getElementsInfo(final String json, final String element) {
        try {
            // opt does not throw on a missing member. JSONObject.NULL stands for an explicit JSON
            // null, which is treated as missing.
            Object value = new JSONObject(json).opt(element);
            return (value == null || value == JSONObject.NULL) ? null : value.toString();
        } catch (JSONException e) {
            return null;
        }
    }

    /**
     * Lower-case hex HMAC-SHA256 of data under key, as the service checks request signatures.
     */
    public static String getSignature(final String data, final String key) throws GeneralSecurityException {
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
        StringBuilder signature = new StringBuilder();
        for (byte b : mac.doFinal(data.getBytes(StandardCharsets.UTF_8))) {
            // Two digits per byte, so the 32-byte MAC always gives 64 hex characters; e.g. byte
            // 0x0a becomes "0a".
            signature.append(String.format("%02x", b));
        }
        return signature.toString();
    }
}
