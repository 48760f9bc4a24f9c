package com.dorrovo.batterycharger.upgrade;

/**
 * This is the base class for all devices upgrade.
 */
public abstract class DeviceUpgrade implements IDeviceUpgrade {

    /**
     * Base address of the firmware web service. It is private, so subclasses cannot read it.
     */
    private final String BASE_URL = "https://na-arrstg01-fdm01.wellevel.com:8081/ws-fdm/api/";
    private String mHttpFirmwareUpgradeUrl;

}
