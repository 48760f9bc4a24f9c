/*
 * Result codes for a firmware upgrade: 202 to 211 name download and install stages in ascending
 * order, 212 is COMPLETED and 213 is FAILED.
 */
package com.dorrovo.batterycharger.upgrade;

public interface IUpgradeResultCode {
    int STARTED = 202;
    int PRE_COMMAND_COMPLETED = 203;
    int PRIMARY_FW_DL_STARTED = 204;
    int PRIMARY_FW_DL_COMPLETED = 205;
    int SECONDARY_FW_DL_STARTED = 206;
    int SECONDARY_FW_DL_COMPLETED = 207;
    int PRIMARY_FW_INSTALL_STARTED = 208;
    int PRIMARY_FW_INSTALL_COMPLETED = 209;
    int SECONDARY_FW_INSTALL_STARTED = 210;
    int SECONDARY_FW_INSTALL_COMPLETED = 211;
    int COMPLETED = 212;
    int FAILED = 213;

}
