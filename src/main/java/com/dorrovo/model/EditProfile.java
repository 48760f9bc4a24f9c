package com.dorrovo.model;

import com.google.gson.annotations.SerializedName;

/**
 * The body of PUT /foundry/user. Only the fields that are set are sent, so a profile edit leaves
 * the password alone and a password change (an MD5 hex) leaves the profile fields alone.
 */
public class EditProfile {
  /**
   * id and account_id pick the user record the PUT changes, so they are set on both kinds of edit.
   */
  @SerializedName("id")
  private String id = null;

  @SerializedName("account_id")
  private String accountId = null;

  @SerializedName("first_name")
  private String firstName = null;

  @SerializedName("last_name")
  private String lastName = null;

  @SerializedName("phone")
  private String phone = null;

  @SerializedName("postal_code")
  private String postalCode = null;

  /**
   * On a password change this is the MD5 hex, not the typed text. Left null on a profile edit so
   * the stored password is not touched.
   */
  @SerializedName("password")
  private String password = null;


  public void setId(String id) {
    this.id = id;
  }

  public void setAccountId(String accountId) {
    this.accountId = accountId;
  }

  public void setFirstName(String firstName) {
    this.firstName = firstName;
  }

  public void setLastName(String lastName) {
    this.lastName = lastName;
  }

  public void setPhone(String phone) {
    this.phone = phone;
  }

  public void setPostalCode(String postalCode) {
    this.postalCode = postalCode;
  }

  public void setPassword(String password) {
    this.password = password;
  }

}
