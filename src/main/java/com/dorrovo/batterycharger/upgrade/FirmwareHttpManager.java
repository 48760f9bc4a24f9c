/*
 * Hands out one shared FirmwareHttpManager through getInstance and declares HttpManagerCallback,
 * the two-method listener that FirmwareUpgradeService passes to MakeRequest.
 */
package com.dorrovo.batterycharger.upgrade;

import android.content.Context;

public class FirmwareHttpManager {

    protected String TAG = FirmwareHttpManager.class.getSimpleName();

    private static FirmwareHttpManager mFirmwareHttpManager;
    private Context mContext;

    public FirmwareHttpManager(Context context) {
        mContext = context;
    }

    /**
     * The context from the first call is the one kept; the arguments of later calls are ignored.
     */
    public static FirmwareHttpManager getInstance(Context context) {
        if (mFirmwareHttpManager == null) {
            mFirmwareHttpManager = new FirmwareHttpManager(context);
        }
        return mFirmwareHttpManager;
    }

    public void MakeRequest(String url, final HttpManagerCallback httpManagerCallback) {
    }


    interface HttpManagerCallback {
        void onErrorResponse(Object error);
        void onResponse(String response);

    }
}
