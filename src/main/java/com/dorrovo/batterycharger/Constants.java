/*
 * Holds compile-time settings shared across the app: the environment selection, server base
 * addresses and REST paths, header and parameter names, storage keys for session and token values,
 * user-facing message text, and timing and length limits. Every field is static and final, so
 * other classes read them directly and nothing here changes at run time.
 */
package com.dorrovo.batterycharger;

public class Constants {

	/**
	 * The three environment codes, one of which APP_ENV selects.
	 */
	public static final int APP_ENV_DEV = 0;	
	public static final int APP_ENV_STAGE = 1;
	public static final int APP_ENV_PROD = 2;
	
	/**
	 * This is a compile-time constant, so changing the environment requires a rebuild.
	 */
	public static final int APP_ENV = APP_ENV_PROD;
	
	/**
	 * The REST paths start with a slash while the base addresses below end without one, so the two
	 * join by plain concatenation.
	 */
	public static final String CHANGE_PASSWORD_PATH = "/assurelink/v1/usermgt/changepassword";
	
	
	public static final String CHANGE_PASSWORD_CONFIRMATION_TEXT =
			"Changing your password here will also take affect on any logins used for Partner Store or RewardsHub accounts.";
	
	
	
	public static final String CONTENT_TYPE_APPLICATION_JSON = "application/json";
		
	/**
	 * Parameter and field name strings whose exact spelling must match the keys exchanged with the
	 * server.
	 */
	public static final String LAST_NAME = "lastName";
	public static final String FIRST_NAME = "firstName";
	
	public static final String EMAIL_PARAM = "email";
	public static final String PHONE_NUMBER = "phone";
		
	public static final String OLD_PASSWORD = "oldPassword";
	public static final String NEW_PASSWORD = "newPassword";
	
	public static final String REGENERATE_CREATE_ACCOUNT_TOKEN_PATH = "/assurelink/v1/usermgt/regeneratecreateaccounttoken";
    public static final String SEARS_CREATE_ACCOUNT_TOKEN_PATH = "/assurelink/v1/usermgt/generatecreateaccounttoken";
	
	public static final String SEARS_GET_PROFILE_PATH = "/assurelink/v1/usermgt/getaccountprofile";
	
	public static final String SEARS_DELETE_ACCOUNT_PATH = "/assurelink/v1/usermgt/deleteprofile";
	public static final String SESSION_EXPIRED_PLEASE_LOGIN_AGAIN = "Session expired. Please log in again.";
	
	public static final String DELETE_ACCOUNT_CONFIRMATION_TEXT = "Are you sure you want to delete your account? All your settings will be lost.";
	public static final String DELETE_ACCOUNT_SUCCESS_TEXT = "Your ChargeCloud account has been deleted.";
	public static final String DELETE_ACCOUNT_FAILURE_TEXT = "We were unable to delete your ChargeCloud account.";
	
	public static final String PROFILE_UPDATE_PATH = "/assurelink/v1/usermgt/updateprofile";

	
	public static final String SEARS_SEARCH_PATH = "/assurelink/v1/usermgt/manage";
	/**
	 * DELETE_DEVICE_PATH, REGISTER_DEVICE_PATH, EDIT_DEVICE_PATH and GET_DEVICES_PATH hold the
	 * same value, so these operations cannot be told apart by path alone.
	 */
	public static final String DELETE_DEVICE_PATH = "/api/device";
	
	public static final String REGISTER_DEVICE_PATH = "/api/device";
	
    public final static String SEARS_LOGOUT_PATH = "/assurelink/v1/usermgt/logout";
    
    public static final String EDIT_DEVICE_PATH = "/api/device";
    
    /**
     * These strings are key names under which session values are stored, not the values
     * themselves.
     */
    public static final String USER_LOGGED_IN = "userLoggedIn";
	    
    public static final String SEARS_SSO_SESSION_ID = "sessionId";
    public static final String SEARS_SSO_AUTH_TOKEN = "authToken";
    public static final String SEARS_SSO_AUTH_TOKEN_EXPIRATION = "authTokenExpiration";
    public static final String SEARS_SSO_REFRESH_TOKEN = "refreshToken";
    public static final String SEARS_SSO_REFRESH_TOKEN_EXPIRATION = "refreshTokenExpiration";
    public static final String SEARS_SSO_STATUS = "status";
    public static final String SEARS_SSO_ACCOUNT_STATUS_INFO_UPDATE_PENDING = "InfoUpdatePending";
    
    public static final String AUTHORIZATION_HEADER = "Authorization";
	public static final String CONTENT_TYPE_HEADER_NAME = "Content-Type";
	public static final String AUTHORIZATION_VALUE = "YOUR_AUTHORIZATION_VALUE";
	
	/**
	 * Both timing values are in seconds, and the minimum gap of 2 is below the 6-second request
	 * interval.
	 */
	public static final int MINIMUM_NUMBER_OF_SECONDS_BETWEEN_STATUS_UPDATE_REQUESTS = 2;
	public static final double STATUS_UPDATE_REQUEST_INTERVAL_SECONDS = 6.0; // seconds
	   
    public static final String REMEMBER_ME = "rememberMe";
    
    public static final String ZIP_CODE = "zipcode";
    
    public static final String REACHABILITY_TEST_HOSTNAME = "www.apple.com";
    
    /**
     * BaseFragmentActivity.ValidatePassword reads this as an inclusive lower bound on password
     * length.
     */
    public static final int MIN_PASSWORD_LENGTH = 6;
    
    /**
     * Unlike the other paths, this one has no leading slash.
     */
    public static final String RESET_PASSWORD_PATH = "forgot-password";
    
    public static final String PASSWORD_PARAM = "password";
    
    public static final String USERNAME_PARAM = "username";
    
    public static final String CONTENT_DISPOSITION = "Content-Disposition";
    
    public static final String ACCEPT_HEADER_NAME = "Accept";
    
   
    public static final String VALIDATE_SESSION_PATH = "/assurelink/v1/usermgt/validatesession";
    
    public static final String REFRESH_AUTH_TOKEN_PATH = "/assurelink/v1/usermgt/refreshauthenticationtoken";
    
    
    /**
     * Holds the same text as DEV_SERVER_STRING.
     */
    public static final String DEV_SERVER_PERSISTENT_KEY = "devserver";
    
    public static final String MQTT_CONNECTED_STRING = "Connected";
    
    public static final String PROD_SERVER_STRING = "prodserver";
    
    public static final String DEV_SERVER_STRING = "devserver";
    
    /**
     * The development and production sets share the same device-cloud base address and differ only
     * in their base paths and account-service addresses.
     */
    public static final String DEV_THINGLOGIX_BASE_URL = "https://www.device-cloud.example";	
    public static final String DEV_THINGLOGIX_BASE_PATH = "/develop";
    public static final String DEV_SEARS_BASE_URL = "https://www.stag.account-api.example";
    
    public static final String THINGLOGIX_BASE_URL = "https://www.device-cloud.example";	
    public static final String THINGLOGIX_BASE_PATH = "/schumacher";
    public static final String SEARS_BASE_URL = "https://www.test.account-api.example";
    
    public static final String X_TOKEN = "X-Token";
    
    public static final String THINGLOGIX_REFRESH_TOKEN = "thingLogixRefreshToken";
	public static final String THINGLOGIX_ACCESS_TOKEN = "thingLogixAccessToken";
	public static final String THINGLOGIX_ACCESS_TOKEN_EXPIRES_IN = "thingLogixAccessTokenExpiresIn";	
	public static final String RECEIVED_DATE_FOR_THINGLOGIX_ACCESS_TOKEN_EXPIRES_IN = "receivedDateForThingLogixAccessTokenExpiresIn";
		
	public static final String SEARS_LOGIN_PATH_1 = "/assurelink/v1/usermgt/authenticate";
    public static final String SEARS_LOGIN_PATH_2 = "/assurelink/v1/usermgt/tokensignin";
    /**
     * Ends in '=', so the token value is appended directly after it.
     */
    public static final String SEARS_LOGIN_2_QUERY_STRING = "?token=";
    
    public static final String GET_DEVICES_PATH = "/api/device";
    
    public final static String APP_NOTIFICATIONS_COGNITO_DEV_AUTH_STATUS = "app_notifications_cognito_dev_auth_status";
   
    public static final String VALVARO_WEB_SITE_URL = "http://www.product-site.example";
    
    /**
     * A public constructor exists even though every field is static, and instances carry no state.
     */
    public Constants() { }
    
}
