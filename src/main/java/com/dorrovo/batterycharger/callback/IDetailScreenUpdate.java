package com.dorrovo.batterycharger.callback;

import com.dorrovo.batterycharger.model.BatteryCharger;

/**
 * Callback that receives one updated BatteryCharger for a detail view.
 */
public interface IDetailScreenUpdate {
    void onDeviceDetailUpdate(BatteryCharger batteryCharger);
}
