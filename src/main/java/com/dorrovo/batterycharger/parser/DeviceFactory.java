/*
 * Empty class implementing DeviceTypes, so its only members are the inherited constants.
 */
package com.dorrovo.batterycharger.parser;

public class DeviceFactory  implements DeviceTypes {
}
