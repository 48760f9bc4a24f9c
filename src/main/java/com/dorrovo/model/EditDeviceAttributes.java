package com.dorrovo.model;

import com.google.gson.annotations.SerializedName;

/**
 * The attributes object of EditDevice; the same object holds the name in the device list.
 */
public class EditDeviceAttributes {
  /**
   * Left null, the key is left out of the JSON Gson writes by default.
   */
  @SerializedName("name")
  private String name = null;


  public void setName(String name) {
    this.name = name;
  }

}
