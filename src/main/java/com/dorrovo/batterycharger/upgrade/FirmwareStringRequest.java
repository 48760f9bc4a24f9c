/*
 * Declares FirmwareStringRequest, an empty class with no members.
 */
package com.dorrovo.batterycharger.upgrade;

public class FirmwareStringRequest {
}
