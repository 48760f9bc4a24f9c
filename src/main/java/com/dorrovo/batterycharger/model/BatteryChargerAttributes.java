package com.dorrovo.batterycharger.model;

/**
 * Marker shared by the screens and the device manager that work with battery charger data.
 */
public interface BatteryChargerAttributes {
}
