/*
 * Listener through which upgrade operations deliver a result object or an error.
 */
package com.dorrovo.batterycharger.upgrade;

public interface FirmwareUpgradeCallback {

    void onResponse(Object data);
    void onError(Object error);
}
