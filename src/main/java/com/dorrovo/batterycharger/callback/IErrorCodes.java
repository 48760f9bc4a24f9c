/*
 * Integer error codes shared through inheritance, as in BatteryChargerErrorCallback. Some values
 * carry two names: 101 is both INVALID_LOGIN_NAME_PASSWORD and ERROR_START_UPDATE, and 108 is both
 * ERROR_FW_GLOBAL_ATTRIBUTES and NAME_ALREADY_EXIST. A single switch cannot use both names of a
 * pair as case labels.
 */
package com.dorrovo.batterycharger.callback;

public interface IErrorCodes {
    int DEVICE_NOT_EXIST = 5;
    int DEVICE_IS_NOT_AVAILABLE = 6;
    int INVALID_LOGIN_NAME_PASSWORD = 101;
    int EMAIL_NOT_ACTIVATED = 311;
    int ERROR_START_UPDATE = 101;
    int FW_INVALID_SECURITY_TOKEN = 103;
    int FW_UPDATE_SERVICE_DISABLE = 104;
    int FW_ALREADY_RUNNING = 109;
    int ERROR_FW_GLOBAL_ATTRIBUTES = 108;
    int DEVICE_OFFLINE = 105;

    int INVALID_API_PARAMETER = 100;
    int DEVICE_NOT_EXISTS = 102;
    int PERMISSION_DENIED = 106;
    int NAME_ALREADY_EXIST = 108;
    int CUSTOMER_DOES_NOT_EXIST = 111;

    int FW_INVALID_PARAMETER = 200;
    int FW_UPDATE_ID_INCORRECT = 201;
    int LATEST_FW_INSTALLED = 107;
    int DUPLICATE_USERNAME = 206;

    int DEVICE_ALREADY_ASSOCIATED = 110;
    int ACTIVATION_PENDING = 181;
    int INVALID_DATA_LENGTH = 127;
    int DEVICE_ALREADY_REGISTERED = 346;
    int DEVICE_PASSWORD_INVALID = 3;
    int INVALID_RECOVERY_CODE = 336;
    int DEVICE_CODE_INVALID = 2001;

}
