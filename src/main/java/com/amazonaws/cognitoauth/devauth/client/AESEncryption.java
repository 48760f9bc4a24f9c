package com.amazonaws.cognitoauth.devauth.client;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Opens answers that the service wraps as base64(IV of 12 bytes + AES-256/GCM ciphertext and
 * 128-bit tag), keyed with the 32 characters of the key taken as bytes.
 */
public class AESEncryption {
    private static final int IV_LENGTH = 12;

    public static String unwrap(final String content, final String key32) throws GeneralSecurityException {
        byte[] wrapped = Base64.decode(content, Base64.DEFAULT);
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        // The UTF-8 bytes of key32 are the AES key. 32 ASCII characters give AES-256; any length
        // other than 16, 24 or 32 bytes throws.
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key32.getBytes(StandardCharsets.UTF_8), "AES"),
                new GCMParameterSpec(128, wrapped, 0, IV_LENGTH));
        // A wrong key or altered data fails the GCM tag check and throws AEADBadTagException
        // instead of returning text.
        return new String(cipher.doFinal(wrapped, IV_LENGTH, wrapped.length - IV_LENGTH), StandardCharsets.UTF_8);
    }
}
