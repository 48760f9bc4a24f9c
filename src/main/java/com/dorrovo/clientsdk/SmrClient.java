package com.dorrovo.clientsdk;

import com.amazonaws.mobileconnectors.apigateway.annotation.Operation;
import com.amazonaws.mobileconnectors.apigateway.annotation.Parameter;
import com.amazonaws.mobileconnectors.apigateway.annotation.Service;
import com.dorrovo.clientsdk.model.Empty;

/**
 * A generated interface class for the SMR API
 */
@Service(endpoint = "https://api-gateway.example")
public interface SmrClient {

    /**
     *
     * https://{host}/api/auth/callback
     *
     * @return com.dorrovo.clientsdk.model.Empty
     */
    @Operation(method = "POST", path = "/api/auth/callback")
    Empty apiAuthCallbackPost();

    /**
     * Delete device of user
     *
     * https://{host}/api/device
     *
     * @return com.dorrovo.clientsdk.model.Empty
     * @param token HTTP Header Parameter
     * @param deviceId Query Parameter
     */
    @Operation(method = "DELETE", path = "/api/device")
    Empty apiDeviceDelete(@Parameter(name = "X-Token", location = "header")String token, @Parameter(name = "deviceId", location = "query")String deviceId);

    /**
     * Retrieves devices for user
     *
     * https://{host}/api/device
     *
     * @return com.dorrovo.clientsdk.model.Empty
     * @param token HTTP Header Parameter
     */
    @Operation(method = "GET", path = "/api/device")
    Empty apiDeviceGet(@Parameter(name = "X-Token", location = "header")String token);

    /**
     * Add a device to user
     *
     * https://{host}/api/device
     *
     * @return com.dorrovo.clientsdk.model.Empty
     * @param token HTTP Header Parameter
     */
    @Operation(method = "POST", path = "/api/device")
    Empty apiDevicePost(@Parameter(name = "X-Token", location = "header")String token);

    /**
     * Updates device
     *
     * https://{host}/api/device
     *
     * @return com.dorrovo.clientsdk.model.Empty
     * @param token HTTP Header Parameter
     */
    @Operation(method = "PUT", path = "/api/device")
    Empty apiDevicePut(@Parameter(name = "X-Token", location = "header")String token);

    /**
     *
     * https://{host}/api/forgotpassword
     *
     * @return com.dorrovo.clientsdk.model.Empty
     */
    @Operation(method = "POST", path = "/api/forgotpassword")
    Empty apiForgotpasswordPost();

    /**
     *
     * https://{host}/api/login
     *
     * @return com.dorrovo.clientsdk.model.Empty
     * @param authorization HTTP Header Parameter
     */
    @Operation(method = "POST", path = "/api/login")
    Empty apiLoginPost(@Parameter(name = "Authorization", location = "header")String authorization);

    /**
     * Retrieve past device data
     *
     * https://{host}/api/past
     *
     * @return com.dorrovo.clientsdk.model.Empty
     * @param token HTTP Header Parameter
     * @param deviceName Query Parameter
     */
    @Operation(method = "GET", path = "/api/past")
    Empty apiPastGet(@Parameter(name = "X-Token", location = "header")String token, @Parameter(name = "deviceName", location = "query")String deviceName);

    /**
     * Retrieve present device data
     *
     * https://{host}/api/present
     *
     * @return com.dorrovo.clientsdk.model.Empty
     * @param token HTTP Header Parameter
     * @param deviceName Query Parameter
     */
    @Operation(method = "GET", path = "/api/present")
    Empty apiPresentGet(@Parameter(name = "X-Token", location = "header")String token, @Parameter(name = "deviceName", location = "query")String deviceName);

    /**
     *
     * https://{host}/api/user
     *
     * @return com.dorrovo.clientsdk.model.Empty
     */
    @Operation(method = "POST", path = "/api/user")
    Empty apiUserPost();

    /**
     *
     * https://{host}/api/v1/ssouser
     *
     * @return com.dorrovo.clientsdk.model.Empty
     * @param authorization HTTP Header Parameter
     * @param xSsoDate HTTP Header Parameter
     * @param xSsoHost HTTP Header Parameter
     */
    @Operation(method = "PUT", path = "/api/v1/ssouser")
    Empty apiV1SsouserPut(@Parameter(name = "Authorization", location = "header")String authorization, @Parameter(name = "x-sso-date", location = "header")String xSsoDate, @Parameter(name = "x-sso-host", location = "header")String xSsoHost);

    /**
     *
     * https://{host}/api/v1/tokensignin
     *
     * @return com.dorrovo.clientsdk.model.Empty
     * @param authorization HTTP Header Parameter
     * @param xSsoDate HTTP Header Parameter
     * @param xSsoHost HTTP Header Parameter
     */
    @Operation(method = "POST", path = "/api/v1/tokensignin")
    Empty apiV1TokensigninPost(@Parameter(name = "Authorization", location = "header")String authorization, @Parameter(name = "x-sso-date", location = "header")String xSsoDate, @Parameter(name = "x-sso-host", location = "header")String xSsoHost);

    /**
     * Retrieve device information
     *
     * https://{host}/device
     *
     * @return com.dorrovo.clientsdk.model.Empty
     * @param pwd Query Parameter
     * @param sn Query Parameter
     */
    @Operation(method = "GET", path = "/device")
    Empty deviceGet(@Parameter(name = "pwd", location = "query")String pwd, @Parameter(name = "sn", location = "query")String sn);

    /**
     *
     * https://{host}/device/import
     *
     * @return com.dorrovo.clientsdk.model.Empty
     */
    @Operation(method = "POST", path = "/device/import")
    Empty deviceImportPost();

    /**
     * Returns device owner info
     *
     * https://{host}/device/owner
     *
     * @return com.dorrovo.clientsdk.model.Empty
     * @param macAddress Query Parameter
     */
    @Operation(method = "GET", path = "/device/owner")
    Empty deviceOwnerGet(@Parameter(name = "mac_address", location = "query")String macAddress);

    /**
     *
     * https://{host}/device/pending
     *
     * @return com.dorrovo.clientsdk.model.Empty
     * @param deviceName Query Parameter
     */
    @Operation(method = "GET", path = "/device/pending")
    Empty devicePendingGet(@Parameter(name = "deviceName", location = "query")String deviceName);

    /**
     *
     * https://{host}/device
     *
     * @return com.dorrovo.clientsdk.model.Empty
     */
    @Operation(method = "PUT", path = "/device")
    Empty devicePut();

    /**
     *
     * https://{host}/device/register
     *
     * @return com.dorrovo.clientsdk.model.Empty
     */
    @Operation(method = "POST", path = "/device/register")
    Empty deviceRegisterPost();

    /**
     * Release device of user
     *
     * https://{host}/device/release
     *
     * @return com.dorrovo.clientsdk.model.Empty
     */
    @Operation(method = "PUT", path = "/device/release")
    Empty deviceReleasePut();

    /**
     * Deletes firmware
     *
     * https://{host}/firmware
     *
     * @return com.dorrovo.clientsdk.model.Empty
     * @param firmware Query Parameter
     */
    @Operation(method = "DELETE", path = "/firmware")
    Empty firmwareDelete(@Parameter(name = "firmware", location = "query")String firmware);

    /**
     *
     * https://{host}/firmware/enable
     *
     * @return com.dorrovo.clientsdk.model.Empty
     */
    @Operation(method = "POST", path = "/firmware/enable")
    Empty firmwareEnablePost();

    /**
     * Returns firmware versions
     *
     * https://{host}/firmware
     *
     * @return com.dorrovo.clientsdk.model.Empty
     */
    @Operation(method = "GET", path = "/firmware")
    Empty firmwareGet();

    /**
     * Returns devices that have been updated with given firmware
     *
     * https://{host}/firmware/logs/devices
     *
     * @return com.dorrovo.clientsdk.model.Empty
     * @param firmwareId Query Parameter
     */
    @Operation(method = "GET", path = "/firmware/logs/devices")
    Empty firmwareLogsDevicesGet(@Parameter(name = "firmwareId", location = "query")String firmwareId);

    /**
     *
     * https://{host}/firmware/logs/firmware
     *
     * @return com.dorrovo.clientsdk.model.Empty
     */
    @Operation(method = "GET", path = "/firmware/logs/firmware")
    Empty firmwareLogsFirmwareGet();

    /**
     * Returns pending firmware for the given devices
     *
     * https://{host}/firmware/pending
     *
     * @return com.dorrovo.clientsdk.model.Empty
     * @param devices HTTP Header Parameter
     */
    @Operation(method = "GET", path = "/firmware/pending")
    Empty firmwarePendingGet(@Parameter(name = "devices", location = "header")String devices);

    /**
     *
     * https://{host}/firmware
     *
     * @return com.dorrovo.clientsdk.model.Empty
     */
    @Operation(method = "POST", path = "/firmware")
    Empty firmwarePost();

    /**
     *
     * https://{host}/firmware
     *
     * @return com.dorrovo.clientsdk.model.Empty
     */
    @Operation(method = "PUT", path = "/firmware")
    Empty firmwarePut();

    /**
     * Remove smr update notification
     *
     * https://{host}/smr/notification
     *
     * @return com.dorrovo.clientsdk.model.Empty
     * @param notificationId Query Parameter
     */
    @Operation(method = "DELETE", path = "/smr/notification")
    Empty smrNotificationDelete(@Parameter(name = "notificationId", location = "query")String notificationId);

    /**
     * Retrieves smr update notification
     *
     * https://{host}/smr/notification
     *
     * @return com.dorrovo.clientsdk.model.Empty
     * @param accountId Query Parameter
     * @param deviceName Query Parameter
     */
    @Operation(method = "GET", path = "/smr/notification")
    Empty smrNotificationGet(@Parameter(name = "account_id", location = "query")String accountId, @Parameter(name = "device_name", location = "query")String deviceName);

    /**
     * Sets smr update notification
     *
     * https://{host}/smr/notification
     *
     * @return com.dorrovo.clientsdk.model.Empty
     */
    @Operation(method = "POST", path = "/smr/notification")
    Empty smrNotificationPost();

    /**
     *
     * https://{host}/smr/notification
     *
     * @return com.dorrovo.clientsdk.model.Empty
     */
    @Operation(method = "PUT", path = "/smr/notification")
    Empty smrNotificationPut();

    /**
     * Retrieve smr past data
     *
     * https://{host}/smr/past
     *
     * @return com.dorrovo.clientsdk.model.Empty
     * @param fromDate Query Parameter
     * @param toDate Query Parameter
     * @param deviceName Query Parameter
     */
    @Operation(method = "GET", path = "/smr/past")
    Empty smrPastGet(@Parameter(name = "from", location = "query")String fromDate, @Parameter(name = "to", location = "query")String toDate, @Parameter(name = "deviceName", location = "query")String deviceName);

    /**
     * Retrieves smr present data
     *
     * https://{host}/smr/present
     *
     * @return com.dorrovo.clientsdk.model.Empty
     * @param deviceName Query Parameter
     */
    @Operation(method = "GET", path = "/smr/present")
    Empty smrPresentGet(@Parameter(name = "deviceName", location = "query")String deviceName);

    /**
     *
     * https://{host}/utils/encrypt
     *
     * @return com.dorrovo.clientsdk.model.Empty
     * @param email Query Parameter
     */
    @Operation(method = "GET", path = "/utils/encrypt")
    Empty utilsEncryptGet(@Parameter(name = "email", location = "query")String email);

}
