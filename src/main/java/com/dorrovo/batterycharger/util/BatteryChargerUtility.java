/*
 * Static helpers for screen code: text-field, email and password checks, a short toast, a
 * pixel-to-dp conversion, a device-size code read from a string resource, and a 32-digit hex MD5
 * of a password. They share no state, so they can be called in any order.
 */
package com.dorrovo.batterycharger.util;

import android.content.Context;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Patterns;
import android.widget.EditText;
import android.widget.Toast;

import com.dorrovo.batterycharger.Constants;
import com.galneren.smartcharger.R;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class BatteryChargerUtility {

    private static final String EMAIL_PATTERN = "^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$";

    /**
     * Check field is empty or not.
     *
     * @param editText the edit text
     * @return true, if is empty
     */
    public static boolean isEmpty(EditText editText) {
        // Trimming first means a field holding only spaces or tabs counts as empty.
        String text = editText.getText().toString().trim();
        if (TextUtils.isEmpty(text)) {
            return true;
        }
        return false;
    }

    /**
     * Check field is valid email id or not.
     *
     * @param email the email
     * @return true, if is valid
     */

    public static boolean isValid(String email) {

        // Null and "" return false before the platform email pattern is matched against the whole
        // string.
        if (TextUtils.isEmpty(email)) {
            return false;
        } else {
            return android.util.Patterns.EMAIL_ADDRESS.matcher(email).matches();
        }
    }


    /**
     * A valid password has at least 6 characters, only letters and digits, at least one of each,
     * and no character repeated more than twice in a row.
     */
    public static boolean isValidPassword(String password) {
        boolean numeric = false;
        boolean letter = false;
        char lastChar = 0;
        boolean lastCharRepeat = false;

        // The password must be non-null, since its length is read before any other check.
        if (password.length() < Constants.MIN_PASSWORD_LENGTH) {
            return false;
        }
        char[] chars = password.toCharArray();

        for (char aChar : chars) {
            boolean isCurrentCharLetter = Character.isLetter(aChar);
            boolean isCurrentCharDigit = Character.isDigit(aChar);
            if (!(isCurrentCharLetter || isCurrentCharDigit)) {
                return false;
            }
            // Each flag latches: once a digit or letter has been seen, it stays true for the rest
            // of the loop.
            numeric = numeric ? true : isCurrentCharDigit;
            letter = letter ? true : isCurrentCharLetter;
            // lastChar starts at 0, so the first character is never compared. A second equal
            // character sets lastCharRepeat, and a third in a row fails, so a run like "aab" is
            // allowed while "aaab" returns false.
            if (lastChar != 0) {
                if (lastChar == aChar) {
                    if (lastCharRepeat) {
                        return false;
                    }
                    lastCharRepeat = true;
                } else {
                    lastCharRepeat = false;
                }
            }
            lastChar = aChar;
        }

        return letter && numeric;

    }

    /**
     * Show toast.
     *
     * @param context the context
     * @param msg     the msg
     */
    public static void showToast(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    public static int convertPxIntoDp(int Value, Context context) {

        // Scales by 160/densityDpi with integer division, so 300 px at 480 dpi gives 100, and 100
        // px at 240 dpi gives 66 after truncation.
        return (Value * DisplayMetrics.DENSITY_DEFAULT) / context.getResources().getDisplayMetrics().densityDpi;
    }

    public static int whichDevice(Context context) {
        int model = 0;
        String device = context.getString(R.string.device);
        // Any resource value other than these two cases leaves model at 0.
        switch (device) {
            case "seven_tab":
                model = 1;
                break;
            case "ten_tab":
                model = 2;
                break;
        }
        return model;
    }

    public static String convertPassMd5(String password) {
        String pMd5 = null;
        try {
            MessageDigest digest = java.security.MessageDigest.getInstance("MD5");
            digest.update(password.getBytes());
            // The signum 1 keeps the 16-byte digest positive, but toString(16) drops leading
            // zeros, so the loop pads back to 32 hex digits. The bytes come from the platform
            // default charset, and null is returned if MD5 is unavailable.
            pMd5 = new BigInteger(1, digest.digest()).toString(16);
            while (pMd5.length() < 32) {
                pMd5 = "0" + pMd5;
            }
        } catch (NoSuchAlgorithmException e1) {
            e1.printStackTrace();
        }
        return pMd5;
    }
}
