/*
 * Implements the device upgrade operations as a shared instance that routes each one through
 * FirmwareHttpManager.MakeRequest. Each call adapts the manager's HttpManagerCallback into the
 * caller's FirmwareUpgradeCallback. Errors from the manager are forwarded unchanged to onError in
 * both operations. For status queries, a response reaches onResponse only when its result code
 * counts as success in isSuccessResponse. Any exception while handling it goes to onError.
 */
package com.dorrovo.batterycharger.upgrade;

import android.content.Context;
import android.util.Log;

import com.dorrovo.batterycharger.model.UpdateStatus;

/**
 * This service class handles the firmware request to REST service . we need,
 * registeredDeviceId
 * firmware_version_desc
 * firmware_file_name
 */
public class FirmwareUpgradeService extends DeviceUpgrade implements IUpgradeResultCode {
    protected String TAG = FirmwareUpgradeService.class.getSimpleName();
    private static FirmwareUpgradeService mFirmwareUpgradeService;
    Context mContext;

    public FirmwareUpgradeService(Context context) {
        mContext = context;
    }

    /**
     * The context from the first call is the one kept; later arguments are ignored.
     */
    public static FirmwareUpgradeService getInstance(Context context) {
        if (mFirmwareUpgradeService == null) {
            mFirmwareUpgradeService  = new FirmwareUpgradeService(context);
        }
        return mFirmwareUpgradeService;
    }


    @Override
    public void startUpgrade(int registeredDeviceId, String firmwareVersion, String firmwareFileName, FirmwareUpgradeCallback firmwareUpgradeCallback) {
        // TODO - handle the response and result
        FirmwareHttpManager.getInstance(mContext).MakeRequest(super.toString(), new FirmwareHttpManager.HttpManagerCallback() {
            @Override
            public void onResponse(String response) {
            }

            @Override
            public void onErrorResponse(Object error) {
                // The manager's error object reaches the caller unchanged.
                firmwareUpgradeCallback.onError(error);
            }
        });
    }

    @Override
    public void getUpdateStatus(int registeredDeviceId, final FirmwareUpgradeCallback firmwareUpgradeCallback) {

        // Logs the same string that is passed to MakeRequest as the url.
        Log.i(TAG, super.toString());
        FirmwareHttpManager.getInstance(mContext).MakeRequest(super.toString(), new FirmwareHttpManager.HttpManagerCallback() {
            @Override
            public void onResponse(String response) {
                try {
                    //TODO - create response
                    UpdateStatus updateStatus = null;

                    if (isSuccessResponse(updateStatus.getmResultCode())) {
                        firmwareUpgradeCallback.onResponse(updateStatus);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // Exceptions thrown while building or checking the status are reported to the
                    // caller instead of propagating into the HTTP manager.
                    firmwareUpgradeCallback.onError(e);
                }

            }

            @Override
            public void onErrorResponse(Object error) {
                firmwareUpgradeCallback.onError(error);
            }
        });
    }


    /**
     * isSuccess starts false, so only the listed codes return true: 205 gives true, 213 (FAILED)
     * gives false, and an unlisted value such as 500 also gives false.
     */
    private boolean isSuccessResponse(int statusCode) {
        boolean isSuccess = false;
        switch (statusCode) {
            case STARTED:
            case PRE_COMMAND_COMPLETED:
            case PRIMARY_FW_DL_STARTED:
            case PRIMARY_FW_DL_COMPLETED:
            case SECONDARY_FW_DL_STARTED:
            case SECONDARY_FW_DL_COMPLETED:
            case PRIMARY_FW_INSTALL_STARTED:
            case PRIMARY_FW_INSTALL_COMPLETED:
            case SECONDARY_FW_INSTALL_STARTED:
            case SECONDARY_FW_INSTALL_COMPLETED:
            case COMPLETED:
                isSuccess = true;
                break;
            case FAILED:
                isSuccess = false;
                break;
        }
        return isSuccess;
    }


}
