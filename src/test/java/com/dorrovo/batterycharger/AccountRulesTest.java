/*
 * Checks account rules without opening a screen. It covers the cases of
 * BatteryChargerUtility.isValidPassword and that two MD5 helpers agree and keep leading zeros. It
 * also checks when UserDetails counts the stored profile as needing an update, and that the
 * default token expiry time parses.
 */
package com.dorrovo.batterycharger;

import com.dorrovo.batterycharger.model.UserDetails;
import com.dorrovo.batterycharger.rest.PasswordChangeRequester;
import com.dorrovo.batterycharger.util.BatteryChargerUtility;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** The rules the account screens rest on: password rules, the MD5 form of passwords, the profile-field gate, the token time. */
@RunWith(RobolectricTestRunner.class)
public class AccountRulesTest {

    @Test
    public void passwordRules() {
        assertTrue(BatteryChargerUtility.isValidPassword("abc123"));
        // Two equal characters in a row are allowed, in contrast with the three-alike case below.
        assertTrue(BatteryChargerUtility.isValidPassword("aab1b1"));
        assertFalse("too short", BatteryChargerUtility.isValidPassword("abc12"));
        assertFalse("not a letter or digit", BatteryChargerUtility.isValidPassword("abc 123"));
        assertFalse("no digit", BatteryChargerUtility.isValidPassword("abcdef"));
        assertFalse("no letter", BatteryChargerUtility.isValidPassword("123456"));
        // Letters, digits and length all pass here, so the refusal comes only from the three
        // repeated characters.
        assertFalse("three alike in a row", BatteryChargerUtility.isValidPassword("aaab12"));
    }

    @Test
    public void passwordsCompareAsLowerCaseMd5HexWithLeadingZeros() {
        // The expected hash begins with zeros, so a hex form without zero-padding would come out
        // shorter than 32 characters and fail.
        assertEquals("0060e5f927882db9a0cd112a6d12f20b", PasswordChangeRequester.generateMD5("jk8ssl"));
        assertEquals(BatteryChargerUtility.convertPassMd5("jk8ssl"), PasswordChangeRequester.generateMD5("jk8ssl"));
    }

    @Test
    public void profileWithAnyFieldMissingIsPendingAnUpdate() {
        assertFalse(pending("{\"first_name\":\"Ada\",\"last_name\":\"L\",\"phone\":\"1\",\"postal_code\":\"2\"}"));
        assertTrue(pending("{\"first_name\":\"\",\"last_name\":\"L\",\"phone\":\"1\",\"postal_code\":\"2\"}"));
        // The literal text "null" counts as a missing value, just like an empty string.
        assertTrue(pending("{\"first_name\":\"Ada\",\"last_name\":\"L\",\"phone\":\"null\",\"postal_code\":\"2\"}"));
        // A key that is absent, here postal_code, is treated the same as an empty one.
        assertTrue(pending("{\"first_name\":\"Ada\",\"last_name\":\"L\",\"phone\":\"1\"}"));
        assertTrue(pending(null));
    }

    @Test
    public void theDefaultTokenTimeIsReadInTheFormItIsStoredIn() {
        // The default settings store the expiry time in the form the parser reads, so parsing must
        // not yield null.
        assertNotNull(new UserDetails().initWithDefaultSettings().parseThingLogixAccessTokenExpiresInIntoDate());
    }

    private static boolean pending(String userInfo) {
        // Only the stored user-info JSON is set, so nothing else in UserDetails affects the
        // result.
        UserDetails user = new UserDetails();
        user.setFoundryUserInfo(userInfo);
        return user.isInInfoUpdatePendingState();
    }
}
