package com.dorrovo.batterycharger;

import com.dorrovo.batterycharger.model.BatteryCharger;

/**
 * Purpose of this interface is to provide an interface for
 * all the classes which want to update their UI when a battery charger 
 * changes in real time
 *
 */
public interface IDeviceDetailUpdate {

    /**
     * Lets the update source skip listeners whose screen shows another charger.
     */
    boolean isForThisCharger( BatteryCharger charger ) ;
    
    /**
     * Called with no arguments, so the listener reloads its own charger state when an MQTT message
     * arrives.
     */
    void updateWhenMqttMessageArrives(  ) ;

}
