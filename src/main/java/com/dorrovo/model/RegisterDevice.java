package com.dorrovo.model;

import com.google.gson.annotations.SerializedName;

/**
 * The body of POST /foundry/device: the serial number and password printed on the device, the
 * name the owner gives it, and the account and user it is registered to.
 */
public class RegisterDevice {
  /**
   * These keys are camelCase while EditProfile's are snake_case. Each class matches its own
   * endpoint, so keep the spellings as they are.
   */
  @SerializedName("serialNumber")
  private String serialNumber = null;

  /**
   * The device's own password, not the user's. The tests register with 1234.
   */
  @SerializedName("password")
  private String password = null;

  @SerializedName("deviceName")
  private String deviceName = null;

  @SerializedName("accountId")
  private String accountId = null;

  @SerializedName("userId")
  private String userId = null;

  @SerializedName("smrDevice")
  private String smrDevice = null;


  public void setSerialNumber(String serialNumber) {
    this.serialNumber = serialNumber;
  }

  public void setPassword(String password) {
    this.password = password;
  }

  public void setDeviceName(String deviceName) {
    this.deviceName = deviceName;
  }

  public void setAccountId(String accountId) {
    this.accountId = accountId;
  }

  public void setUserId(String userId) {
    this.userId = userId;
  }

  public void setSmrDevice(String smrDevice) {
    this.smrDevice = smrDevice;
  }

}
