package com.dorrovo.batterycharger.upgrade;

public interface IDeviceUpgrade {


    /**
     *  {@code DeviceUpgrade} used to define all param startUpgrade from application class to all supported devices
     */
    void startUpgrade(int registeredDeviceId, String firmwareVersionDesc, String firmwareFileName, FirmwareUpgradeCallback firmwareUpgradeCallback);

    /**
     * The status comes back through the callback, not as a return value.
     */
    void getUpdateStatus(int registeredDeviceId, FirmwareUpgradeCallback firmwareUpgradeCallback);
}
