package com.dorrovo.batterycharger.callback;

import com.dorrovo.batterycharger.model.AbstractDevice;

import java.util.List;

/**
 * Callback that delivers a fetched list of AbstractDevice objects to its implementer.
 */
public interface IDevicesList {
    void onFetchDeviceListener(List<AbstractDevice> devices);

}
