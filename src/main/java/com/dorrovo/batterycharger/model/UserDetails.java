/*
 * Holds one user's session state as plain strings: SSO session and token values with their
 * expiration texts, a second access and refresh token pair called TL in the code, account and user
 * identifiers with profile JSON, and two flags. SSO expirations are absolute timestamps in the
 * pattern yyyy-MM-dd'T'HH:mm:ssZ, with "never" meaning they never expire. The TL expiry is a count
 * of seconds added to a stored receipt timestamp in the same pattern.
 * mergeFieldsFromPreviousUserObject fills gaps from an older object and re-stamps the receipt time
 * when a new TL expiry arrives. isInInfoUpdatePendingState checks the profile JSON for four
 * required entries.
 */
package com.dorrovo.batterycharger.model;

import android.util.Log;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONObject;

/**
 * The implicit constructor leaves every string null, and the merge and expiry methods below read
 * null as "not present", so a fresh object counts as expired until fields are set.
 */
public class UserDetails {
    
    private String searsSSOSessionId;
    private String searsSSOAuthToken;
    private String searsSSORefreshToken;
    /**
     * Either "never" (any case), an absolute timestamp in the yyyy-MM-dd'T'HH:mm:ssZ pattern, or
     * null/empty, which isSearsSSOTokenExpired treats as expired.
     */
    private String searsSSOAuthTokenExpiration;
    private String searsSSORefreshTokenExpiration;
    private String searsSSOStatus;
    
    private String thingLogixAccessToken;
    private String thingLogixRefreshToken;
    /**
     * Decimal seconds, counted from the time in the next field; parsed with Integer.parseInt, so
     * it must hold digits only.
     */
    private String thingLogixAccessTokenExpiresIn;
    /**
     * Set by storeCurrentTimeWhenTLExpirationReceived or copied during a merge; must use the same
     * pattern that parseTLTokenReceivedIntoDate parses.
     */
    private String timeWhenThingLogixAccessTokenExpiresInReceived;
    
    private String foundryAccountId;
    private String foundryUserId;
    private String foundryUserName;
    /**
     * JSON text whose first_name, last_name, phone and postal_code entries are checked by
     * isInInfoUpdatePendingState.
     */
    private String foundryUserInfo;
    
    private boolean rememberMe;
    private boolean loggedIn;
    
    private String success;
    private String error;
    
    
    /**
     * Fills placeholder values so that the expiry checks pass. Both SSO expirations are "never",
     * and the TL expiry works out to 100500 seconds, about 27.9 hours, after a fixed receipt time.
     * The account and user fields and both flags are not set. Returns this for chaining.
     */
    public UserDetails initWithDefaultSettings() {
        
        searsSSOSessionId = "XXXXX";
        searsSSOAuthToken = "XXXXX";
        searsSSORefreshToken = "XXXXX";
        searsSSOAuthTokenExpiration = "never";
        searsSSORefreshTokenExpiration = "never";
        thingLogixAccessToken = "XXXXX";
        thingLogixRefreshToken = "XXXXX";
        thingLogixAccessTokenExpiresIn = "100500";
        timeWhenThingLogixAccessTokenExpiresInReceived = "2030-01-01T01:01:01+0000";
        searsSSOStatus = "XXXXX";
        success = "XXXXX";
        error = null;
        
        return this;
    }
    
    
    /**
     * Copies a field from prevUser only where this object's field is null, so non-null values,
     * even empty strings, win. A null prevUser leaves everything unchanged. rememberMe, loggedIn,
     * success and error are never merged.
     */
    public void mergeFieldsFromPreviousUserObject(UserDetails prevUser) {
        
        if (prevUser == null) {
            return;
        }
        
        if (searsSSOSessionId == null) {
            searsSSOSessionId = prevUser.getSearsSSOSessionId();
        }
        if (searsSSOAuthToken == null) {
            searsSSOAuthToken = prevUser.getSearsSSOAuthToken();
        }
        if (searsSSORefreshToken == null) {
            searsSSORefreshToken = prevUser.getSearsSSORefreshToken();
        }
        if (searsSSOAuthTokenExpiration == null) {
            searsSSOAuthTokenExpiration = prevUser.getSearsSSOAuthTokenExpiration();
        }
        if (searsSSORefreshTokenExpiration == null) {
            searsSSORefreshTokenExpiration = prevUser.getSearsSSORefreshTokenExpiration();
        }
        if (thingLogixAccessToken == null) {
            thingLogixAccessToken = prevUser.getThingLogixAccessToken();
        }
        if (thingLogixRefreshToken == null) {
            thingLogixRefreshToken = prevUser.getThingLogixRefreshToken();
        }
        // The expiry and its receipt time move as a pair. If this object has no expiry, both come
        // from prevUser, replacing any receipt time already held here. If it has one, the receipt
        // time is set to now, so each call on an object with an expiry re-stamps it and pushes the
        // computed expiry later.
        if (thingLogixAccessTokenExpiresIn == null) {
            thingLogixAccessTokenExpiresIn = prevUser.getThingLogixAccessTokenExpiresIn();
            timeWhenThingLogixAccessTokenExpiresInReceived = prevUser.getTimeWhenThingLogixAccessTokenExpiresInReceived();
        } else {
            
            // a new TL token was received, we need to store the time 
            // when we received it
            storeCurrentTimeWhenTLExpirationReceived();
        }
        
        if (searsSSOStatus == null) {
            searsSSOStatus = prevUser.getSearsSSOStatus();
        }
        if (foundryAccountId == null) {
            foundryAccountId = prevUser.getFoundryAccountId();
        }
        if (foundryUserId == null) {
            foundryUserId = prevUser.getFoundryUserId();
        }
        if (foundryUserInfo == null) {
            foundryUserInfo = prevUser.getFoundryUserInfo();
        }
        if (foundryUserName == null) {
            foundryUserName = prevUser.getFoundryUserName();
        }
    }
    
    /**
     * Formats the device clock in the default time zone with a numeric offset such as +0000. The
     * pattern must match the one in parseTLTokenReceivedIntoDate, or the stored time becomes
     * unparsable and the token reads as expired.
     */
    public void storeCurrentTimeWhenTLExpirationReceived() {
        String dateFormat = "yyyy-MM-dd'T'HH:mm:ssZ";
        SimpleDateFormat sdf = new SimpleDateFormat(dateFormat);
        Calendar now = Calendar.getInstance();
        timeWhenThingLogixAccessTokenExpiresInReceived = sdf.format(now.getTime());
    }
    
    /**
     * Treats a missing expiry, a missing receipt time, or an unparsable receipt time as expired. A
     * non-numeric expiry is not caught here: the NumberFormatException from Integer.parseInt
     * propagates to the caller.
     */
    public boolean isThingLogixAccessTokenExpired() {
        
        if (thingLogixAccessTokenExpiresIn == null) {
            return true;
        }
        
        if (timeWhenThingLogixAccessTokenExpiresInReceived == null) {
            return true;
        }
        
        Date expirationDate = parseThingLogixAccessTokenExpiresInIntoDate();
        if (expirationDate == null) {
            return true;
        }
        
        // check if the expiration date has already occurred
        // according to current device time
        if (expirationDate.before(new Date())) {
            return true;
        } else {
            return false;
        }
    }
    
    /**
     * Expiry = receipt time + seconds × 1000. For example, "3600" gives 3600000 ms, and a receipt
     * at 10:00:00+0000 yields 11:00:00+0000. Callers must ensure the expiry field holds digits;
     * isThingLogixAccessTokenExpired checks it for null first.
     */
    public Date parseThingLogixAccessTokenExpiresInIntoDate() {
        
        // The multiplication is int arithmetic, so it is exact only up to 2147483 seconds; it is
        // widened to long only when added below.
        int accessTokenExpiresInMs = Integer.parseInt(thingLogixAccessTokenExpiresIn) * 1000;
        
        Log.d("UsD", "tl expires in: " + accessTokenExpiresInMs);
        
        Date timeWhenThingLogixTokenReceivedDate = parseTLTokenReceivedIntoDate();
        if (timeWhenThingLogixTokenReceivedDate == null) {
            return null;
        }
        
        long expirationMs = accessTokenExpiresInMs + timeWhenThingLogixTokenReceivedDate.getTime();
        return new Date(expirationMs);
    }
    
    /**
     * Returns null if the stored text does not match the pattern, after printing the stack trace.
     * A new SimpleDateFormat is built on every call.
     */
    private Date parseTLTokenReceivedIntoDate() {
        String timeWhenThingLogixTokenReceivedString = this.timeWhenThingLogixAccessTokenExpiresInReceived;
        String dateFormat = "yyyy-MM-dd'T'HH:mm:ssZ";
        SimpleDateFormat sdf = new SimpleDateFormat(dateFormat);
        try {
            return sdf.parse(timeWhenThingLogixTokenReceivedString);
        } catch (ParseException e) {
            e.printStackTrace();
            return null;
        }
    }
    
    public boolean isSearsSSOAuthTokenExpired() {
        return isSearsSSOTokenExpired(this.searsSSOAuthTokenExpiration);
    }
    
    public boolean isSearsSSORefreshTokenExpired() {
        return isSearsSSOTokenExpired(this.searsSSORefreshTokenExpiration);
    }
    
    /**
     * Checks in this order: null or empty means expired, "never" in any case means not expired,
     * unparsable text means expired, and otherwise the timestamp is compared with the device
     * clock.
     */
    public boolean isSearsSSOTokenExpired(String expirationString) {
        if (expirationString == null || expirationString.length() == 0) {
            return true;
        }
        
        if (expirationString.equalsIgnoreCase("never")) {
            // 'never' means we bypass making expiration checks
            return false;
        }
        
        Date ssoTokenExpirationDate = parseSearsSSOTokenIntoDate(expirationString);
        if (ssoTokenExpirationDate == null) {
            return true;
        }
        
        // The device clock is the reference, so a device clock set wrong shifts the result.
        if (ssoTokenExpirationDate.before(new Date())) {
            return true;
        } else {
            return false;
        }
    }
    
    /**
     * Parses an absolute timestamp with a numeric offset such as +0000; returns null on a
     * ParseException, which the expiry check then reads as expired.
     */
    public Date parseSearsSSOTokenIntoDate(String expirationString ) {
        
        String dateFormat = "yyyy-MM-dd'T'HH:mm:ssZ";
        SimpleDateFormat sdf = new SimpleDateFormat(dateFormat);
        try {
            return sdf.parse(expirationString);
        } catch (ParseException e) {
            e.printStackTrace();
            return null;
        }
    }
    
    public String getSearsSSOSessionId() {
        return searsSSOSessionId;
    }
    public String getSearsSSOAuthToken() {
        return searsSSOAuthToken;
    }
    public String getSearsSSORefreshToken() {
        return searsSSORefreshToken;
    }
    public String getSearsSSOAuthTokenExpiration() {
        return searsSSOAuthTokenExpiration;
    }
    public String getSearsSSORefreshTokenExpiration() {
        return searsSSORefreshTokenExpiration;
    }
    public String getSearsSSOStatus() {
        return searsSSOStatus;
    }
    public boolean getRememberMe() {
        return rememberMe;
    }
    
    public boolean getLoggedIn() {
        return loggedIn;
    }
    
    public String getSuccess() {
        return success;
    }
    
    public String getError() {
        return error;
    }
    
    /**
     * Returns true unconditionally, so the check in AuthenticateRequester always stores the parsed
     * user.
     */
    public boolean successfullyVerified() {
        return true;
    }
    
    /**
     * Returns true unconditionally.
     */
    public boolean successfullyVerifiedWithThingLogix() {
        return true;
    }
    
    
    
    public void setSearsSSOSessionId(String searsSSOSessionId) {
        this.searsSSOSessionId = searsSSOSessionId;
    }
    public void setSearsSSOAuthToken(String searsSSOAuthToken) {
        this.searsSSOAuthToken = searsSSOAuthToken;
    }
    public void setSearsSSORefreshToken(String searsSSORefreshToken) {
        this.searsSSORefreshToken = searsSSORefreshToken;
    }
    public void setSearsSSOAuthTokenExpiration(String searsSSOAuthTokenExpiration) {
        this.searsSSOAuthTokenExpiration = searsSSOAuthTokenExpiration;
    }
    public void setSearsSSORefreshTokenExpiration(String searsSSORefreshTokenExpiration) {
        this.searsSSORefreshTokenExpiration = searsSSORefreshTokenExpiration;
    }
    
    public void setSearsSSOStatus(String searsSSOStatus) {
        this.searsSSOStatus = searsSSOStatus;
    }
    
    public void setRememberMe(boolean rememberMe) {
        this.rememberMe = rememberMe;
    }
    
    public void setLoggedIn(boolean loggedIn) {
        this.loggedIn = loggedIn;
    }


	public String getThingLogixAccessToken() {
		return thingLogixAccessToken;
	}


	public void setThingLogixAccessToken(String thingLogixAccessToken) {
		this.thingLogixAccessToken = thingLogixAccessToken;
	}


	public String getThingLogixRefreshToken() {
		return thingLogixRefreshToken;
	}


	public void setThingLogixRefreshToken(String thingLogixRefreshToken) {
		this.thingLogixRefreshToken = thingLogixRefreshToken;
	}


	public String getThingLogixAccessTokenExpiresIn() {
		return thingLogixAccessTokenExpiresIn;
	}


	public void setThingLogixAccessTokenExpiresIn(
			String thingLogixAccessTokenExpiresIn) {
		this.thingLogixAccessTokenExpiresIn = thingLogixAccessTokenExpiresIn;
	}


	public String getTimeWhenThingLogixAccessTokenExpiresInReceived() {
		return timeWhenThingLogixAccessTokenExpiresInReceived;
	}


	public void setTimeWhenThingLogixAccessTokenExpiresInReceived(
			String timeWhenThingLogixAccessTokenExpiresInReceived) {
		this.timeWhenThingLogixAccessTokenExpiresInReceived = timeWhenThingLogixAccessTokenExpiresInReceived;
	}
	
	
	/**
	 * Returns true when any of the four entries is empty or reads "null" in any case. Android's
	 * org.json getString returns a JSON null as the text "null", which is why that text is tested.
	 * Null or malformed info, or a missing key, throws inside the try, and the catch returns true.
	 */
	public boolean isInInfoUpdatePendingState() {
		
		try {
			JSONObject userInfoObject = new JSONObject(foundryUserInfo);
			String firstName = userInfoObject.getString("first_name");
			String lastName = userInfoObject.getString("last_name");
			String phone = userInfoObject.getString("phone");
			String zipCode = userInfoObject.getString("postal_code");
			// Writes the four profile values to the debug log.
			Log.d("UserDetails", "firstName = "+firstName);
			Log.d("UserDetails", "lastName = "+lastName);
			Log.d("UserDetails", "phone = "+phone);
			Log.d("UserDetails", "zipCode = "+zipCode);
			if (firstName == null || firstName.equalsIgnoreCase("") || firstName.equalsIgnoreCase("null")
					|| lastName == null || lastName.equalsIgnoreCase("") || lastName.equalsIgnoreCase("null")
					|| phone == null || phone.equalsIgnoreCase("") || phone.equalsIgnoreCase("null")
					|| zipCode == null || zipCode.equalsIgnoreCase("") || zipCode.equalsIgnoreCase("null")) {
				return true;
			}
			
		} catch (Exception e) {
			e.printStackTrace();
			return true;
		} 
		return false;
	}
	
	
	public void setFoundryAccountId(String foundryAccountId) {
		this.foundryAccountId = foundryAccountId;
	}
	
	public String getFoundryAccountId() {
		return foundryAccountId;
	}
	
	public void setFoundryUserId(String foundryUserId) {
		this.foundryUserId = foundryUserId;
	}
	
	public String getFoundryUserId() {
		return foundryUserId;
	}
	
	public void setFoundryUserInfo(String foundryUserInfo) {
		this.foundryUserInfo = foundryUserInfo;
	}
	
	public String getFoundryUserInfo() {
		return foundryUserInfo;
	}
	
	public void setFoundryUserName(String foundryUserName) {
		this.foundryUserName = foundryUserName;
	}
	
	public String getFoundryUserName() {
		return foundryUserName;
	}
}
