/*
 * Carries a device edit as a plain bean. Its four fields map to JSON keys of the same names
 * through Gson annotations. Each field starts null and changes only through its setter.
 */
package com.dorrovo.model;

import com.google.gson.annotations.SerializedName;

public class EditDevice {
  @SerializedName("deviceId")
  private String deviceId = null;

  /**
   * Nested object serialized under the attributes key; Gson omits it by default while still null.
   */
  @SerializedName("attributes")
  private EditDeviceAttributes attributes = null;

  @SerializedName("typeId")
  private String typeId = null;

  @SerializedName("accountId")
  private String accountId = null;


  public String getDeviceId() {
    return deviceId;
  }

  public void setDeviceId(String deviceId) {
    this.deviceId = deviceId;
  }

  public EditDeviceAttributes getAttributes() {
    return attributes;
  }

  public void setAttributes(EditDeviceAttributes attributes) {
    this.attributes = attributes;
  }

  public String getTypeId() {
    return typeId;
  }

  public void setTypeId(String typeId) {
    this.typeId = typeId;
  }

  public String getAccountId() {
    return accountId;
  }

  public void setAccountId(String accountId) {
    this.accountId = accountId;
  }

}
